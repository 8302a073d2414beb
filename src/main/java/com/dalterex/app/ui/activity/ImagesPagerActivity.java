/*
 * Shows image files, whose paths arrive in the launching intent, as a swipeable full-screen pager
 * with a horizontal thumbnail strip underneath and delete, share and filter-edit buttons. onCreate
 * copies the paths into imagePaths and reads the start index into currentPosition. Both adapters,
 * the title and the share dialog all read that shared list and index. A page selection stores the
 * new index, then showPage refreshes the title and scrolls and centres the thumbnail strip; a
 * thumbnail tap moves the pager, which fires that same selection. Deleting removes the path from
 * the list and re-renders both adapters, and decoded page bitmaps are recycled when a page is
 * destroyed and again in onDestroy.
 */
package com.dalterex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.bootstrap.util.BitmapUtils;
import app.util.StringUtils;
import app.ui.util.DialogFactory;
import app.ui.util.DialogUtils;
import app.util.ScreenUtil;
import common.kit.app.ui.util.ShareManager;
import lib.core.app.ui.widget.anim.ThumbExpandAnimation;
import app.support.client.ui.widget.decoration.ThumbnailDecoration;
import app.ui.dialog.DefaultDialog;
import lib.common.base.util.toast.ToastUtil;
import app.util.FileUtils;
import lib.base.util.Logger;
import app.task.async.BackgroundTask;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.dialogs.BottomShareDialog;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.ui.widget.photoviewer.PhotoViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 图片预览
 */
@Deprecated
public class ImagesPagerActivity extends AbsActionbarActivity implements View.OnClickListener, PhotoViewPager.EdgeTouchListener {
    public PhotoViewPager pager;
    /**
     * Shared by both adapters, the title and the share dialog; removing an entry on delete shifts
     * every later index down by one.
     */
    public List<String> imagePaths;
    /**
     * Index into imagePaths of the page on screen; the delete handler clamps it back below
     * imagePaths.size().
     */
    public int currentPosition;
    public DisplayMetrics displayMetrics;
    public View currentView = null;
    public BottomShareDialog shareDialog;
    /**
     * Created empty in onCreate; setPrimaryItem checks it to show a deleted-file toast for a
     * position.
     */
    public Set<Integer> deletedPositions;
    public PagerImageAdapter pagerAdapter;
    public LocalResService localResService;
    public RecyclerView thumbnailList;
    public ThumbnailAdapter thumbnailAdapter;
    public TextView titleView;
    public LinearLayoutManager thumbnailLayoutManager;
    public ThumbnailDecoration thumbnailDecoration;
    /**
     * Measured width of one thumbnail cell, cached on the first centring; 0 means not measured
     * yet.
     */
    public int thumbnailWidth  = 0;
    /**
     * Built once and then only re-targeted at each newly selected thumbnail.
     */
    public ThumbExpandAnimation zoomAnimation;
    public AdapterView.OnItemClickListener thumbnailClickListener;

