/*
 * Lists one tab of local files grouped by day, and handles taps, selection and deletion.
 * handleIntent must run first to fetch the LocalResService. refresh reads the tab's files from it
 * and builds the rows, and refreshEmptyTitle creates the views on first use. Each AlbumListLayout
 * callback performs the action its own comment states. notifySelection passes every selection
 * change to the delete button, the adapter and the listener.
 */
package com.dalterex.app.ui.handler.album.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.LocalImagePagerActivity;
import com.dalterex.app.ui.activity.LocalVideoPlayerActivity;
import com.dalterex.app.ui.activity.PipPlayerActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import common.kit.app.core.util.TimeFormat;

/**
 * A tab of the phone album: the tab's files from LocalResService (photos, videos, or one video
 * of each dual-camera pair), newest first under one header per day. A tap opens the photo viewer
 * or the player at that file; in selection mode taps select and the delete button removes the
 * selected files. Driven by AlbumActivity through the AlbumListLayout contract (see there).
 */
public abstract class LocalAlbumListLayout extends AlbumListLayout {

    public Activity activity;
    public LocalResService localResService;
    /**
     * The tab's files in service order; openFile turns a list position into an index in this list
     * for the viewer.
     */
    public List<VBaseFile> localFiles = new ArrayList<>();
    /**
     * Kept as a subset of localFiles: refresh drops selections whose files have gone.
     */
    public Set<VBaseFile> selectedFiles = new HashSet<>();
    /** Rows of the list: a String is a day header, a VBaseFile a file. */
    public List<Object> rows = new ArrayList<>();
    public TextView emptyTitle;
    public ListView listView;
    public TextView deleteButton;
    public RowAdapter adapter;
    public boolean destroyed;
    /**
     * The grouping key, formatted in the device's default locale and time zone.
     */
    public final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public LocalAlbumListLayout(Context context) {
        super(context);
        // The context must be an Activity, because openFile starts activities from it; any other
        // context throws ClassCastException here.
        activity = (Activity) context;
        setOrientation(VERTICAL);
    }

    @Override
    public void initViews() {
        destroyed = true;
    }

    @Override
    public void handleIntent(Intent intent) {
        // The service is only fetched here, so handleIntent must run before any refresh.
        localResService = DalterexSDK.getModule(AlbumService.class).localResService;
    }

    /** URLs of the tab's photos in list order (empty for video tabs). */
    public abstract List<String> getAllImagesUrls();

    /** URLs of the tab's videos in list order (empty for the photo tab). */
    public abstract List<String> getAllVideoUrls();

    /** Builds the views once, then shows the empty text only when the tab has no file. */
    @Override
    public void refreshEmptyTitle() {
        // The views are built on the first call rather than in the constructor, which is why
        // notifySelection checks deleteButton for null.
        if (emptyTitle == null) {
            emptyTitle = new TextView(getContext());
            emptyTitle.setGravity(Gravity.CENTER);
            emptyTitle.setTextColor(getResources().getColor(R.color.color_A0A6B0));
            // The empty text and the list share the remaining height with weight 1, and only one
            // of them is visible at a time.
            addView(emptyTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            listView = new ListView(getContext());
            adapter = new RowAdapter();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener((parent, view, position, id) -> onRowClick(position));
            addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            deleteButton = new TextView(getContext());
            deleteButton.setGravity(Gravity.CENTER);
            deleteButton.setText(R.string.comm_btn_delete);
            deleteButton.setTextColor(getResources().getColor(R.color.color_front_warn));
            deleteButton.setVisibility(GONE);
            deleteButton.setOnClickListener(v -> onDelete());
            addView(deleteButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (48 * getResources().getDisplayMetrics().density)));
        }
        boolean empty = localFiles.isEmpty();
        emptyTitle.setVisibility(empty ? VISIBLE : GONE);
        listView.setVisibility(empty ? GONE : VISIBLE);
    }

    /** The tab's files from the service, in the order the viewers use. */
    public List<? extends VBaseFile> queryFiles() {
        if (tabType == INDEX_TAB_IMAGE_OR_EVENT) {
            return localResService.getDbAllImages();
        } else if (tabType == INDEX_TAB_PIP) {
            // The normal-video query runs first and its result is unused here. The pip list is
            // then copied, so later changes to the service's list do not alter this tab.
            localResService.getDbNormalVideos();
            return new ArrayList<>(localResService.pipVideoFiles);
        }
        return localResService.getDbNormalVideos();
    }

    /**
     * Re-reads the tab: changed means files were added or deleted outside the service, so the
     * folders are scanned again; reload rebuilds the list.
     */
    public void refresh(boolean changed, boolean reload) {
        if (changed) {
            // A rescan only updates the service; the rows on screen are rebuilt only when reload
            // is true.
            localResService.loadLocalFiles();
        }
        if (reload) {
            localFiles = new ArrayList<VBaseFile>(queryFiles());
            // Drops selections whose files are no longer listed; the match relies on VBaseFile
            // equality.
            selectedFiles.retainAll(localFiles);
            rows.clear();
            String lastDay = null;
            for (VBaseFile file : localFiles) {
                // A header is added whenever the day differs from the previous file's. So files
                // dated A, A, B give the rows A, f1, f2, B, f3, and a day that appears again after
                // another day gets a second header.
                String day = dayFormat.format(file.getCreateTime());
                if (!day.equals(lastDay)) {
                    rows.add(day);
                    lastDay = day;
                }
                rows.add(file);
            }
        }
        refreshEmptyTitle();
        // The adapter exists here because refreshEmptyTitle has just built it if needed.
        adapter.notifyDataSetChanged();
    }

