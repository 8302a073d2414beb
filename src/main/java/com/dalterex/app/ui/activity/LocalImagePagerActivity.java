/*
 * Shows a swipeable full-screen viewer over local image files, whose paths come either from the
 * album service's database list or from a string array passed in the intent. setupContent fills
 * the inherited filePaths list and starting index, which ImagePagerAdapter then reads: it inflates
 * one PhotoView per page and decodes that page's bitmap on a background task at screen size.
 * Delete, filter and share all act on the path at currentIndex. Deleting a file or getting back an
 * edited copy changes filePaths, then refreshes both the page adapter and the thumbnail adapter.
 * Bitmaps are recycled when a page is destroyed, and again for every remaining page when the
 * activity is destroyed.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.bootstrap.util.BitmapUtils;
import app.util.FileUtils;
import app.ui.util.DialogFactory;
import lib.common.app.ui.helper.ShareHelper;
import app.ui.dialog.DefaultDialog;
import lib.common.base.util.toast.ToastUtil;
import lib.common.core.base.util.ByteUtils;
import app.util.StringUtils;
import app.task.async.BackgroundTask;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.AbsFilePagerActivity;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.ui.widget.photoviewer.PhotoViewPager;
import com.dalterex.app.ui.widget.player.PlayerControllerGestureLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalImagePagerActivity extends AbsFilePagerActivity {

    /**
     * Request code for the edit screen; when its result carries a saved path, that path is
     * inserted at the front of the list.
     */
    public static final int KEY_FILTER_REQUEST = 1022;

    @Override
    public void setupContent() {
        final Bundle args = getIntent().getExtras();
        // A "from" value of 1 selects every image in the database; any other value, including an
        // absent extra, which getInt reads as 0, takes the "imgs_extr" string array instead.
        final int flag = args.getInt("from");
        if (flag == 1) {
            List<VImage> imgs = DalterexSDK.getModule(AlbumService.class).localResService.getDbAllImages();
            this.filePaths = new ArrayList<>(imgs.size());
            // The start index defaults to 0, and lastIndex starts equal to it on both branches.
            this.currentIndex = args.getInt("img_pos", 0);
            this.lastIndex = currentIndex;
            for (VImage img : imgs) {
                // Only each image's local URL is kept, in the order the database returns, so
                // img_pos must index that order.
                this.filePaths.add(img.getLocalUrl());
            }
        } else {
            final String[] images = args.getStringArray("imgs_extr");
            this.currentIndex = args.getInt("img_pos", 0);
            this.lastIndex = currentIndex;
            this.filePaths = new ArrayList<>(images.length);
            for (int index = 0; index < images.length; index++) {
                // Paths are copied in array order, so img_pos indexes the array as passed.
                this.filePaths.add(images[index]);
            }
        }
    }

    /**
     * Portrait shows the control menu, clears the action bar background and uses dark title and
     * back icons; landscape hides the menu and switches to white on a rounded gray background.
     */
    public final void refreshActionBarStyle() {
        if (isPortrait()) {
            this.portraitCtrlMenu.setVisibility(View.VISIBLE);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(0);
            this.titleText.setTextColor(getColor(R.color.color_2b2f33));
            this.backBtn.setImageResource(R.drawable.common_nav_back_black);
        } else {
            this.portraitCtrlMenu.setVisibility(View.GONE);
            this.titleText.setTextColor(getColor(R.color.white_full));
            this.backBtn.setImageResource(R.drawable.common_nav_back_white);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(R.drawable.round_gray_preview_action);
        }
        // Because getItemPosition always returns POSITION_NONE, this rebuilds every page for the
        // new orientation rather than just redrawing.
        this.pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The view argument is unused, so onBackPressed can call this with null.
     */
    public void onActionOrientation(View view) {
        if (isLandscape()) {
            restoreOrientationPortrait();
        } else {
            restoreOrientationLandscape();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The new path goes to index 0. The thumbnail decoration count is updated before both
        // adapters are notified, so the strip matches the longer list. The pager then jumps to
        // page 0, which is the edited image.
        if (requestCode == KEY_FILTER_REQUEST && data != null) {
            String path = data.getStringExtra("key_save_image_path");
            filePaths.add(0, path);
            thumbDecoration.setItemCount(this.filePaths.size());
            pagerAdapter.notifyDataSetChanged();
            thumbAdapter.notifyDataSetChanged();
            //刷新图片
            currentIndex = 0;
            pager.setCurrentItem(0);
        } else if (requestCode == 13666) {
            deleteImage(resultCode != 0, true);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back first returns to portrait instead of leaving the screen.
        if (isLandscape()) {
            onActionOrientation(null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The status bar style flag is true only when the status_bar_black string is non-empty and
        // the screen is in portrait.
        setStatusBarStyle(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)) && isPortrait());
        refreshActionBarStyle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each child's tag holds the PhotoView set in instantiateItem; its bitmap is recycled
        // unless that has already happened, and its resources are released before the views are
        // removed and the pager dropped.
        if (pager != null) {
            pager.destroyDrawingCache();
            int count = pager.getChildCount();
            for (int index = 0; index < count; index++) {
                View view = pager.getChildAt(index);
                Object obj = view.getTag();
                if (obj != null && obj instanceof PhotoView) {
                    PhotoView photoView = (PhotoView) obj;
                    if (photoView.getPhoto() != null && !photoView.getPhoto().isRecycled()) {
                        photoView.getPhoto().recycle();
                    }
                    photoView.releaseResources();
                }
            }
            pager.removeAllViews();
            pager = null;
        }
    }

    @Override
    public void onDeleteClick() {
        // An index outside the list, such as after every page was removed, only shows the
        // "deleted" message.
        if (currentIndex >= filePaths.size() || currentIndex < 0) {
            applyIntSetting(R.string.album_con_deleted_file);
            return;
        }
        boolean isPermission = false;
        // When the platform needs delete permission, the request may start with code 13666. Only
        // if it returns false is the confirm dialog shown; otherwise deletion waits for
        // onActivityResult.
        if (ByteUtils.needsDeletePermission()) {
            isPermission = FileUtils.requestDeletePermission(this, 13666,
                    filePaths.get(currentIndex), 1);
        }
        if (!isPermission) {
            final DefaultDialog confirmDlg = DialogFactory.createConfirmDialog(this,
                    getString(R.string.comm_confirm_delete),
                    "needPermission_DLG");
            confirmDlg.setSecondButtonText(getString(R.string.comm_btn_delete));
            confirmDlg.setSecondButtonColor(R.color.color_front_warn);
            confirmDlg.setSecondButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDlg.dismiss();
                    // The confirm path passes isPermission false, so deleteImage always attempts
                    // the delete.
                    deleteImage(true, false);
                }
            });
            confirmDlg.showInActivity(this);
        }
    }

    @Override
    public void onFilterClick() {
        final String currPath = filePaths.get(currentIndex);
        Intent intent = new Intent(this, ImageEditActivity.class);
        intent.putExtra("key_filter_image_path", currPath);
        // The result comes back through onActivityResult under KEY_FILTER_REQUEST.
        startActivityForResult(intent, KEY_FILTER_REQUEST);
    }

    @Override
    public void onPageChanged(int position) {

    }

    @Override
    public void onShareClick() {
        ShareHelper.getInstance().share(this,
                filePaths.get(currentIndex),
                ShareHelper.SHARE_TYPE_IMG);
    }

    @Override
    public PagerAdapter createPagerAdapter() {
        return new ImagePagerAdapter();
    }

    /**
     * Deletes when called from the confirm dialog (isPermission false) or from an accepted
     * permission result. On success the index is clamped: with three images, deleting index 2
     * leaves size 2, so currentIndex becomes 1. Deleting the last image finishes the activity, and
     * a failed delete only shows a message.
     */
    public final void deleteImage(boolean doInInnerThread, boolean isPermission) {
        if (!isPermission || (isPermission && doInInnerThread)) {
            if (localResService.deleteFile(filePaths.get(currentIndex), 1)) {
                applyIntSetting(R.string.comm_file_del_done);
                //刷新
                filePaths.remove(currentIndex);
                thumbDecoration.setItemCount(filePaths.size());
                pagerAdapter.notifyDataSetChanged();
                thumbAdapter.notifyDataSetChanged();
                if (!filePaths.isEmpty()) {
                    if (currentIndex >= filePaths.size()) {
                        currentIndex = filePaths.size() - 1;
                    }
                    pager.setCurrentItem(currentIndex);
                } else {
                    finish();
                }
            } else {
                applyIntSetting(R.string.comm_file_del_failed);
            }
        }
    }

    /**
     * Each page view carries its PhotoView as a tag, which destroyItem and onDestroy rely on; as
     * the PhotoView's scale listener the adapter also controls whether the pager may swipe.
     */
    public class ImagePagerAdapter extends PagerAdapter implements PlayerControllerGestureLayout.OnGestureScaleListener {

        public int currentPosition = -1;

        @Override
        public void onGestureScale(ScaleGestureDetector detector, int step, float scale, boolean isZoom) {
            // Paging is allowed when the photo is at scale 1 or isZoom is true, and blocked
            // otherwise, so a zoomed photo can be panned without turning the page.
            pager.setScrollEnable(scale == 1 || isZoom);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            Object obj = view.getTag();
            if (obj != null && obj instanceof PhotoView) {
                PhotoView photoView = (PhotoView) obj;
                // The scale listener is cleared only when a live bitmap was recycled here.
                if (photoView.getPhoto() != null && !photoView.getPhoto().isRecycled()) {
                    photoView.getPhoto().recycle();
                    photoView.setOnScaleListener(null);
                }
                photoView.releaseResources();
            }
            container.removeView(view);
        }

        @Override
        public void finishUpdate(View view) {

        }

        @Override
        public int getCount() {
            return filePaths == null
                    ? 0
                    : filePaths.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
            // notifyDataSetChanged, which is what lets inserts and deletes shift the pages.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(getBaseContext())
                    .inflate(R.layout.image_listitem_pager, container, false);

            final PhotoView photoView = (PhotoView) view.findViewById(R.id.image);
            photoView.setOnScaleListener(this);
            photoView.setMaxInitialScale(1f);

            photoView.setParentScrollable(true);//父类可以滑动

            // Decoding runs off the main thread; the page shows nothing until onPostExecute gets a
            // non-null bitmap.
            BackgroundTask<Object, Bitmap> task = new BackgroundTask<Object, Bitmap>() {

                @Override
                public Bitmap doInBackground(Object arg) {
                    Bitmap bmp = null;
                    try {
                        bmp = decodeImage(position, 1,
                                filePaths.get(position),
                                photoView);
                    } catch (OutOfMemoryError e) {
                        System.gc();
                    }
                    return bmp;
                }

                @Override
                public void onPostExecute(Bitmap result) {
                    if (result != null) {
                        photoView.displayPhoto(result);
                    }
                }

            };
            task.execute();

            view.setTag(photoView);

            // Insertion at index 0 matches the view order ViewPager expects from its default
            // adapter pattern; the returned key is the view itself, which isViewFromObject
            // compares with equals.
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            // No page state is saved, and restoreState ignores whatever it is given.
            return null;
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // ViewPager calls this repeatedly for the same page, so repeated calls stop here. On a
            // real change the previous page's zoom is reset and paging is re-enabled before
            // currentPhotoView moves to the new page.
            if (currentPosition == position && currentPhotoView == object) {
                return;
            }
            currentPosition = position;

            if (currentPhotoView != null) {
                Object primaryItemTag = currentPhotoView.getTag();
                if (primaryItemTag != null
                        && currentPhotoView.getTag() instanceof PhotoView) {

                    PhotoView prevImg = (PhotoView) currentPhotoView.getTag();
                    prevImg.resetZoom();
                }
            }
            if (currentPhotoView != object) {
                pager.setScrollEnable(true);
            }
            currentPhotoView = (View) object;

            if (position < filePaths.size()) {
                // A position present in selectedPositions shows the "deleted file" message when
                // its page becomes primary.
                if (selectedPositions.contains(position)) {
                    ToastUtil.show(R.string.album_con_deleted_file);
                }
            }
        }

        @Override
        public void startUpdate(View view) {
        }

    }

    /**
     * Decodes at screen size divided by scale and returns null for a missing file, or when this
     * PhotoView already shows the path. On OutOfMemoryError it retries at half that target, e.g.
     * 1080x1920 at scale 1 becomes 540x960. currentPath is set only when a bitmap is produced.
     */
    public Bitmap decodeImage(int position, int scale, String path, PhotoView photoView) {
        File file = new File(path);

        if (!file.exists()) {
            return null;
        }

        Bitmap bmp = null;
        try {
            if (!StringUtils.isEmpty(path) && !path.equals(photoView.currentPath)) {
                bmp = BitmapUtils.decodeSampledBitmap(path,
                        displayMetrics.widthPixels / scale,
                        displayMetrics.heightPixels / scale, false);

                if (bmp != null) {
                    photoView.currentPath = path;
                }

            }
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                bmp = BitmapUtils.decodeSampledBitmap(path,
                        displayMetrics.widthPixels / (scale * 2),
                        displayMetrics.heightPixels / (scale * 2), false);
            } catch (OutOfMemoryError e1) {
            }
            if (bmp != null) {
                photoView.currentPath = path;
            }
        }
        return bmp;
    }

}
