/*
 * Shows the connected camera's remote media files in a four-column grid with sticky date headers,
 * and runs a multi-select mode whose bottom popup menu copies, deletes or downloads the chosen
 * files. Subclasses supply the file lists through getFileList and getMoreFileList. onSelectAll and
 * loadMoreFiles run these on a BackgroundTask, group the result into date sections with
 * buildSections, then swap it into remoteFiles for DayListAdapter to draw. handleIntent must run
 * before refreshEmptyTitle: it obtains albumService, creates the collections and sizes the cells,
 * and refreshEmptyTitle then builds the views, adapter and menu from them. EventBus messages,
 * registered in initState and unregistered in initViews, reload, patch or prune the list when
 * files change elsewhere.
 */
package com.dalterex.app.ui.handler.album.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import lib.common.base.util.toast.ToastUtil;
import lib.base.util.Logger;
import app.kit.base.common.util.ThreadUtil;
import app.task.async.BackgroundTask;
import app.device.capability.DeviceRules;
import app.device.cam.DeviceFeatures;
import app.device.mode.RecordingState;
import app.bootstrap.util.DelayUtil;
import app.util.StringUtils;
import app.kit.core.ui.handler.album.remote.DeleteRemoteFilesTask;
import app.ui.util.DialogFactory;
import app.util.ScreenUtil;
import app.ui.dialog.BottomPopupDialog;
import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;
import app.kit.core.ui.widget.grid.sticky.SectionHeaderAdapter;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.FileCopyActivity;
import com.dalterex.app.ui.activity.FileDownloadActivity;
import com.dalterex.app.ui.activity.GoplusPlayerActivity;
import com.dalterex.app.ui.activity.LocalVideoPlayerActivity;
import com.dalterex.app.ui.activity.RemoteImagePagerActivity;
import com.dalterex.app.ui.activity.RemoteVideoPlayerActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersGridView;
import com.dalterex.app.ui.widget.progress.RoundProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public abstract class RemoteAlbumListLayout extends AlbumListLayout {
    /**
     * Column count for the grid; handleIntent and initState size each cell by dividing the screen
     * width by the same four.
     */
    public static final int NUM_COLUMN = 4;
    public static final String TAG = "RemoteAlbumListLayout";
    public AlbumService albumService;
    public View bottomMenuPlaceholder;
    /**
     * Maps each date title to its section number; buildSections clears and refills it so that
     * files with the same title get the same section.
     */
    public Map<String, Integer> dateSections = new ArrayMap<>();
    public DayListAdapter dayListAdapter;
    public ViewGroup deleteBtnLayout;
    public ImageView deleteIcon;
    public TextView deleteLabel;
    public ViewGroup downloadBtnLayout;
    public ImageView downloadIcon;
    public TextView downloadLabel;
    public ViewGroup editBtnLayout;
    public ImageView editIcon;
    public TextView editLabel;
    public View emptyLayout;
    public ImageView emptyImage;
    public TextView emptyText;
    public StickyGridHeadersGridView gridView;
    /**
     * Set only by initViews; the onPostExecute steps of the background tasks check it so results
     * arriving after teardown leave the views alone.
     */
    public boolean destroyed = false;
    public ViewGroup copyBtnLayout;
    public ImageView copyIcon;
    public TextView copyLabel;
    /**
     * Number of selected files whose mediaType is not 2; with videoCount it is reported to
     * fileSelectTypeListener and decides how updateBottomMenuButtons draws the buttons.
     */
    public int imageCount = 0;
    /**
     * Cell height in pixels, set equal to itemWidth and applied to each new cell by layoutItem.
     */
    public int itemHeight;

    public View.OnLongClickListener itemLongClickListener;
    public int itemWidth;
    public WaitingDialog loadingDialog;
    /**
     * Keeps loadMoreFiles to one page fetch at a time; each return path of its onPostExecute
     * clears it again.
     */
    public boolean loadingMore;
    /**
     * Set when the list changed or a local copy was deleted; onHide uses it to prune stale local
     * copies on tab type 1, and onSelectAll clears it.
     */
    public boolean needsRefresh;
    /**
     * Backing list of DayListAdapter; onSelectAll and loadMoreFiles replace it wholesale, while
     * deletion messages and onHide remove entries in place.
     */
    public List<RemoteFile> remoteFiles;
    public RemoteResService resService;
    public ViewGroup shareBtnLayout;
    public ImageView shareIcon;
    public TextView shareLabel;
    /**
     * Files picked in selection mode; being a HashSet, membership follows RemoteFile's equals and
     * hashCode.
     */
    public HashSet<RemoteFile> selectedFiles;
    /**
     * Text for each header's time view keyed by section number; getHeaderView reads it and
     * buildSections clears it together with dateSections.
     */
    public SparseArray<String> sectionTitles = new SparseArray<>();
    /**
     * Start of the current day in epoch milliseconds, computed in handleIntent and initState;
     * getDateTitle labels any later createTime as today.
     */
    public long todayStartMillis;
    /**
     * Formats a video's createTime as hours, minutes and seconds for the duration label in
     * getView.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public View.OnClickListener itemClickListener;
    /**
     * Context given to the constructor; used to inflate views, start activities and drive Glide,
     * and cast to Activity when the bottom menu is built, so it has to be an Activity.
     */
    public Context context3;
    public BottomPopupDialog bottomMenu;
    public View bottomMenuView;
    public View waitProgress;
    /**
     * Number of selected files whose mediaType is 2.
     */
    public int videoCount = 0;

    /**
     * Hook called by buildSections after section numbers are assigned and before the list is
     * sorted; it runs on the background thread of onSelectAll or loadMoreFiles and does nothing
     * here.
     */
    public void onSectionsBuilt(List<RemoteFile> list) {
    }

    public abstract List<String> getAllImagesUrls();

    public abstract List<String> getAllVideoUrls();

    /**
     * Full file list for this tab; called from the background thread of onSelectAll, and a null or
     * empty result shows the empty layout.
     */
    public abstract List<RemoteFile> getFileList();

    /**
     * Next page of files; called from the background thread of loadMoreFiles, and its result
     * replaces remoteFiles entirely rather than being appended.
     */
    public abstract List<RemoteFile> getMoreFileList();

    /**
     * Returns 0 until refreshEmptyTitle has created the adapter, afterwards the size of
     * remoteFiles through the adapter.
     */
    @Override
    public int getFileCount() {
        DayListAdapter adapter = this.dayListAdapter;
        if (adapter == null) {
            return 0;
        }
        return adapter.getCount();
    }

    /**
     * Holder for one sticky header; section and position record what the header was last bound to,
     * so the header click listener can scroll to that list index.
     */
    public static class SectionHeaderHolder {
        public TextView dateView;
        public TextView timeView;
        public int section;
        public int position;

        public SectionHeaderHolder() {
        }
    }

    /**
     * Reports the selection size to the listeners. The third argument means everything is
     * selected: 5 files with 5 selected gives true, while 0 files with 0 selected gives false
     * because the list is empty. The type listener hears only while selecting is on.
     */
    public final void dispatchSelectionChanged() {
        int size = selectedFiles.size();
        if (fileSelectListener != null) {
            fileSelectListener.onFileSelected(size, selecting, size == remoteFiles.size() && remoteFiles.size() != 0);
        }
        if (selecting && fileSelectTypeListener != null) {
            fileSelectTypeListener.onFileSelectType(size, imageCount, videoCount);
        }
    }

    /**
     * Redraws the download and delete buttons from the counters. When the counters show any
     * selection, delete is enabled and download is enabled only if a selected file is not yet
     * downloaded; three selected files that are all downloaded leave type 0 and the off icon.
     */
    public final void updateBottomMenuButtons() {
        int type;
        if (videoCount >= 1 || imageCount >= 1) {
            // Scans until the first selected file that is not downloaded; type becomes 1 when one
            // is found and 0 when the iterator runs out.
            Iterator<RemoteFile> iterator = selectedFiles.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    if (!iterator.next().isDownloaded()) {
                        type = 1;
                        break;
                    }
                } else {
                    type = 0;
                    break;
                }
            }
            // download is only offered while at least one selected file is not downloaded yet
            if (type != 0) {
                this.downloadIcon.setImageDrawable(getDrawable2(R.drawable.tab_btn_download_on));
                this.downloadLabel.setTextColor(getResources().getColor(R.color.color_font_normal));
            } else {
                this.downloadIcon.setImageDrawable(getDrawable2(R.drawable.tab_btn_download_off));
                this.downloadLabel.setTextColor(getResources().getColor(R.color.color_font_normal_hit));
            }
            this.deleteIcon.setImageDrawable(getDrawable2(R.drawable.file_delete_button_selector));
            this.deleteLabel.setTextColor(getResources().getColor(R.color.color_font_normal));
            return;
        }
        // Nothing selected: both buttons take their off artwork and the dimmed text colour.
        this.downloadIcon.setBackgroundResource(R.drawable.tab_btn_download_off);
        this.downloadLabel.setTextColor(getResources().getColor(R.color.color_font_normal_hit));
        this.deleteIcon.setBackgroundResource(R.drawable.tab_btn_del_off);
        this.deleteLabel.setTextColor(getResources().getColor(R.color.color_font_normal_hit));
    }

    /**
     * Resumes the background download keeper unless DeviceFeatures flags the device as
     * unsupported. On tab type 1 with needsRefresh set, each file whose local copy has disappeared
     * is marked locally deleted, and on legacy devices also dropped from the list. The adapter is
     * refreshed whether or not anything changed.
     */
    @Override
    public void onHide() {
        super.onHide();
        CameraService module = DalterexSDK.getModule(CameraService.class);
        Device device = module.curConnectedDevice;
        if (!DeviceFeatures.isUnsupportedDevice(device)) {
            this.resService.downloadKeeper.resume();
        }
        if (this.tabType == 1 && needsRefresh && !this.remoteFiles.isEmpty()) {
            // An explicit iterator lets legacy devices remove entries during the scan without a
            // ConcurrentModificationException.
            Iterator<RemoteFile> it = this.remoteFiles.iterator();
            while (it.hasNext()) {
                RemoteFile remoteFile = it.next();
                VBaseFile vBaseFile = remoteFile.localFile;
                if (vBaseFile != null && !vBaseFile.exists()) {
                    remoteFile.localDeleted();
                    if (DeviceFeatures.isLegacyDevice(device)) {
                        it.remove();
                    }
                }
            }
            needsRefresh = false;
        }
        // Refreshing here also updates the empty layout through the adapter's notifyDataSetChanged
        // override.
        this.dayListAdapter.notifyDataSetChanged();
    }

    /**
     * The Subscribe annotation delivers on the main thread, so views are touched directly. Four
     * message ids are handled; any other is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AlbumEBusMsg albumEBusMsg) {
        Logger.d(TAG, "[[eventBus]], new msg received:" + albumEBusMsg.msgId);
        int msgId = albumEBusMsg.msgId;
        if (msgId == AlbumEBusMsg.RESOURCE_REMOTE_FILE_LIST_CHANGE) {
            Object param = albumEBusMsg.param;
            if (param == null) {
                return;
            }
            // The param is an Integer; a value of 4, or one equal to this layout's tabType,
            // triggers a full reload through onSelectAll.
            int intValue = (Integer) param;
            if (intValue == 4 || intValue == this.tabType) {
                this.needsRefresh = true;
                onSelectAll();
            }
        } else if (msgId == AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH || msgId == AlbumEBusMsg.LOACL_RESOURCE_DOWNLOAD_FINISH) {
            // The param is the RemoteFile whose download finished; the first holder showing a file
            // of the same name reruns its thumbnail load and, if the file now counts as
            // downloaded, shows its downloaded marker.
            RemoteFile remoteFile = (RemoteFile) albumEBusMsg.param;
            // Locks the same set that getView locks while adding holders, so the scan never sees a
            // half-added holder.
            synchronized (this.dayListAdapter.getItemHolders()) {
                Iterator<ItemViewHolder> it = this.dayListAdapter.getItemHolders().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    ItemViewHolder next = it.next();
                    if (next.file.name.equals(remoteFile.name)) {
                        next.thumbnailLoader.execute(next.file);
                        if (remoteFile.isDownloaded()) {
                            next.downloadText.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        } else if (msgId == AlbumEBusMsg.RESOURCE_REMOTE_FILE_DELETED) {
            Object param = albumEBusMsg.param;
            // A List param removes all of its files at once; a String param is compared with
            // remoteUrl and removes only the first match.
            if (param instanceof List) {
                this.remoteFiles.removeAll((List) albumEBusMsg.param);
                this.dayListAdapter.notifyDataSetChanged();
            } else if (param instanceof String) {
                Iterator<RemoteFile> iterator = this.remoteFiles.iterator();
                while (true) {
                    if (iterator.hasNext()) {
                        RemoteFile file = iterator.next();
                        if (albumEBusMsg.param.equals(file.remoteUrl)) {
                            iterator.remove();
                            this.dayListAdapter.notifyDataSetChanged();
                            return;
                        }
                    } else {
                        return;
                    }
                }
            }
        } else if (msgId == AlbumEBusMsg.RESOURCE_LOCAL_FILE_DELETED) {
            // Only flags the list; the stale entries are handled on the next onHide.
            this.needsRefresh = true;
        }
    }

    /**
     * Enters selection mode when it is off and the list has files: shows the bottom menu, then
     * calls performClick on the long-pressed cell so the click listener, now seeing selecting on,
     * selects that file first. Otherwise nothing happens.
     */
    @Override
    public void onClick2(View view) {
        if (!selecting && !remoteFiles.isEmpty()) {
            selecting = true;
            updateBottomMenuButtons();
            bottomMenu.scheduleShow();
            // INVISIBLE rather than GONE keeps the placeholder's layout space while the popup menu
            // is shown.
            bottomMenuPlaceholder.setVisibility(View.INVISIBLE);
            if (view != null) {
                view.performClick();
            }
            dayListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds every file in remoteFiles to the selection. HashSet.add returns false for files already
     * selected, so only new additions raise the counters; with 6 files and 2 already selected,
     * only the other 4 are counted. Skipped when the selection size already equals the list size.
     */
    @Override
    public void initData() {
        if (selectedFiles.size() != remoteFiles.size()) {
            Iterator<RemoteFile> it = remoteFiles.iterator();
            while (it.hasNext()) {
                RemoteFile next = it.next();
                if (!selectedFiles.add(next)) {
                    continue;
                }
                if (next.mediaType == 2) {
                    videoCount++;
                } else {
                    imageCount++;
                }
            }
            dispatchSelectionChanged();
            dayListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads the whole list: getFileList and buildSections run on a background thread, then the
     * UI thread swaps the result into remoteFiles. A null or empty result becomes a new empty
     * list, which shows the empty layout and hides the grid.
     */
    @Override
    public void onSelectAll() {
        needsRefresh = false;
        new BackgroundTask<Void, List<RemoteFile>>() {

            @Override
            public List<RemoteFile> doInBackground(Void params) {
                List<RemoteFile> fileList = RemoteAlbumListLayout.this.getFileList();
                if (fileList == null || fileList.size() <= 0) {
                    return new ArrayList<>();
                }
                RemoteAlbumListLayout.this.buildSections(fileList);
                return fileList;
            }

            @Override
            public void onPostExecute(List<RemoteFile> list) {
                Logger.d(RemoteAlbumListLayout.TAG, "init mList size=" + list.size());
                // If initViews ran while the fetch was in progress, the result is dropped and the
                // views are left as they are.
                if (!RemoteAlbumListLayout.this.destroyed) {
                    if (list.isEmpty()) {
                        RemoteAlbumListLayout.this.emptyLayout.setVisibility(View.VISIBLE);
                        RemoteAlbumListLayout.this.gridView.setVisibility(View.GONE);
                    } else {
                        RemoteAlbumListLayout.this.emptyLayout.setVisibility(View.GONE);
                        RemoteAlbumListLayout.this.gridView.setVisibility(View.VISIBLE);
                    }
                    // The adapter is invalidated, the list swapped, then the adapter notified
                    // again, which redraws the grid and the empty layout from the new list.
                    RemoteAlbumListLayout.this.dayListAdapter.notifyDataSetInvalidated();
                    RemoteAlbumListLayout.this.remoteFiles = list;
                    RemoteAlbumListLayout.this.dayListAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    /**
     * Clears the selection and both counters but leaves selection mode on; does nothing when the
     * selection is already empty.
     */
    @Override
    public void onDelete() {
        if (selectedFiles.size() != 0) {
            selectedFiles.clear();
            imageCount = 0;
            videoCount = 0;
            dispatchSelectionChanged();
            dayListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Leaves selection mode: dismisses the popup menu, removes the placeholder, clears the
     * selection and counters and redraws the cells without check marks. Only acts while selecting;
     * startFileCopy and downloadSelected call it after launching their activity.
     */
    @Override
    public void loadFiles() {
        if (selecting) {
            selecting = false;
            bottomMenu.dismiss();
            bottomMenuPlaceholder.setVisibility(View.GONE);
            selectedFiles.clear();
            imageCount = 0;
            videoCount = 0;
            dispatchSelectionChanged();
            dayListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the click and long-press listeners shared by all grid cells and inflates the content
     * layout into this view; the two other constructors repeat the same steps. Child views are
     * looked up later, in refreshEmptyTitle.
     */
    public RemoteAlbumListLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        HashMap hashMap = new HashMap();
        needsRefresh = false;
        loadingMore = false;
        itemLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                onClick2(view);
                return true;
            }
        };
        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getView stores each cell's ItemViewHolder as its tag, which gives the file and
                // position without a lookup.
                ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();
                // In selection mode a click toggles the file in selectedFiles, swaps its check
                // mark and adjusts the counter for its media type; outside it the file is opened.
                if (selecting) {
                    if (selectedFiles.contains(itemViewHolder.file)) {
                        selectedFiles.remove(itemViewHolder.file);
                        itemViewHolder.selectTag.setBackgroundResource(R.drawable.album_btn_sel_off);
                        if (itemViewHolder.file.mediaType == 2) {
                            videoCount--;
                        } else {
                            imageCount--;
                        }
                    } else {
                        selectedFiles.add(itemViewHolder.file);
                        itemViewHolder.selectTag.setBackgroundResource(R.drawable.album_btn_sel_on);
                        if (itemViewHolder.file.mediaType == 2) {
                            videoCount++;
                        } else {
                            imageCount++;
                        }
                    }
                    dispatchSelectionChanged();
                    updateBottomMenuButtons();
                    bottomMenuPlaceholder.setVisibility(View.INVISIBLE);
                    return;
                }
                openFile(itemViewHolder.file, itemViewHolder.position);
            }
        };
        context3 = context;
        inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    /**
     * Views of one grid cell plus the file currently bound to it. Each holder owns a single
     * BackgroundTask that resolves the file's thumbnail path off the UI thread and loads the image
     * with Glide; getView and onReceiveMsg both start it.
     */
    public class ItemViewHolder {
        public RelativeLayout imageLayout;
        public ImageView coverImage;
        public RoundProgressBar progressBar;
        public ImageView selectTag;
        public TextView positionText;
        public TextView durationText;
        public TextView sizeText;
        public ImageView typeIcon;
        public TextView downloadText;
        public TextView timeText;
        public int position;
        public RemoteFile file;
        public String pendingPath = null;
        /**
         * Field initializers run in order, so pendingPath is still null when it is passed to this
         * task's constructor.
         */
        public BackgroundTask<RemoteFile, String> thumbnailLoader = new BackgroundTask<RemoteFile, String>(pendingPath) {

            @Override
            public String doInBackground(RemoteFile remoteFile) {
                return remoteFile.getThumbnailLocalPath();
            }

            @Override
            public void onPostExecute(String str) {
                // With an Activity context nothing loads once the activity is finishing or
                // destroyed is set; any other context always loads.
                if (!(context3 instanceof Activity) || (!((Activity) context3).isFinishing() && !destroyed)) {
                    File file = new File(str);
                    // When the thumbnail file is missing, a downloaded file falls back to its
                    // local copy's thumbnail; otherwise the cover is cleared so a recycled cell
                    // doesn't keep the previous file's picture.
                    if (!file.exists()) {
                        if (ItemViewHolder.this.file.isDownloaded()) {
                            DrawableTypeRequest<String> request = Glide.with(context3).load(ItemViewHolder.this.file.localFile.getThumbnailPath());
                            request.diskCacheStrategy(DiskCacheStrategy.RESULT);
                            request.into(ItemViewHolder.this.coverImage);
                            return;
                        }
                        try {
                            ItemViewHolder.this.coverImage.setImageDrawable(null);
                        } catch (Exception e) {
                            Logger.e(RemoteAlbumListLayout.TAG, e);
                        }
                    } else {
                        // Glide caches the resized result on disk, so scrolling back to a cell
                        // reloads it without decoding the source again.
                        DrawableTypeRequest<String> request = Glide.with(context3).load(str);
                        request.diskCacheStrategy(DiskCacheStrategy.RESULT);
                        request.into(ItemViewHolder.this.coverImage);
                    }
                }
            }
        };

    }

    /**
     * Adapter over remoteFiles for the sticky-header grid; each file's header id is its section
     * number. The holder sets let onReceiveMsg and the header click listener reach the holders
     * this adapter has created.
     */
    public class DayListAdapter extends BaseAdapter implements SectionHeaderAdapter {
        public HashSet<ItemViewHolder> itemHolders = new HashSet<>();
        public HashSet<SectionHeaderHolder> headerHolders = new HashSet<>();
        /**
         * Height of the first cell as measured by layoutItem; stays 0 until the first cell is
         * inflated.
         */
        public int measuredHeight;

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        /**
         * Inflates a cell with its holder when none is recycled, then binds file i: starts the
         * thumbnail load, shows type, size and time labels for videos, the creation time, the
         * downloaded marker, the camera position label and, in selection mode, the check mark.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View itemView;
            ItemViewHolder itemViewHolder;
            if (view == null) {
                itemViewHolder = new ItemViewHolder();
                // Synchronized because onReceiveMsg scans this set under the same lock.
                synchronized (this.itemHolders) {
                    this.itemHolders.add(itemViewHolder);
                }
                itemView = inflate(context3, R.layout.album_grid_list_item, null);
                itemViewHolder.progressBar = (RoundProgressBar) itemView.findViewById(R.id.round_progress_bar);
                itemViewHolder.timeText = (TextView) itemView.findViewById(R.id.tv_time);
                itemViewHolder.downloadText = (TextView) itemView.findViewById(R.id.tv_file_item_download);
                itemViewHolder.imageLayout = (RelativeLayout) itemView.findViewById(R.id.item_image_layout);
                itemViewHolder.coverImage = (ImageView) itemView.findViewById(R.id.file_cover_img);
                itemViewHolder.selectTag = (ImageView) itemView.findViewById(R.id.select_tag_img_new);
                itemViewHolder.positionText = (TextView) itemView.findViewById(R.id.position_ind);
                itemViewHolder.durationText = (TextView) itemView.findViewById(R.id.video_duration_txt);
                itemViewHolder.sizeText = (TextView) itemView.findViewById(R.id.video_size_txt);
                itemViewHolder.typeIcon = (ImageView) itemView.findViewById(R.id.video_type_ind);
                // Runs only for new cells, so each cell gets its fixed size and listeners once and
                // recycled cells keep them.
                layoutItem(itemView, itemViewHolder);
                itemView.setOnLongClickListener(itemLongClickListener);
                itemView.setOnClickListener(itemClickListener);
                itemView.setTag(itemViewHolder);
            } else {
                itemView = view;
                itemViewHolder = (ItemViewHolder) view.getTag();
            }
            RemoteFile item = getItem(i);
            itemViewHolder.position = i;
            itemViewHolder.file = item;
            // The task runs for every bind, recycled cells included, so the cover always follows
            // the file now bound.
            itemViewHolder.thumbnailLoader.execute(item);
            // Files of mediaType 2 are cast to RemoteVideo for the time label and show the type
            // icon, with the size only when fileSize is positive.
            if (item.mediaType == 2) {
                itemViewHolder.typeIcon.setVisibility(View.VISIBLE);
                itemViewHolder.durationText.setVisibility(View.VISIBLE);
                if (item.fileSize > 0) {
                    itemViewHolder.sizeText.setVisibility(View.VISIBLE);
                    itemViewHolder.sizeText.setText(StringUtils.formatFileSize(item.fileSize));
                } else {
                    itemViewHolder.sizeText.setVisibility(View.GONE);
                }
                itemViewHolder.durationText.setText(timeFormat.format(Long.valueOf(((RemoteVideo) item).createTime)));
            } else {
                itemViewHolder.durationText.setVisibility(View.GONE);
                itemViewHolder.sizeText.setVisibility(View.GONE);
            }
            itemViewHolder.timeText.setText(DelayUtil.formatTime(item.createTime, true));
            // The marker is set both ways on every bind so a recycled cell doesn't keep the
            // previous file's state.
            if (item.isDownloaded()) {
                itemViewHolder.downloadText.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.downloadText.setVisibility(View.GONE);
            }
            // Values 1, 2 and 3 pick the front, rear and center labels; any other value hides the
            // label.
            int postion = item.postion;
            if (postion == 1) {
                itemViewHolder.positionText.setVisibility(View.VISIBLE);
                itemViewHolder.positionText.setText(getString(R.string.file_pos_front));
            } else if (postion == 2) {
                itemViewHolder.positionText.setVisibility(View.VISIBLE);
                itemViewHolder.positionText.setText(getString(R.string.file_pos_rear));
            } else if (postion == 3) {
                itemViewHolder.positionText.setVisibility(View.VISIBLE);
                itemViewHolder.positionText.setText(getString(R.string.file_pos_center));
            } else {
                itemViewHolder.positionText.setVisibility(View.GONE);
            }
            // The check mark reflects selectedFiles on each bind, so scrolling keeps marks on the
            // right files.
            if (selecting) {
                itemViewHolder.selectTag.setVisibility(View.VISIBLE);
                if (selectedFiles.contains(item)) {
                    itemViewHolder.selectTag.setBackgroundResource(R.drawable.album_btn_sel_on);
                } else {
                    itemViewHolder.selectTag.setBackgroundResource(R.drawable.album_btn_sel_off);
                }
            } else {
                itemViewHolder.selectTag.setVisibility(View.GONE);
            }
            return itemView;
        }

        /**
         * Also shows the empty layout when remoteFiles is empty, so each refresh keeps it in step;
         * emptyLayout must have been found by refreshEmptyTitle first.
         */
        @Override
        public void notifyDataSetChanged() {
            Logger.d(RemoteAlbumListLayout.TAG, "dayList notifyDataSetChanged size = " + remoteFiles.size());
            emptyLayout.setVisibility(remoteFiles.size() == 0 ? View.VISIBLE : View.GONE);
            super.notifyDataSetChanged();
        }

        /**
         * i is a list position; the header shows that file's date title and the text from
         * sectionTitles for its section. An out-of-range position or an empty list returns the
         * header without binding it.
         */
        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            SectionHeaderHolder sectionHeaderHolder;
            View headerView;
            if (view == null) {
                sectionHeaderHolder = new SectionHeaderHolder();
                this.headerHolders.add(sectionHeaderHolder);
                headerView = inflate(context3, R.layout.album_header_list_item, null);
                sectionHeaderHolder.dateView = (TextView) headerView.findViewById(R.id.date_tv);
                sectionHeaderHolder.timeView = (TextView) headerView.findViewById(R.id.time_tv);
                headerView.setTag(sectionHeaderHolder);
            } else {
                sectionHeaderHolder = (SectionHeaderHolder) view.getTag();
                headerView = view;
            }
            if (i >= remoteFiles.size() || remoteFiles.isEmpty()) {
                return headerView;
            }
            RemoteFile remoteFile = remoteFiles.get(i);
            sectionHeaderHolder.section = remoteFile.section;
            sectionHeaderHolder.position = i;
            sectionHeaderHolder.dateView.setText(remoteFile.datetime);
            sectionHeaderHolder.timeView.setText((CharSequence) sectionTitles.get(remoteFile.section));
            return headerView;
        }

        /**
         * Section number of the file at i, or 0 when i is out of range; buildSections numbers
         * sections from 1, so 0 matches no real section.
         */
        @Override
        public long getHeaderId(int i) {
            if (i >= remoteFiles.size() || remoteFiles.isEmpty()) {
                return 0;
            }
            return (long) remoteFiles.get(i).section;
        }

        @Override
        public int getCount() {
            return remoteFiles.size();
        }

        /**
         * An index past the end returns the first file instead.
         */
        @Override
        public RemoteFile getItem(int i) {
            return i < remoteFiles.size() ? remoteFiles.get(i) : remoteFiles.get(0);
        }

        /**
         * Returns a copy, so the header click listener can iterate while getHeaderView adds
         * holders.
         */
        public final List<SectionHeaderHolder> getHeaderHolders() {
            List<SectionHeaderHolder> arrayList = new ArrayList<>();
            arrayList.addAll(this.headerHolders);
            return arrayList;
        }

        /**
         * Returns the live set; callers lock on it while iterating, as onReceiveMsg does.
         */
        public final HashSet<ItemViewHolder> getItemHolders() {
            return this.itemHolders;
        }

        /**
         * Forces the image frame and the cover to itemWidth by itemHeight, for example 270 by 270
         * pixels on a screen 1080 pixels wide, and gives the time label 2 dp margins above and
         * below.
         */
        public final void layoutItem(View view, ItemViewHolder itemViewHolder) {
            ViewGroup.LayoutParams layoutParams = itemViewHolder.imageLayout.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            itemViewHolder.imageLayout.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams2 = itemViewHolder.coverImage.getLayoutParams();
            layoutParams2.width = itemWidth;
            layoutParams2.height = itemHeight;
            itemViewHolder.coverImage.setLayoutParams(layoutParams2);
            if (this.measuredHeight == 0) {
                int i = 0;
                // A measure spec of 0 is UNSPECIFIED with size 0, letting the cell report its
                // natural height.
                view.measure(i, i);
                this.measuredHeight = view.getMeasuredHeight();
            }
            // The cast requires the time label's parent in the item layout to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) itemViewHolder.timeText.getLayoutParams();
            layoutParams3.topMargin = ScreenUtil.dip2px(itemViewHolder.timeText.getContext(), 2.0f);
            layoutParams3.bottomMargin = ScreenUtil.dip2px(itemViewHolder.timeText.getContext(), 2.0f);
            itemViewHolder.timeText.setLayoutParams(layoutParams3);
        }
    }

    /**
     * Looks up albumService, then for a non-null intent creates empty file and selection
     * collections, computes the day start and cell size, and passes the extras to initState, which
     * repeats that setup and registers with EventBus. A null intent returns right after the
     * service lookup, leaving remoteFiles and selectedFiles unset.
     */
    @Override
    public void handleIntent(Intent intent) {
        this.albumService = (AlbumService) DalterexSDK.getModule("module_album");
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        this.remoteFiles = new ArrayList<>();
        this.selectedFiles = new HashSet<>();
        this.todayStartMillis = DelayUtil.getDayStart(new Date(), 0).getTime();
        // For example 1080 pixels / 4 = 270 pixels for each square cell.
        int widthPixels = getResources().getDisplayMetrics().widthPixels / 4;
        this.itemHeight = widthPixels;
        this.itemWidth = widthPixels;
        initState(extras);
    }

    /**
     * Marks the layout destroyed and unregisters from EventBus, so no further messages arrive and
     * pending background tasks drop their results.
     */
    @Override
    public void initViews() {
        this.destroyed = true;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registers this layout as a subscriber for onReceiveMsg and resets the collections, day start
     * and cell size. EventBus throws when the same subscriber registers twice, so this runs once
     * per registration.
     */
    public void initState(Bundle bundle) {
        EventBus.getDefault().register(this);
        this.remoteFiles = new ArrayList<>();
        this.selectedFiles = new HashSet<>();
        this.todayStartMillis = DelayUtil.getDayStart(new Date(), 0).getTime();
        int widthPixels = getResources().getDisplayMetrics().widthPixels / 4;
        this.itemHeight = widthPixels;
        this.itemWidth = widthPixels;
    }

    /**
     * Finds the content views, creates DayListAdapter, attaches the paging scroll listener and
     * builds the bottom popup menu with its buttons. Needs albumService from handleIntent and an
     * Activity in context3. Delete and copy buttons are hidden when DeviceRules says the connected
     * device can't do them, and bindListeners wires everything at the end.
     */
    @Override
    public void refreshEmptyTitle() {
        this.resService = this.albumService.remoteResService;
        this.emptyLayout = findViewById(R.id.empty_layout);
        this.emptyImage = (ImageView) findViewById(R.id.iv_album_list_display_empty);
        this.emptyText = (TextView) findViewById(R.id.tv_album_list_display_empty);
        this.emptyImage.setImageResource(R.drawable.empty_data_camera_nofile);
        this.waitProgress = findViewById(R.id.wait_progress);
        this.waitProgress.setVisibility(View.GONE);
        this.gridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);
        this.dayListAdapter = new DayListAdapter();
        this.gridView.setAdapter(this.dayListAdapter);
        this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Scroll state 0 is SCROLL_STATE_IDLE; paging is also skipped in selection mode and on
            // devices without load-more support.
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // load the next page once the list is scrolled to its last item
                if (i == 0 && absListView.getLastVisiblePosition() == absListView.getCount() - 1 && !selecting && DeviceFeatures.supportsLoadMore(DalterexSDK.getModule(CameraService.class).curConnectedDevice)) {
                    loadMoreFiles();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i2, int i3) {
            }
        });
        this.bottomMenuPlaceholder = findViewById(R.id.bottom_menu_placehold);
        this.bottomMenuView = inflate(this.context3, R.layout.album_bottom_menu_layout, null);
        // The cast throws ClassCastException if the layout was built with a context that isn't an
        // Activity.
        this.bottomMenu = new BottomPopupDialog((Activity) this.context3, this.bottomMenuView);
        this.bottomMenu.setDimEnabled(false);
        this.shareBtnLayout = (ViewGroup) this.bottomMenuView.findViewById(R.id.file_share_btn_lay);
        this.shareIcon = (ImageView) this.bottomMenuView.findViewById(R.id.iv_file_share_icon);
        this.shareLabel = (TextView) this.bottomMenuView.findViewById(R.id.tv_file_share_text);
        this.editBtnLayout = (ViewGroup) this.bottomMenuView.findViewById(R.id.file_edit_btn_lay);
        this.editIcon = (ImageView) this.bottomMenuView.findViewById(R.id.iv_file_edit_icon);
        this.editLabel = (TextView) this.bottomMenuView.findViewById(R.id.tv_file_edit_text);
        this.deleteBtnLayout = (ViewGroup) this.bottomMenuView.findViewById(R.id.file_delete_btn_lay);
        this.deleteIcon = (ImageView) this.bottomMenuView.findViewById(R.id.iv_file_delete_icon);
        this.deleteLabel = (TextView) this.bottomMenuView.findViewById(R.id.tv_file_delete_text);
        this.downloadBtnLayout = (ViewGroup) this.bottomMenuView.findViewById(R.id.file_down_btn_lay);
        this.downloadIcon = (ImageView) this.bottomMenuView.findViewById(R.id.iv_file_down_icon);
        this.downloadLabel = (TextView) this.bottomMenuView.findViewById(R.id.tv_file_down_txt);
        this.copyBtnLayout = (ViewGroup) this.bottomMenuView.findViewById(R.id.file_copy_btn_lay);
        this.copyIcon = (ImageView) this.bottomMenuView.findViewById(R.id.iv_file_copy_icon);
        this.copyLabel = (TextView) this.bottomMenuView.findViewById(R.id.tv_file_copy_txt);
        CameraService module = DalterexSDK.getModule(CameraService.class);
        if (!DeviceRules.canDeleteFiles(module.curConnectedDevice)) {
            this.deleteBtnLayout.setVisibility(View.GONE);
        }
        if (!DeviceRules.canCopyFromSdCard(module.curConnectedDevice)) {
            this.copyBtnLayout.setVisibility(View.GONE);
        } else {
            this.copyBtnLayout.setVisibility(View.VISIBLE);
        }
        bindListeners();
    }

    /**
     * Continues when no device is connected or its status reports isTFCanWork; the selection is
     * then placed in the shared tmpDownFileList, FileCopyActivity is started and selection mode
     * ends. Otherwise a toast reports the card problem and the selection is kept.
     */
    public final void startFileCopy() {
        CameraService module = DalterexSDK.getModule(CameraService.class);
        if (module.curConnectedDevice == null || module.curConnectedDevice.status.isTFCanWork()) {
            Intent intent = new Intent(getContext(), FileCopyActivity.class);
            Bundle bundle = new Bundle();
            albumService.remoteResService.tmpDownFileList.clear();
            albumService.remoteResService.tmpDownFileList.addAll(selectedFiles);
            intent.putExtras(bundle);
            context3.startActivity(intent);
            loadFiles();
            return;
        }
        ToastUtil.show(R.string.comm_lable_sdcard_exp);
    }

    /**
     * Shows a confirmation with cancel and delete buttons; confirming closes it, shows a waiting
     * dialog kept in loadingDialog and starts DeleteRemoteFilesTask with this layout.
     */
    public final void confirmDelete() {
        final DefaultDialog dialog = DialogFactory.createConfirmDialog(context3, getString(R.string.comm_confirm_delete), "delete_File_DLG");
        dialog.setFirstButtonText(getString(R.string.comm_btn_cancel));
        dialog.setSecondButtonText(getString(R.string.comm_btn_delete));
        dialog.setSecondButtonColor(R.color.color_front_warn);
        dialog.setSecondButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                loadingDialog = WaitingDialog.showWaiting(context3, getString(R.string.comm_loading_simple), true);
                loadingDialog.show();
                new DeleteRemoteFilesTask(RemoteAlbumListLayout.this).execute();
            }
        });
        dialog.show();
    }

    /**
     * Keeps only the selected files not yet downloaded; 4 selected with 1 downloaded passes 3 to
     * FileDownloadActivity through tmpDownFileList and ends selection mode. If every selected file
     * is downloaded, a toast says there is nothing to download and selection mode stays on.
     */
    public final void downloadSelected() {
        ArrayList arrayList = new ArrayList();
        Iterator<RemoteFile> it = selectedFiles.iterator();
        while (it.hasNext()) {
            RemoteFile next = it.next();
            if (!next.isDownloaded()) {
                arrayList.add(next);
            }
        }
        if (!arrayList.isEmpty()) {
            Intent intent = new Intent(getContext(), FileDownloadActivity.class);
            Bundle bundle = new Bundle();
            albumService.remoteResService.tmpDownFileList.clear();
            albumService.remoteResService.tmpDownFileList.addAll(arrayList);
            intent.putExtras(bundle);
            context3.startActivity(intent);
            loadFiles();
            return;
        }
        ToastUtil.show(R.string.album_msg_select_undown_zero);
    }

    /**
     * A header click looks for a header holder whose section equals headerId plus 1, so header id
     * 2 searches for section 3, and smooth-scrolls to the position that holder was last bound to;
     * with no match nothing happens. The four menu buttons share one listener that refuses with a
     * toast when nothing is selected and otherwise dispatches on the button's id, and the edit
     * button has no case of its own.
     */
    public void bindListeners() {
        this.gridView.setOnHeaderClickListener((parent, headerView, headerId) -> {
            long section = 1 + headerId;
            for (SectionHeaderHolder sectionHeaderHolder : RemoteAlbumListLayout.this.dayListAdapter.getHeaderHolders()) {
                if (((long) sectionHeaderHolder.section) == section) {
                    gridView.smoothScrollToPosition(sectionHeaderHolder.position);
                    return;
                }
            }
        });
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (selectedFiles.isEmpty()) {
                    ToastUtil.show(R.string.album_msg_select_zero);
                    return;
                }
                switch (view.getId()) {
                    case R.id.file_copy_btn_lay:
                        startFileCopy();
                        return;
                    case R.id.file_delete_btn_lay:
                        confirmDelete();
                        return;
                    case R.id.file_down_btn_lay:
                        downloadSelected();
                        return;
                    default:
                        return;
                }
            }
        };
        this.downloadBtnLayout.setOnClickListener(onClickListener);
        this.deleteBtnLayout.setOnClickListener(onClickListener);
        this.editBtnLayout.setOnClickListener(onClickListener);
        this.copyBtnLayout.setOnClickListener(onClickListener);
    }

    /**
     * Fetches the next page unless a fetch is already running; synchronized plus loadingMore keep
     * two scroll events from starting two fetches. waitProgress shows during the fetch, a
     * non-empty result replaces remoteFiles, an empty one toasts that the list is complete, and a
     * null result or a torn-down layout only resets the flag.
     */
    public synchronized void loadMoreFiles() {
        if (!this.loadingMore) {
            final long startTime = System.currentTimeMillis();
            this.loadingMore = true;
            this.waitProgress.setVisibility(View.VISIBLE);
            new BackgroundTask<Void, List<RemoteFile>>() {

                @Override
                public List<RemoteFile> doInBackground(Void params) {
                    List<RemoteFile> moreFileList = RemoteAlbumListLayout.this.getMoreFileList();
                    if (moreFileList != null && moreFileList.size() > 0) {
                        RemoteAlbumListLayout.this.buildSections(moreFileList);
                    }
                    // keep the progress indicator visible for at least 500 ms
                    long delay = 500 - (System.currentTimeMillis() - startTime);
                    // For example a fetch that took 120 ms sleeps 380 ms, while one that took 700
                    // ms gives -200 and no sleep.
                    if (delay > 0) {
                        ThreadUtil.sleep(delay);
                    }
                    return moreFileList;
                }

                @Override
                public void onPostExecute(List<RemoteFile> list) {
                    // Hidden before the checks below, so the indicator never stays up on an early
                    // return.
                    waitProgress.setVisibility(View.GONE);
                    if (destroyed || list == null) {
                        loadingMore = false;
                        return;
                    }
                    Logger.d(RemoteAlbumListLayout.TAG, "init mList size=" + list.size());
                    if (list.isEmpty()) {
                        loadingMore = false;
                        ToastUtil.show(getString(R.string.file_list_item_more_done));
                        return;
                    }
                    dayListAdapter.notifyDataSetInvalidated();
                    remoteFiles = list;
                    dayListAdapter.notifyDataSetChanged();
                    loadingMore = false;
                }
            }.execute();
        }
    }

    /**
     * Code-only constructor; same listener setup and inflation as the one taking attributes.
     */
    public RemoteAlbumListLayout(Context context) {
        super(context);
        HashMap hashMap = new HashMap();
        needsRefresh = false;
        loadingMore = false;
        itemLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                onClick2(view);
                return true;
            }
        };
        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();
                if (selecting) {
                    if (selectedFiles.contains(itemViewHolder.file)) {
                        selectedFiles.remove(itemViewHolder.file);
                        itemViewHolder.selectTag.setBackgroundResource(R.drawable.album_btn_sel_off);
                        if (itemViewHolder.file.mediaType == 2) {
                            videoCount--;
                        } else {
                            imageCount--;
                        }
                    } else {
                        selectedFiles.add(itemViewHolder.file);
                        itemViewHolder.selectTag.setBackgroundResource(R.drawable.album_btn_sel_on);
                        if (itemViewHolder.file.mediaType == 2) {
                            videoCount++;
                        } else {
                            imageCount++;
                        }
                    }
                    dispatchSelectionChanged();
                    updateBottomMenuButtons();
                    bottomMenuPlaceholder.setVisibility(View.INVISIBLE);
                    return;
                }
                openFile(itemViewHolder.file, itemViewHolder.position);
            }
        };
        context3 = context;
        inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    /**
     * Constructor with a default style attribute; same listener setup and inflation as the others.
     */
    public RemoteAlbumListLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        HashMap hashMap = new HashMap();
        needsRefresh = false;
        loadingMore = false;
        itemLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                onClick2(view);
                return true;
            }
        };
        itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();
                if (selecting) {
                    if (selectedFiles.contains(itemViewHolder.file)) {
                        selectedFiles.remove(itemViewHolder.file);
                        itemViewHolder.selectTag.setBackgroundResource(R.drawable.album_btn_sel_off);
                        if (itemViewHolder.file.mediaType == 2) {
                            videoCount--;
                        } else {
                            imageCount--;
                        }
                    } else {
                        selectedFiles.add(itemViewHolder.file);
                        itemViewHolder.selectTag.setBackgroundResource(R.drawable.album_btn_sel_on);
                        if (itemViewHolder.file.mediaType == 2) {
                            videoCount++;
                        } else {
                            imageCount++;
                        }
                    }
                    dispatchSelectionChanged();
                    updateBottomMenuButtons();
                    bottomMenuPlaceholder.setVisibility(View.INVISIBLE);
                    return;
                }
                openFile(itemViewHolder.file, itemViewHolder.position);
            }
        };
        context3 = context;
        inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    /**
     * Opens the file in the viewer for its media type. Files of the same type from remoteFiles are
     * put in the shared tmpDownFileList, and the clicked file's index in that list goes in
     * img_pos. Videos need a connected device and branch on devApiType and devType; other media
     * types open nothing.
     */
    public void openFile(RemoteFile remoteFile, int position) {
        int mediaType = remoteFile.mediaType;
        if (mediaType == 2) {
            CameraService module = DalterexSDK.getModule(CameraService.class);
            Device device = module.curConnectedDevice;
            if (device == null) {
                return;
            }
            int devApiType = device.devApiType;
            // With devApiType 7, a downloaded video plays its local copy; while a camera download
            // or a file list query runs a toast asks to wait; otherwise the download keeper is
            // paused and all videos go to GoplusPlayerActivity.
            if (devApiType == 7) {
                if (remoteFile.isDownloaded()) {
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(remoteFile.localFile);
                    Intent intent = new Intent(getContext(), LocalVideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("filelist", arrayList);
                    bundle.putInt("img_pos", 0);
                    intent.putExtras(bundle);
                    context3.startActivity(intent);
                    return;
                } else if (albumService.cameraDownloadMgr.isInDownloading() || RecordingState.isFileListQuerying) {
                    ToastUtil.show(getString(R.string.down_wait_simple));
                    return;
                } else {
                    // pauseAndWait runs before the player starts; onHide resumes the keeper when
                    // this layout is hidden.
                    this.resService.downloadKeeper.pauseAndWait();
                    albumService.remoteResService.tmpDownFileList.clear();
                    Iterator<RemoteFile> it = remoteFiles.iterator();
                    while (it.hasNext()) {
                        RemoteFile next = it.next();
                        if (next.mediaType == 2) {
                            albumService.remoteResService.tmpDownFileList.add(next);
                        }
                    }
                    if (albumService.remoteResService.tmpDownFileList.size() >= 0) {
                        int indexOf = albumService.remoteResService.tmpDownFileList.indexOf(remoteFile);
                        Intent intent = new Intent(getContext(), GoplusPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        if (indexOf >= this.resService.tmpDownFileList.size()) {
                            indexOf = 0;
                        }
                        bundle.putInt("img_pos", indexOf);
                        intent.putExtras(bundle);
                        context3.startActivity(intent);
                        return;
                    }
                    return;
                }
            } else {
                // With any other API type, devType 9 or devApiType 8 refuse while a camera
                // download runs. Otherwise all videos go to RemoteVideoPlayerActivity, with the
                // download keeper paused unless the device is flagged unsupported.
                if ((device.devType == 9 || devApiType == 8) && albumService.cameraDownloadMgr.isInDownloading()) {
                    ToastUtil.show(getString(R.string.down_wait_simple));
                    return;
                }
                albumService.remoteResService.tmpDownFileList.clear();
                Iterator<RemoteFile> iterator = remoteFiles.iterator();
                while (iterator.hasNext()) {
                    RemoteFile file = iterator.next();
                    if (file.mediaType == 2) {
                        albumService.remoteResService.tmpDownFileList.add(file);
                    }
                }
                if (albumService.remoteResService.tmpDownFileList.size() >= 0) {
                    if (!DeviceFeatures.isUnsupportedDevice(device)) {
                        this.resService.downloadKeeper.pauseAndWait();
                    }
                    Intent intent = new Intent(getContext(), RemoteVideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    int indexOf = albumService.remoteResService.tmpDownFileList.indexOf(remoteFile);
                    if (indexOf >= this.resService.tmpDownFileList.size()) {
                        indexOf = 0;
                    }
                    bundle.putInt("img_pos", indexOf);
                    // from_where carries this layout's tabType to the player.
                    bundle.putInt("from_where", this.tabType);
                    intent.putExtras(bundle);
                    context3.startActivity(intent);
                }
            }
        } else if (mediaType == 1) {
            // Images: all image files are collected the same way and the pager opens with from set
            // to 3.
            albumService.remoteResService.tmpDownFileList.clear();
            Iterator<RemoteFile> iterator = remoteFiles.iterator();
            while (iterator.hasNext()) {
                RemoteFile file = iterator.next();
                if (file.mediaType == 1) {
                    albumService.remoteResService.tmpDownFileList.add(file);
                }
            }
            if (albumService.remoteResService.tmpDownFileList.size() >= 0) {
                Intent intent = new Intent(getContext(), RemoteImagePagerActivity.class);
                Bundle bundle = new Bundle();
                // The clicked file's index among the images is passed as the start index and reset
                // to 0 when it lies past the image count.
                position = albumService.remoteResService.tmpDownFileList.indexOf(remoteFile);
                if (position >= albumService.remoteResService.tmpDownFileList.size()) {
                    position = 0;
                }
                bundle.putInt("img_pos", position);
                bundle.putInt("from", 3);
                intent.putExtras(bundle);
                context3.startActivity(intent);
            }
        }
    }

    /**
     * Works in place on the fetched list on a background thread: reverses it, gives each new date
     * title the next section number from 1 in order of first appearance, calls onSectionsBuilt,
     * then sorts by RemoteFile's natural order. Titles [today, A, today, B] after the reverse get
     * sections 1, 2, 1, 3. synchronized because onSelectAll and loadMoreFiles share dateSections
     * and sectionTitles.
     */
    public synchronized void buildSections(List<RemoteFile> list) {
        Collections.reverse(list);
        this.dateSections.clear();
        this.sectionTitles.clear();
        int section = 1;
        for (RemoteFile remoteFile : list) {
            remoteFile.datetime = getDateTitle(remoteFile);
            // The first file with a title claims a new section and the later ones reuse it through
            // dateSections.
            if (!this.dateSections.containsKey(remoteFile.datetime)) {
                remoteFile.section = section;
                this.dateSections.put(remoteFile.datetime, Integer.valueOf(section));
                section++;
            } else {
                remoteFile.section = this.dateSections.get(remoteFile.datetime).intValue();
            }
        }
        onSectionsBuilt(list);
        Collections.sort(list);
    }

    /**
     * Empty string for null. A createTime after today's start, or one that is zero or negative,
     * gives the today label; createTime 0 therefore reads as today. Anything else is formatted by
     * DelayUtil.formatDate.
     */
    public final String getDateTitle(RemoteFile remoteFile) {
        if (remoteFile == null) {
            return "";
        }
        long createTime = remoteFile.createTime;
        if (createTime > this.todayStartMillis || createTime <= 0) {
            return getString(R.string.date_comm_today);
        }
        return DelayUtil.formatDate(createTime, true);
    }
}