    /** Loads and shows the tab. */
    @Override
    public void onSelectAll() {
        refresh(false, true);
    }

    /** Selects every file. */
    @Override
    public void initData() {
        selectedFiles.addAll(localFiles);
        notifySelection();
    }

    /** Leaves selection mode. */
    @Override
    public void loadFiles() {
        selecting = false;
        selectedFiles.clear();
        notifySelection();
    }

    /** Enters selection mode. */
    @Override
    public void onClick2(View v) {
        selecting = true;
        notifySelection();
    }

    /** Deletes the selected files and leaves selection mode. */
    @Override
    public void onDelete() {
        // 1 for the photo tab and 2 for every other tab, so pip files are deleted as videos.
        int type = tabType == INDEX_TAB_IMAGE_OR_EVENT ? 1 : 2;
        for (VBaseFile file : selectedFiles) {
            localResService.deleteFile(file.getLocalUrl(), type);
        }
        // Clears the selection first, then reloads so the deleted files leave the list.
        loadFiles();
        refresh(false, true);
    }

    @Override
    public int getFileCount() {
        return localFiles.size();
    }

    public void notifySelection() {
        if (deleteButton != null) {
            // The delete button shows exactly while selecting, and notifying the adapter repaints
            // the row highlights.
            deleteButton.setVisibility(selecting ? VISIBLE : GONE);
            adapter.notifyDataSetChanged();
        }
        if (fileSelectListener != null) {
            // The third argument is always false here.
            fileSelectListener.onFileSelected(selectedFiles.size(), selecting, false);
        }
    }

    public void onRowClick(int position) {
        Object row = rows.get(position);
        // Header rows are disabled by the adapter, and this check also keeps a header click from
        // being cast to a file.
        if (!(row instanceof VBaseFile)) {
            return;
        }
        VBaseFile file = (VBaseFile) row;
        if (selecting) {
            // Toggles the file: remove succeeds for a selected file, otherwise the file is added.
            if (!selectedFiles.remove(file)) {
                selectedFiles.add(file);
            }
            notifySelection();
            return;
        }
        // Positions in rows include the headers, so the position is converted to the file's index
        // in localFiles, which is what the viewer is given.
        openFile(localFiles.indexOf(file));
    }

    /** Opens the viewer or player of the tab at the file's index. */
    public void openFile(int index) {
        Intent intent;
        if (tabType == INDEX_TAB_IMAGE_OR_EVENT) {
            intent = new Intent(activity, LocalImagePagerActivity.class);
            // Only the photo viewer gets the URL list; the players get a from code (4 for pip, 1
            // otherwise) along with the index.
            intent.putExtra("imgs_extr", getAllImagesUrls().toArray(new String[0]));
        } else if (tabType == INDEX_TAB_PIP) {
            intent = new Intent(activity, PipPlayerActivity.class);
            intent.putExtra("from", 4);
        } else {
            intent = new Intent(activity, LocalVideoPlayerActivity.class);
            intent.putExtra("from", 1);
        }
        // img_pos is set for every tab as the file's index in localFiles.
        intent.putExtra("img_pos", index);
        activity.startActivity(intent);
    }

    public class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers cannot be clicked as list items.
            return rows.get(position) instanceof VBaseFile;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are built fresh on every call; convertView is never reused.
            Object row = rows.get(position);
            Context context = parent.getContext();
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            if (row instanceof String) {
                TextView header = new TextView(context);
                header.setPadding(pad, pad, pad, pad / 2);
                header.setText((String) row);
                header.setTextColor(context.getResources().getColor(R.color.color_font_normal));
                return header;
            }
            VBaseFile file = (VBaseFile) row;
            LinearLayout item = new LinearLayout(context);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(pad, pad / 2, pad, pad / 2);
            // Selected files get a tinted background and all other files a transparent one.
            item.setBackgroundColor(selectedFiles.contains(file) ? 0x332F7BF5 : Color.TRANSPARENT);
            ImageView thumb = new ImageView(context);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            int thumbWidth = (int) (96 * context.getResources().getDisplayMetrics().density);
            // A 96 dp wide thumbnail at 16:9, for example 288 x 162 px at density 3.
            item.addView(thumb, new LinearLayout.LayoutParams(thumbWidth, thumbWidth * 9 / 16));
            // The thumbnail type follows the same rule as deletion: 1 for the photo tab, 2 for the
            // rest.
            Glide.with(context).load(localResService.getFileThumbnail(file.getLocalUrl(),
                    tabType == INDEX_TAB_IMAGE_OR_EVENT ? 1 : 2)).placeholder(R.drawable.file_placehold).into(thumb);
            TextView name = new TextView(context);
            name.setPadding(pad, 0, 0, 0);
            String text = file.getName();
            if (file instanceof VVideo) {
                // The duration is multiplied by 1000, so it is taken as seconds and passed to
                // formatDuration as milliseconds.
                text += "\n" + TimeFormat.formatDuration(((VVideo) file).getDuration() * 1000L);
            }
            name.setText(text);
            item.addView(name, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            return item;
        }
    }
}