    /**
     * Scrolls the thumbnail strip so the selected cell sits near the middle, expands it with a
     * zoom animation and sets every other visible thumbnail back to square. Each cell carries its
     * adapter position as an Integer tag, so the first and last laid-out children bound the
     * positions on screen. If currentPosition is outside that range, for example while the smooth
     * scroll is still moving, the method re-posts itself to the application handler and retries.
     */
    public final void centerThumbnail(){
        int childCount = thumbnailList.getLayoutManager().getChildCount();
        if(childCount>0){
            FrameLayout topLayout = (FrameLayout) thumbnailList.getLayoutManager().getChildAt(0);
            FrameLayout endLayout = (FrameLayout) thumbnailList.getLayoutManager().getChildAt(childCount - 1);
            if(currentPosition<(int)topLayout.getTag()||currentPosition>(int)endLayout.getTag()){
                MyApplication.getInstance().handler.post(this::centerThumbnail);
            }else{
                for(int i = 0;i<childCount;i++){
                    FrameLayout childView = (FrameLayout) thumbnailList.getLayoutManager().getChildAt(i);
                    ImageView imageView = (ImageView) childView.getChildAt(0);
                    if ((int) childView.getTag() == currentPosition){
                        int firstTag = (int)topLayout.getTag();
                        if(thumbnailWidth == 0){
                            thumbnailWidth = topLayout.getMeasuredWidth();
                        }
                        //缩放留出空间
                        Rect outRect = new Rect();
                        thumbnailList.getGlobalVisibleRect(outRect);
                        // Example: a 1080 px strip with 100 px thumbnails gives spaceSize 980 and
                        // animationSize 100*16/9-100 = 177-100 = 77 with integer division, so the
                        // edge margin is (980-77)/2 = 451.
                        double listSize = outRect.right - outRect.left;
                        double spaceSize = listSize-thumbnailWidth;
                        // The selected thumbnail grows from square to 16:9, so this is the extra
                        // width it takes.
                        double animationSize = thumbnailWidth*16/9 -thumbnailWidth;
                        int margin = (int) ((spaceSize-animationSize)/2);
                        thumbnailDecoration.setEdgeMargin(margin);
                        // RecyclerView children are counted from the first laid-out cell, so
                        // subtracting that cell's tag turns an adapter position into a child
                        // index.
                        View contentView = thumbnailList.getChildAt(currentPosition - firstTag);
                        // How far the cell's left edge is from where a centred, unexpanded
                        // thumbnail would start; half the expansion is then allowed for so that
                        // the widened cell ends up centred.
                        double diff = contentView.getLeft()-spaceSize/2;
                        int scrollSize;
                        // Example: left 700 with spaceSize 980 gives diff 210, then 210-38.5 =
                        // 171.5, scrolled as 171 px; a diff of -100 becomes -61.5, cast to -61, a
                        // leftward scroll.
                        if(diff>=0){
                            diff = diff-animationSize/2;
                            scrollSize = (int)diff;
                        }else{
                            scrollSize = (int)(diff+animationSize/2);
                        }
                        // Runs 100 ms later on the application handler: the strip scrolls first,
                        // then the captured thumbnail animates.
                        MyApplication.getInstance().handler.postDelayed(() -> {
                            thumbnailList.scrollBy(scrollSize,0);
                            //缩放动画
                            if(zoomAnimation == null){
                                // Sizes come from the first thumbnail animated; later selections
                                // reuse this object and only change its target.
                                zoomAnimation = new ThumbExpandAnimation(imageView,imageView.getHeight()*16/9,imageView.getHeight());
                                zoomAnimation.setDuration(500);
                            }else{
                                zoomAnimation.setTarget(imageView);
                            }
                            imageView.startAnimation(zoomAnimation);
                        },100);

                    }else{
                        // Any other visible thumbnail whose layout width differs from its height
                        // gets its width set back to its height, undoing an earlier expansion.
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        int width = params.width;
                        int height = params.height;
                        if(width!=height){
                            params.width = height;
                            imageView.setLayoutParams(params);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the name from FileUtils.getFileName followed by a 1-based counter: position 2 of 5
     * paths gives "name(3/5)". position must be a valid index into imagePaths.
     */
    public final void updateTitle(int position){
        //更新title内容
        String filePath = imagePaths.get(position);
        String fileName = FileUtils.getFileName(filePath);
        String countTag = "("+(position+1)+"/"+imagePaths.size()+")";
        titleView.setText(fileName+countTag);
    }

    /**
     * Only selection matters here: it records the index and refreshes the title and thumbnails.
     * Scroll callbacks are ignored.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(final int newPosition) {
            currentPosition = newPosition;
            showPage(currentPosition);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Returns at once on an empty list. A page past the end is clamped to the last index for the
     * title, while thumbnail scrolling uses currentPosition.
     */
    public final void showPage(int page) {
        if(imagePaths.size() == 0){
            return;
        }
        if(page >= imagePaths.size()) {
            page = imagePaths.size()-1;
        }
        //更新标题
        updateTitle(page);
        if (thumbnailList != null) {
            // The strip is scrolled first so that centerThumbnail can find the selected cell among
            // the laid-out children, retrying until it appears.
            thumbnailList.smoothScrollToPosition(currentPosition);
            Logger.e(tag,"recycler scroll to position:"+currentPosition);
            centerThumbnail();
        }
    }

    /**
     * Dispatches by view id for the three bottom-bar buttons registered in initListeners; any
     * other id does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.file_delete_btn_lay){
            showDeleteDialog();
        }else if(id == R.id.file_share_btn_lay){
            share();
        }else if(id == R.id.file_filter_btn_lay){
            openFilterEditor();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_pager_layout);
        // Album module's local resource service, used here to delete files and to look up
        // thumbnail paths.
        localResService = ((AlbumService) DalterexSDK.getModule("module_album")).localResService;
        Bundle extras = getIntent().getExtras();
        String[] pathArr = extras.getStringArray("imgs_extr");
        currentPosition = extras.getInt("img_pos", 0);

        // Copied into a growable list because deletes remove entries from it.
        imagePaths = new ArrayList<String>(pathArr.length);
        for (int i = 0; i < pathArr.length; i++) {
            imagePaths.add(pathArr[i]);
        }
        displayMetrics = ScreenUtil.getDisplayMetrics((Context) ImagesPagerActivity.this);
        deletedPositions = new HashSet<Integer>();
        initViews();
        initListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycle all images
        if (pager != null) {
            pager.destroyDrawingCache();
            final int childCount = pager.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final Object tag = pager.getChildAt(i).getTag();
                if (tag != null && tag instanceof PhotoView) {
                    PhotoView photoView = ((PhotoView) tag);
                    if (photoView.getPhoto() != null
                            && !photoView.getPhoto().isRecycled()) {
                        photoView.getPhoto().recycle();
                    }
                    photoView.clear();
                }
            }
            pager.removeAllViews();
            pager = null;
        }
    }

    /**
     * Asks for confirmation, then deletes the file at currentPosition through localResService. On
     * success the path leaves the shared list and both adapters refresh. An emptied list closes
     * the activity. Otherwise the index is clamped: deleting the last of 4 paths, at index 3,
     * moves to index 2. A failed delete shows a toast and leaves the list unchanged.
     */
    public final void showDeleteDialog() {
        DefaultDialog dialog = DialogFactory.createDefaultDialog(this,getString(R.string.comm_confirm_delete),"needPermission_DLG");
        dialog.setSecondButtonText(getString(R.string.comm_btn_delete));
        dialog.setSecondButtonColor(R.color.color_front_warn);
        dialog.setSecondButtonListener(view -> {
            dialog.dismiss();
            // An index past the end shows the already-deleted toast instead of deleting anything.
            if(currentPosition<imagePaths.size()){
                if(localResService.deleteFile(imagePaths.get(currentPosition),1)){
                    showToast(R.string.comm_file_del_done);
                    //刷新页面
                    imagePaths.remove(currentPosition);
                    pagerAdapter.notifyDataSetChanged();
                    thumbnailAdapter.notifyDataSetChanged();
                    if(imagePaths.isEmpty()){
                        finish();
                        return;
                    }
                    if(currentPosition>=imagePaths.size()){
                        currentPosition = imagePaths.size()-1;
                    }
                    pager.setCurrentItem(currentPosition);
                    // The same index selected again fires no page event, so the title is set here.
                    showPage(currentPosition);
                }else{
                    showToast(R.string.comm_file_del_failed);
                }
            }else{
                showToast(R.string.album_con_deleted_file);
            }});
        dialog.showInActivity((BaseActivity) this);
    }

    public final void openFilterEditor() {
        // The current path goes to ImageEditActivity under "key_filter_image_path".
        String filePath = imagePaths.get(currentPosition);
        Intent newIntent = new Intent(ImagesPagerActivity.this, ImageEditActivity.class);
        newIntent.putExtra("key_filter_image_path", filePath);
        startActivity(newIntent);
    }

    /**
     * The dialog's content lambda, set in initViews, reads currentPosition when it runs, so it
     * shares the image on screen at that moment.
     */
    public final void share() {
        shareDialog.show();
    }

    public final void initListeners() {
        // Thumbnail taps jump the pager without animation; the page selection this causes then
        // updates the title and centres the strip.
        this.thumbnailClickListener = (parent, view, position, id) -> {
            this.pager.setCurrentItem(position, false);
        };
        this.findViewById(R.id.file_delete_btn_lay).setOnClickListener(this);
        this.findViewById(R.id.file_share_btn_lay).setOnClickListener(this);
        this.findViewById(R.id.file_filter_btn_lay).setOnClickListener(this);
    }

    /**
     * Attaches the pager and the thumbnail strip to the same imagePaths list. The decoration gets
     * half the screen width and the item count. setCurrentItem runs after the adapter is attached
     * so the pager opens on the requested image. The strip is hidden when there are fewer than two
     * images.
     */
    public final void initViews() {
        titleView = findViewById(R.id.tv_album_title);

        pager = (PhotoViewPager) this.findViewById(R.id.pager);
        pagerAdapter = new PagerImageAdapter();
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(pageChangeListener);

        thumbnailList = findViewById(R.id.image_hor_listview);
        thumbnailLayoutManager = new LinearLayoutManager(this);
        thumbnailLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        thumbnailList.setLayoutManager(thumbnailLayoutManager);
        thumbnailAdapter = new ThumbnailAdapter();
        thumbnailList.setAdapter(thumbnailAdapter);
        DisplayMetrics dm = ScreenUtil.getDisplayMetrics((Context) ImagesPagerActivity.this);
        thumbnailDecoration = new ThumbnailDecoration(dm.widthPixels/2,imagePaths.size());
        thumbnailList.addItemDecoration(thumbnailDecoration);

        pager.setCurrentItem(currentPosition);

        if(imagePaths.size()<2){
            thumbnailList.setVisibility(View.GONE);
        }

        shareDialog = DialogUtils.createShareDialog(this, ShareManager.SHARE_TYPE_IMG,
                () -> new ShareViewLayout.ShareContent(Uri.parse("file://" + imagePaths.get(currentPosition)),
                        ShareManager.SHARE_TYPE_IMG,
                        ""));

        // The title starts from the opened image, and later selections go through showPage.
        updateTitle(currentPosition);
        setupActionbar();
    }

    /**
     * Builds one PhotoView page per path, decoding its bitmap off the main thread, and stores the
     * PhotoView as the page view's tag so that destroyItem, onDestroy, setPrimaryItem and
     * hitTestEdge can reach it.
     */
    public class PagerImageAdapter extends PagerAdapter {
        public PagerImageAdapter() {
        }

        @Override
        public int getItemPosition(Object object) {
            // With POSITION_NONE, notifyDataSetChanged destroys and re-creates every page, so
            // pages after a deleted path are rebuilt with their new indices.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return imagePaths == null ? 0 : imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view1, Object view2) {
            return view1.equals(view2);
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            View v = LayoutInflater.from(getBaseContext()).inflate(
                    R.layout.image_listitem_pager, view, false);
            final PhotoView photoView = (PhotoView) v.findViewById(R.id.image);
            photoView.setMaxInitialScale(1.0f);
            photoView.setScalable(true);
            new BackgroundTask<Object, Bitmap>() {
                @Override
                public Bitmap doInBackground(Object param) {
                    Bitmap result = null;
                    try {
                        result = loadBitmap(position, 1,
                                imagePaths.get(position));
                    } catch (OutOfMemoryError oom) {
                        System.gc();
                    }

                    return result;
                }

                @Override
                public void onPostExecute(Bitmap result) {
                    // A missing file or failed decode gives null, leaving the page blank.
                    if (null != result) {
                        photoView.setPhoto(result);
                    }
                }
            }.execute();
            v.setTag(photoView);
            view.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final View view = (View) object;
            final Object tag = view.getTag();
            if (tag != null && tag instanceof PhotoView) {
                final PhotoView photoView = ((PhotoView) tag);
                if (photoView.getPhoto() != null
                        && !photoView.getPhoto().isRecycled()) {
                    photoView.getPhoto().recycle();
                }
                photoView.clear();
            }

            container.removeView(view);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            if (null != currentView && null != currentView.getTag() && currentView.getTag() instanceof PhotoView) {
                ((PhotoView)currentView.getTag()).resetTransform();
            }
            currentView = (View)object;
            // Index is checked first because the list may have shrunk after a delete.
            if(position < imagePaths.size()){
                if(deletedPositions.contains(position)){
                    ToastUtil.show(R.string.album_con_deleted_file);
                }
            }

        }
    }

    @Override
    public PhotoViewPager.TouchEdge hitTestEdge(float actionDownX, float actionDownY) {
        boolean left = false;
        boolean right = false;

        if (currentView != null) {
            left = ((PhotoView) currentView.getTag()).isLeftEdge(actionDownX,
                    actionDownY);
            right = ((PhotoView) currentView.getTag()).isRightEdge(actionDownX,
                    actionDownY);
        }

        if (left) {
            if (right) {
                return PhotoViewPager.TouchEdge.BOTH;
            }
            return PhotoViewPager.TouchEdge.LEFT;
        } else {
            if (right) {
                return PhotoViewPager.TouchEdge.RIGHT;
            }
            return PhotoViewPager.TouchEdge.NONE;
        }
    }

    /**
     * Passes the screen size divided by quality as the decode target. On OutOfMemoryError it
     * retries at half those bounds, so a 1080x1920 screen with quality 1 falls back to 540x960.
     * Returns null when the file does not exist or both attempts run out of memory.
     */
    public Bitmap loadBitmap(final int index, final int quality,
                             final String path) {
        final File f = new File(path);
        if (!f.exists()) {
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = BitmapUtils.decodeFile(path, displayMetrics.widthPixels
                    / quality, displayMetrics.heightPixels / quality,
                    false);
        } catch (OutOfMemoryError oom) {
            System.gc();
            try {
                bitmap = BitmapUtils.decodeFile(path, displayMetrics.widthPixels
                        / (2 * quality), displayMetrics.heightPixels
                        / (2 * quality), false);
            } catch (OutOfMemoryError oomGiveUp) {
            }
        }

        return bitmap;
    }

    /**
     * 底部缩略图适配器
     */
    public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder>{

        @NonNull
        @Override
        public ThumbnailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_recycle_item, parent, false);
            ThumbnailViewHolder thumbnailViewHolder = new ThumbnailViewHolder(view);
            return thumbnailViewHolder;
        }

        /**
         * Prefers the service's thumbnail path and falls back to the full image when it is empty.
         * The cell is tagged with its adapter position, which centerThumbnail reads to find the
         * visible range and the selected cell.
         */
        @Override
        public void onBindViewHolder(@NonNull ThumbnailViewHolder holder, int position) {
            String imagePath = localResService.getFileThumbnail(imagePaths.get(position), 1);
            //没有缩略图显示本地图
            if(StringUtils.isEmpty(imagePath)){
                imagePath = imagePaths.get(position);
            }
            DrawableTypeRequest<String> builder = Glide.with(getBaseContext())
                    .load(imagePath);
            //本地磁盘只加载处理过的图片
            builder.diskCacheStrategy(DiskCacheStrategy.RESULT);
            builder.into(holder.thumbnailImage);

            holder.itemView.setTag(Integer.valueOf(position));
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so a delete shrinks the strip once notifyDataSetChanged runs.
            return imagePaths.size();
        }

        public class ThumbnailViewHolder extends RecyclerView.ViewHolder{
            public ImageView thumbnailImage;
            public View itemView;
            public ThumbnailViewHolder(@NonNull View itemView1) {
                super(itemView1);
                this.itemView = itemView1;
                thumbnailImage = itemView1.findViewById(R.id.recycler_image);
                // Forwards taps with the holder's current adapter position; thumbnailClickListener
                // is assigned in initListeners and must be set before any tap.
                thumbnailImage.setOnClickListener(v -> {
                    thumbnailClickListener.onItemClick(null, itemView1, getAdapterPosition(),0);
                });
            }
        }
    }
}
