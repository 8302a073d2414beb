/*
 * Pages through a list of files in a full-size pager, with a horizontal thumbnail strip below it
 * that stays in step in both directions. Subclasses fill filePaths and currentIndex in
 * setupContent, supply the pager adapter, and handle delete, filter and share. Swiping the pager
 * updates currentIndex, the title and the strip, while tapping a thumbnail jumps the pager without
 * animation. The strip then restyles its laid-out children so the current one is highlighted,
 * widened to 16:9 and centred. onPageChanged is reported once per real page change, and lastIndex
 * guards against reporting it twice.
 */
package com.dalterex.app.ui.activity.abs;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import app.device.cam.DeviceFeatures;
import app.util.StringUtils;
import app.util.ScreenUtil;
import lib.core.app.ui.widget.anim.ThumbExpandAnimation;
import lib.core.app.ui.widget.decoration.CenterItemDecoration;
import app.util.FileUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.ui.widget.photoviewer.PhotoViewPager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class AbsFilePagerActivity extends AbsActionbarActivity implements View.OnClickListener, PhotoViewPager.EdgeTouchListener {
    /**
     * Intent extra key; the INTENT_FROM_ constants below are its values.
     */
    public static final String INTENT_FROM_FLAG = "from";
    public static final int INTENT_FROM_MAIN_NORAMAL = 1;
    public static final int INTENT_FROM_MAIN_WARN = 2;
    public static final int INTENT_FROM_CAMERA = 3;
    public static final int INTENT_FROM_PIP = 4;

    public static final int LOCAL_ALBUM = 0;
    public static final int CAMERA_ALBUM = 1;

    /**
     * Either LOCAL_ALBUM or CAMERA_ALBUM; with CAMERA_ALBUM, updateTitle may drop the position
     * counter depending on the connected device.
     */
    public int albumType = LOCAL_ALBUM;

    /**
     * Page view whose tag holds the PhotoView used by hitTestEdge; while it is null, every touch
     * reports no edge.
     */
    public View currentPhotoView = null;
    /**
     * Set by a thumbnail tap so that onPageSelected reports onPageChanged at once instead of
     * waiting for the idle scroll state.
     */
    public boolean pendingSelect;
    /**
     * Width of a square thumbnail, taken once from the first laid-out child in refreshThumbnails;
     * 0 means it has not been measured yet.
     */
    public int thumbWidth = 0;

    public int themeColor = 0;
    public int bgColor = 0;

    public ViewGroup titleBar;
    public ImageView backBtn ;
    public TextView titleText;
    public ImageView deleteBtn;

    public PhotoViewPager pager;
    public PagerAdapter pagerAdapter;
    public ViewGroup portraitCtrlMenu;
    public ViewGroup filterLay;
    public ViewGroup shareLay;
    public ViewGroup mp4Lay;
    public ViewGroup deleteLay;
    public ViewGroup downloadLay;
    public ViewGroup snapshotLay;

    public ViewGroup landscapeCtrlMenu;

    public ImageView landscapeFilterBtn;
    public ImageView landscapeShareBtn;
    public ImageView landscapeDownloadBtn;
    public ImageView landscapeSnapshotBtn;
    public RecyclerView thumbList;
    public LinearLayoutManager thumbLayoutManager;
    public ThumbExpandAnimation thumbAnimation;
    public CenterItemDecoration thumbDecoration;
    public ThumbnailAdapter thumbAdapter;
    /**
     * True from a strip smooth scroll until refreshThumbnails runs 50 ms later; while it is set,
     * onBindViewHolder leaves item sizes and colours alone.
     */
    public boolean scrolling = false;
    public DisplayMetrics displayMetrics;
    public AdapterView.OnItemClickListener itemClickListener;

    public List<String> filePaths;
    /**
     * Index into filePaths of the page shown; lastIndex is the last index reported through
     * onPageChanged.
     */
    public int currentIndex;
    public int lastIndex;
    public Set<Integer> selectedPositions;

    /**
     * Must fill filePaths, and may set currentIndex and albumType, before onCreate continues; an
     * empty list finishes the activity.
     */
    public abstract void setupContent();

    public abstract PagerAdapter createPagerAdapter();

    public abstract void onPageChanged(int index);

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Every selection moves the title and the strip, but onPageChanged waits unless a
            // thumbnail tap caused the change; setting lastIndex here keeps the idle state from
            // reporting the same page a second time.
            currentIndex = position;
            scrollToPosition(position);
            if (pendingSelect) {
                pendingSelect = false;
                lastIndex = currentIndex;
                onPageChanged(currentIndex);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // Reports only a real change: swiping away and back to the same page leaves
                    // lastIndex equal, so nothing is sent.
                    if(lastIndex != currentIndex){
                        lastIndex = currentIndex;
                        onPageChanged(currentIndex);
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    break;
            }
        }
    };

    public String getThumbnailPath(int index) {
        // Asks the local resource service for the thumbnail of one file with a fixed second
        // argument of 1; index must lie within filePaths.
        return localResService.getFileThumbnail(filePaths.get(index), 1);
    }

    public void refreshThumbnails() {
        // Works only on children the layout manager has laid out; each child's tag is its adapter
        // position, set in onBindViewHolder, which maps a child back to a file index.
        int count = thumbList.getLayoutManager().getChildCount();
        if (count > 0) {
            FrameLayout firstView = (FrameLayout)thumbList.getLayoutManager().getChildAt(0);
            FrameLayout lastView = (FrameLayout)thumbList.getLayoutManager().getChildAt(count - 1);
            // the current item is not among the laid out children yet, so try again later
            int firstPos = (Integer) firstView.getTag();
            int lastPos = (Integer) lastView.getTag();
            if(currentIndex < firstPos || currentIndex > lastPos){
                MyApplication.getInstance().handler.post(() -> {
                    refreshThumbnails();
                });

                return;
            }

            for (int i = 0; i < count; i++) {
                FrameLayout parentLay = (FrameLayout) thumbList.getLayoutManager().getChildAt(i);
                final ImageView thumbImage = (ImageView) parentLay.getChildAt(0);
                int pos = (Integer) parentLay.getTag();
                TextView sizeText = parentLay.findViewById(R.id.video_thumb_size_text);
                // Only the current item shows its size, and only when getFileSize2 returns more
                // than 0, so the default of 0 keeps the label hidden.
                if(sizeText != null){
                    if(pos == currentIndex){
                        long size = getFileSize2(currentIndex);
                        if(size > 0){
                            sizeText.setVisibility(View.VISIBLE);
                            sizeText.setText(StringUtils.formatSize(size));
                        }
                    }else{
                        sizeText.setVisibility(View.GONE);
                    }
                }

                if (pos == currentIndex) {
                    parentLay.setBackgroundColor(getResources().getColor(R.color.color_theme, null));
                    firstView = (FrameLayout)thumbList.getLayoutManager().getChildAt(0);
                    firstPos = (Integer) firstView.getTag();

                    // the selected item is widened to 16:9, the others stay square
                    if(thumbWidth == 0) {
                        thumbWidth = firstView.getMeasuredWidth();
                    }

                    Rect rect = new Rect();
                    thumbList.getGlobalVisibleRect(rect);
                    double screenWidth = rect.right - rect.left;
                    // Integer arithmetic happens before widening to double: a 90 px thumbnail
                    // gives 90*16/9 = 160, so the increment is 70, and a 1080 px wide list gets an
                    // edge offset of (1080 - 90 - 70) / 2 = 460.
                    double mp4IncrementWidth = thumbWidth * 16/9 - thumbWidth;

                    // update the side offset of the item decoration
                    thumbDecoration.setEdgeOffset((int)((screenWidth - thumbWidth - mp4IncrementWidth) / 2));

                    // offset of the selected item from the centre of the list
                    double diff = thumbList.getChildAt(currentIndex - firstPos).getLeft() - (screenWidth - thumbWidth) / 2;

                    // take half of the extra width of the widened item into account
                    if (diff >= 0) {
                        // Continuing the example, 105 - 35 = 70, so the list is scrolled by 70 px.
                        diff -= mp4IncrementWidth / 2;
                    } else {
                        diff += mp4IncrementWidth / 2;
                    }

                    int intDiff = (int)diff;

                    // The scroll and the expand run 30 ms later on the application handler; the
                    // 200 ms animation is built once from the image height and retargeted on later
                    // calls.
                    MyApplication.getInstance().handler.postDelayed(() -> {
                        thumbList.scrollBy(intDiff, 0);
                        if (thumbAnimation == null) {
                            thumbAnimation = new ThumbExpandAnimation(thumbImage, thumbImage.getHeight() * 16 / 9, thumbImage.getHeight());
                            thumbAnimation.setDuration(200);
                        } else {
                            thumbAnimation.setTarget(thumbImage);
                        }
                        thumbImage.startAnimation(thumbAnimation);
                    }, 30);
                } else {
                    // Every other laid-out thumbnail is made square again by setting its width to
                    // its height, and gets the background colour.
                    ViewGroup.LayoutParams parm = thumbImage.getLayoutParams();
                    if (parm.width != parm.height) {
                        parm.width = parm.height;
                        thumbImage.setLayoutParams(parm);
                    }
                    parentLay.setBackgroundColor(getResources().getColor(R.color.color_bg_theme, null));
                }
            }
        }
    }

    public final void scrollToPosition(int position) {
        // There is nothing to show for an empty list; a position past the end is clamped to the
        // last file for the title.
        if (filePaths.size() == 0) {
            return;
        }

        if (position >= filePaths.size()) {
            position = filePaths.size() - 1;
        }

        updateTitle(position);
        if (thumbList != null) {
            scrolling = true;
            // The strip follows currentIndex; after 50 ms refreshThumbnails restyles the laid-out
            // children and scrolling is cleared.
            thumbList.smoothScrollToPosition(currentIndex);
            Logger.d(tag, "recycler scroll to position:" + currentIndex);
            postDelayed(() -> {
                refreshThumbnails();
                scrolling = false;
            }, 50);
        }
    }

    public abstract void onDeleteClick();

    public abstract void onFilterClick();

    public abstract void onShareClick();

    public AlbumService albumService;
    public LocalResService localResService;

    @Override
    public void onClick(View v) {
        // The portrait buttons, the landscape buttons and the title bar delete button share these
        // cases and reach the same subclass handlers.
        switch (v.getId()) {
            case R.id.file_delete_btn_lay:
            case R.id.btn_title_album_delete:
                onDeleteClick();
                break;
            case R.id.landscape_file_share:
            case R.id.file_share_btn_lay:
                onShareClick();
                break;
            case R.id.landscape_file_filter:
            case R.id.file_filter_btn_lay:
                onFilterClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second argument is true only when the status_bar_black string is non-empty and the
        // device runs API 23 or later.
        setStatusBarStyle(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M);
        setContentView(R.layout.activity_file_pager_layout);

        albumService = DalterexSDK.getModule(AlbumService.class);
        localResService = albumService.localResService;
        // setupContent runs after the services are set, so it can use them. filePaths must be
        // filled before the empty check, initViews must find titleText before updateTitle runs,
        // and bindListeners needs the views that initViews found.
        setupContent();

        if (filePaths.size() == 0) {
            finish();
            return;
        }

        displayMetrics = ScreenUtil.getDisplayMetrics((Context) this);

        selectedPositions = new HashSet<>();
        initViews();
        updateTitle(currentIndex);
        bindListeners();
        pager.setCurrentItem(currentIndex);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Waits 100 ms after resuming, then calls scrollToPosition, which adds its own 50 ms, so
        // the strip is restyled about 150 ms after onResume.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(currentIndex);
            }
        }, 100);
    }

    public void updateTitle(int position) {
        // position must lie within filePaths; index 2 of ten files named a.jpg shows
        // "a.jpg(3/10)", while a camera album on a device that isMotocamDevice accepts shows the
        // name alone.
        String fileName = FileUtils.getFileName(filePaths.get(position));

        String idxStr = "(" + (position + 1) + "/" + filePaths.size() + ")";
        if(albumType == CAMERA_ALBUM){
            CameraService cameraService = DalterexSDK.getModule(CameraService.class);
            if(DeviceFeatures.isMotocamDevice(cameraService.curConnectedDevice)){
                idxStr = "";
            }
        }

        titleText.setText(fileName + idxStr);

    }

    public final void bindListeners() {

        // Thumbnail taps arrive here through ThumbnailHolder, so this must be set before any tap.
        // Jumping without animation while pendingSelect is set makes onPageSelected report the
        // change at once.
        itemClickListener = (parent, view, position, id) -> {
            pendingSelect = true;
            pager.setCurrentItem(position, false);
        };

        shareLay.setOnClickListener(this);
        filterLay.setOnClickListener(this);
        snapshotLay.setOnClickListener(this);
        mp4Lay.setOnClickListener(this);
        deleteLay.setOnClickListener(this);

        landscapeFilterBtn.setOnClickListener(this);
        landscapeShareBtn.setOnClickListener(this);

        deleteBtn.setOnClickListener(this);
    }

    /**
     * Default hooks for subclasses: a size of 0 hides the size label, a null or empty duration
     * hides the duration label, and false hides the download label.
     */
    public long getFileSize2(int index){
        return 0;
    }
    public String getDurationText(int index) {
        return null;
    }

    public boolean isDownloading(int index) {
        return false;
    }

    /**
     * Binds one thumbnail per entry of filePaths and tags each root view with its position for
     * refreshThumbnails.
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

        @Override
        public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_recycle_item, parent, false);
            ThumbnailHolder tvh = new ThumbnailHolder(itemView);
            return tvh;
        }

        @Override
        public void onBindViewHolder(ThumbnailHolder holder, int position) {
            String path = getThumbnailPath(position);
            com.bumptech.glide.DrawableTypeRequest<String> request = com.bumptech.glide.Glide.with(getBaseContext()).load(path);
            request.placeholder(R.drawable.file_placehold);
            // Glide caches the transformed result on disk and shows the placeholder until the
            // image loads.
            request.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESULT);
            request.into(holder.thumbImage);
            String durationStr = getDurationText(position);
            if(StringUtils.isEmpty(durationStr)){
                holder.durationText.setVisibility(View.GONE);
            }else{
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(durationStr);
            }

            holder.downloadText.setVisibility(isDownloading(position) ? View.VISIBLE : View.GONE);

            holder.rootView.setTag(position);
            // While scrolling, sizing is left to refreshThumbnails. Otherwise non-current items go
            // square and the current one gets a 16:9 width, so a 90 px high image becomes 160 px
            // wide.
            if (!scrolling) {
                if(position != currentIndex){
                    if(holder.thumbImage.getWidth() != holder.thumbImage.getHeight()){
                        ViewGroup.LayoutParams parm = holder.thumbImage.getLayoutParams();
                        parm.width = holder.thumbImage.getHeight();
                        holder.rootView.setBackgroundColor(bgColor);
                    }
                }else{
                    ViewGroup.LayoutParams parm = holder.thumbImage.getLayoutParams();
                    parm.width = holder.thumbImage.getHeight() * 16/9;
                    holder.rootView.setBackgroundColor(themeColor);
                }
            }
        }

        @Override
        public int getItemCount() {
            return filePaths.size();
        }

        public class ThumbnailHolder extends RecyclerView.ViewHolder {
            public ImageView thumbImage;
            public TextView durationText;
            public TextView sizeText;
            public TextView downloadText;
            public View rootView;

            public ThumbnailHolder(View itemView) {
                super(itemView);
                rootView = itemView;
                thumbImage = itemView.findViewById(R.id.recycler_image);
                durationText = itemView.findViewById(R.id.video_thumb_duration_text);
                sizeText = itemView.findViewById(R.id.video_thumb_size_text);
                downloadText = itemView.findViewById(R.id.tv_file_item_download);

                thumbImage.setOnClickListener((View view) -> {
                    // Passes a null parent and id 0, so itemClickListener can rely only on the
                    // position.
                    itemClickListener.onItemClick(null, itemView, getAdapterPosition(), 0);
                });
            }
        }
    }


    public void initViews() {
        themeColor = getResources().getColor(R.color.color_theme);
        bgColor = getResources().getColor(R.color.color_bg_theme);

        titleBar = findViewById(R.id.activity_title_bar);
        backBtn = findViewById(R.id.btn_album_page_back);
        titleText = findViewById(R.id.tv_album_title);
        deleteBtn = findViewById(R.id.btn_title_album_delete);

        pager = findViewById(R.id.pager);
        pagerAdapter = createPagerAdapter();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        portraitCtrlMenu = findViewById(R.id.protrait_ctrl_menu);
        filterLay = findViewById(R.id.file_filter_btn_lay);
        shareLay = findViewById(R.id.file_share_btn_lay);
        mp4Lay = findViewById(R.id.file_tomp4_lay);
        deleteLay = findViewById(R.id.file_delete_btn_lay);
        downloadLay = findViewById(R.id.file_download_btn_lay);
        snapshotLay = findViewById(R.id.file_snapshot_btn_lay);

        landscapeCtrlMenu = findViewById(R.id.landscape_ctrl_menu);
        landscapeFilterBtn = findViewById(R.id.landscape_file_filter);
        landscapeShareBtn = findViewById(R.id.landscape_file_share);
        landscapeDownloadBtn = findViewById(R.id.landscape_file_download);
        landscapeSnapshotBtn = findViewById(R.id.landscape_file_snapshot);

        thumbList = findViewById(R.id.image_hor_listview);
        thumbLayoutManager = new LinearLayoutManager(this);
        thumbLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        thumbList.setLayoutManager(thumbLayoutManager);
        thumbAdapter = new ThumbnailAdapter();
        thumbList.setAdapter(thumbAdapter);
        thumbList.scrollToPosition(currentIndex);
        // Built with half the display width and the file count; refreshThumbnails later replaces
        // its edge offset.
        thumbDecoration = new CenterItemDecoration(displayMetrics.widthPixels / 2, filePaths.size());
        thumbList.addItemDecoration(thumbDecoration);

        // A single file shows no strip.
        if(filePaths.size() < 2){
            thumbList.setVisibility(View.GONE);
        }
    }

    @Override
    public PhotoViewPager.TouchEdge hitTestEdge(float x, float y) {
        PhotoViewPager.TouchEdge edge = PhotoViewPager.TouchEdge.NONE;
        if (currentPhotoView != null) {
            boolean l = ((PhotoView) currentPhotoView.getTag()).isLeftEdge(x, y);
            boolean r = ((PhotoView) currentPhotoView.getTag()).isRightEdge(x, y);
            if (l) {
                if (r) {
                    edge = PhotoViewPager.TouchEdge.BOTH;
                } else {
                    edge = PhotoViewPager.TouchEdge.LEFT;
                }
            } else {
                if (r) {
                    edge = PhotoViewPager.TouchEdge.RIGHT;
                }
            }
        }
        return edge;
    }
}
