/*
 * Shows the connected camera's images in a swipeable pager, built on the local image pager it
 * extends, and lets the user download, delete, filter or share the image on screen. setupContent
 * copies the album module's pending remote file list and fills filePaths from the remote URLs.
 * Each page's PhotoView carries its position as a tag, and loadBitmapAsync uses that tag to decode
 * a bitmap off the main thread through decodeBitmap. When no local picture exists yet,
 * decodeBitmap requests a big thumbnail, and the EventBus message that follows reloads the current
 * page. updateTitle keeps currentImage in step with currentIndex, and currentImage drives the
 * bottom menu.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.device.cam.DeviceFeatures;
import app.device.capability.DeviceRules;
import app.bootstrap.util.BitmapUtils;
import app.bootstrap.util.DelayUtil;
import app.util.StringUtils;
import app.ui.util.DialogFactory;
import lib.common.app.ui.helper.ShareHelper;
import org.greenrobot.eventbus.EventBus;
import lib.common.app.ui.task.DeleteFileTask;
import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;
import lib.common.base.util.toast.ToastUtil;
import lib.base.util.Logger;
import app.task.async.BackgroundTask;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.album.service.download.DownloadHandler;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.ui.widget.player.PlayerControllerGestureLayout;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class RemoteImagePagerActivity extends LocalImagePagerActivity {

    /**
     * Private copy of the album module's tmpDownFileList made in setupContent; its indices match
     * pager positions and filePaths.
     */
    public List<RemoteFile> remoteFiles = new ArrayList<>();
    public AlbumService albumService2;
    public CameraService cameraService;

    /**
     * Image on screen, reassigned from currentIndex in updateTitle and read by the download,
     * filter, share and thumbnail callbacks.
     */
    public RemoteImage currentImage;
    /**
     * Spinner, looked up lazily in updateBottomMenu; it shows while neither a big thumbnail nor
     * the full file is on the device.
     */
    public View progressView;

    @Override
    public void setupContent() {
        EventBus.getDefault().register(this);
        // The start position comes from the "img_pos" extra, default 0, and lastIndex starts at
        // the same value.
        lastIndex = currentIndex = getIntent().getExtras().getInt("img_pos", 0);
        albumService2 = DalterexSDK.getModule(AlbumService.class);
        // addAll copies the entries into this activity's own list, so clearing tmpDownFileList
        // later, as the failed-download branch does, leaves the pager's list intact.
        remoteFiles.addAll(albumService2.remoteResService.tmpDownFileList);
        cameraService = DalterexSDK.getModule(CameraService.class);
        // The cast requires the entry at the start position to be a RemoteImage.
        currentImage = (RemoteImage) remoteFiles.get(currentIndex);
        filePaths = new ArrayList<>(remoteFiles.size());
        for (RemoteFile file : remoteFiles) {
            filePaths.add(file.remoteUrl);
        }
    }

    /**
     * Returns at once when nothing is on screen or the file is already local; otherwise fetches
     * the full image behind a waiting dialog, then either refreshes the page or opens the download
     * screen.
     */
    public void downloadCurrentImage() {
        if (currentImage == null || currentImage.isDownloaded()) {
            return;
        }

        // Captured so the task works on the image that was current at the tap, even if the user
        // swipes before it finishes.
        final RemoteImage image = currentImage;
        final WaitingDialog dlg = WaitingDialog.showWaiting(this, getString(R.string.comm_wait_simple), true);
        dlg.showWithTimeout(this, 6);
        new BackgroundTask<Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object param) {
                try {
                    DownloadHandler downloadHandler = new DownloadHandler(cameraService);
                    if (!DeviceFeatures.isMotocamOther(cameraService.curConnectedDevice)) {
                        // pause the background download queue while this image is fetched
                        RemoteResService downloadService = ((AlbumService) DalterexSDK.getModule("module_album")).remoteResService;
                        downloadService.downloadKeeper.pauseAndWait();
                        // Once pauseAndWait returns, the finally block resumes the queue even if
                        // the fetch throws, so the queue does not stay paused.
                        try {
                            DelayUtil.sleep(200L);
                            downloadHandler.downLoadFile(image);
                            DelayUtil.sleep(200L);
                        } finally {
                            downloadService.downloadKeeper.resume();
                        }
                    } else {
                        // On this device kind the file is fetched directly, without pausing the
                        // download queue.
                        downloadHandler.downLoadFile(image);
                    }
                } catch (Exception e) {
                    // Errors are only logged; success is judged below by whether the image now
                    // counts as downloaded, not by whether an exception occurred.
                    Logger.error(tag, e);
                }
                return image.isDownloaded();
            }

            @Override
            public void onPostExecute(Boolean isOk) {
                // Once the activity is destroyed, all UI work is skipped, dismissing the dialog
                // included.
                if (!isDestroyed()) {
                    if (isOk) {
                        applyIntSetting(R.string.dialog_save_to_local_album_des);
                        updateBottomMenu(currentImage);
                        // Reloads the page, which decodeBitmap now serves from the local file
                        // because the image counts as downloaded.
                        loadBitmapAsync((PhotoView) currentPhotoView.getTag());
                        thumbAdapter.notifyDataSetChanged();
                    } else {
                        Intent intent = new Intent(RemoteImagePagerActivity.this, FileDownloadActivity.class);
                        Bundle data = new Bundle();
                        // Replaces the shared pending list with just this image before the
                        // download screen is started.
                        albumService2.remoteResService.tmpDownFileList.clear();
                        albumService2.remoteResService.tmpDownFileList.add(image);
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                    dlg.dismiss();
                }
            }
        }.execute();
    }

    /**
     * Finishes when no entries remain; otherwise it clamps currentIndex to the last entry, e.g. 4
     * entries left with currentIndex 4 gives 3, then rebuilds the pages and jumps there.
     */
    public void onFileDeleted() {
        applyIntSetting(R.string.comm_file_del_done);
        if (remoteFiles.size() <= 0) {
            finish();
        } else {
            if (currentIndex >= remoteFiles.size()) {
                currentIndex = remoteFiles.size() - 1;
            }
            // Because getItemPosition returns POSITION_NONE, this drops every live page and
            // rebuilds it instead of keeping stale ones.
            pagerAdapter.notifyDataSetChanged();
            thumbAdapter.notifyDataSetChanged();
            pager.setCurrentItem(currentIndex);
            updateTitle(currentIndex);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The superclass handles the click first; only the download button is added here.
        if (v.getId() == R.id.file_download_btn_lay) {
            downloadCurrentImage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the parent's creation code already reads this value.
        albumType = 1;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(this);
        // pager is set to null at the end of this method; the guard keeps a null pager from being
        // touched.
        if (pager == null) return;
        pager.destroyDrawingCache();
        int childCount = pager.getChildCount();
        for(int i=0; i < childCount; i++) {
           // Each page view's tag is its PhotoView (set in instantiateItem); the bitmaps of pages
           // still attached are recycled and the views released.
           Object tag = pager.getChildAt(i).getTag();
           if(tag != null && tag instanceof PhotoView) {
               PhotoView photoView = ((PhotoView) tag);
               if (photoView.getPhoto() != null && !photoView.getPhoto().isRecycled()) {
                   photoView.getPhoto().recycle();
               }
               photoView.release();
           }
        }
        pager.removeAllViews();
        pager = null;
    }

    @Override
    public void onPageChanged(int currentIndex) {
    }

    /**
     * MAIN thread mode lets the handler touch the adapter and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AlbumEBusMsg albumEBusMsg) {
        if(albumEBusMsg.msgId == AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH) {
            final Object img = albumEBusMsg.param;
            // currentPhotoView stays null until the adapter has made a page primary, so messages
            // arriving before then are ignored.
            if(img != null && img instanceof RemoteImage && currentPhotoView != null)  {
                RemoteFile thumbImg = (RemoteImage)img;
                Logger.debug(tag, "img thumb msg come:" + thumbImg.remoteUrl);
                thumbAdapter.notifyDataSetChanged();
                // Matches by remote URL because the message carries its own object; only the image
                // on screen is reloaded and its spinner updated.
                if(currentImage.remoteUrl.equals(thumbImg.remoteUrl)){
                    loadBitmapAsync((PhotoView) currentPhotoView.getTag());
                    progressView.setVisibility(currentImage.isSomeThumbnailBigExists() ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // the screen's setup registers it already, and EventBus throws on a second registration
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDeleteClick() {
        // The delete button's listener dismisses the dialog and checks currentIndex against
        // filePaths before starting the delete task.
        final DefaultDialog dialog = DialogFactory.create(this, getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
        dialog.setSecondButtonText(getString(R.string.comm_btn_delete));
        dialog.setSecondButtonColor(R.color.color_front_warn);

        dialog.setSecondButtonListener(v -> {
            dialog.dismiss();

            // An index outside filePaths shows the deleted-file message instead of deleting
            // anything.
            if (currentIndex >= filePaths.size() || currentIndex < 0) {
                applyIntSetting(R.string.album_con_deleted_file);
            } else {
                progressView.setVisibility(View.VISIBLE);
                // The spinner is shown before DeleteFileTask runs with this activity.
                new DeleteFileTask(this).execute();
            }
        });

        dialog.showInActivity(this);
    }

    @Override
    public void onFilterClick() {
        // Filter and share both read the local file, which exists only after download;
        // updateBottomMenu hides these buttons until then.
        String localUrl = currentImage.localFile.getLocalUrl();
        Intent i = new Intent(RemoteImagePagerActivity.this, ImageEditActivity.class);
        i.putExtra("key_filter_image_path", localUrl);
        startActivity(i);
    }

    @Override
    public void onShareClick() {
        ShareHelper.getInstance().shareImage(this, currentImage.localFile.getLocalUrl(), ShareHelper.SHARE_TYPE_IMG);
    }

    @Override
    public PagerAdapter createPagerAdapter() {
        return new PhotoPagerAdapter();
    }

    @Override
    public void initViews() {
        super.initViews();
        // The device rules decide whether the delete controls stay visible.
        if(!DeviceRules.canDeleteFiles(cameraService.curConnectedDevice)){
            deleteLay.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.GONE);
        }
        downloadLay.setOnClickListener(this);
    }

    @Override
    public String getThumbnailPath(int position) {
        // A position past the end falls back to entry 0 rather than throwing, e.g. position 7 with
        // 5 files reads entry 0.
        int index = position >= remoteFiles.size() ? 0 : position;
        RemoteFile file = remoteFiles.get(index);
        String thumbnailLocalPath = file.getThumbnailLocalPath();
        File thumbFile = new File(thumbnailLocalPath);
        // If the cached thumbnail is missing but the full file is local, it uses the local file's
        // thumbnail; otherwise it returns the cache path even when that file is absent.
        if(!thumbFile.exists() && file.isDownloaded()){
           return file.localFile.getThumbnailPath();
        }
        return file.getThumbnailLocalPath();
    }

    @Override
    public boolean isDownloading(int currentIndex) {
        return remoteFiles.get(currentIndex).isDownloaded();
    }

    @Override
    public void updateTitle(int position) {
        super.updateTitle(position);
        // Reads the field currentIndex rather than the position argument.
        currentImage = (RemoteImage) remoteFiles.get(currentIndex);
        updateBottomMenu(currentImage);
    }

    /**
     * decodeBitmap posts this from a background thread so the spinner changes on the UI thread; it
     * does nothing after destruction.
     */
    public Runnable thumbnailCheckTask = new Runnable() {
        @Override
        public void run() {
            if(!isDestroyed()) {
                progressView.setVisibility(currentImage.isSomeThumbnailBigExists() ? View.GONE : View.VISIBLE);
            }
        }
    };

    /**
     * A null image is ignored; a downloaded image gets filter and share but no download button,
     * and an image not yet downloaded gets the reverse.
     */
    public void updateBottomMenu(RemoteImage currentImg) {
        if(null == currentImg) return;
        if(progressView == null){
            progressView = findViewById(R.id.wait_progress);
        }
        boolean isDownloaded = currentImg.isDownloaded();
        progressView.setVisibility((currentImg.isSomeThumbnailBigExists() || isDownloaded) ?
                View.GONE : View.VISIBLE);
        Logger.debug(tag, "updateBottomMenu img:" + currentImg.remoteUrl);
        filterLay.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        shareLay.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        downloadLay.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
    }

    public final void loadBitmapAsync(final PhotoView photoView) {
        // The tag is the Integer position set in instantiateItem, unboxed to index remoteFiles.
        int index = (int) photoView.getTag();
        final RemoteImage image = (RemoteImage)remoteFiles.get(index);

        new BackgroundTask<Object, Bitmap>() {
            @Override
            public Bitmap doInBackground(Object param) {
                try {
                    // Divider 1 decodes at full screen size.
                    return decodeBitmap(1, image, photoView);
                } catch (OutOfMemoryError e) {
                    System.gc();
                }
                return null;
            }

            @Override
            public void onPostExecute(Bitmap bitmap) {
                if(bitmap != null) {
                    photoView.setPhoto(bitmap);
                }
            }
        }.execute();
    }

    public Bitmap decodeBitmap(int windowDivider, RemoteImage image, PhotoView photoView) {
        Bitmap bitmap = null;
        String imagePath = null;
        // Source order: the downloaded file first, then the small thumbnail; if neither exists,
        // imagePath stays null.
        if (image.isDownloaded()) {
            imagePath = image.localFile.getLocalUrl();
        } else if (image.isThumbnailExists()) {
            imagePath = image.getThumbnailLocalPath();
        } else {
            if (image.isThumbnailExists()) {
                imagePath = image.getThumbnailLocalPath();
            }
            int devType = cameraService.curConnectedDevice.devType;
            // For these device types it marks the image as needing a big thumbnail, posts the
            // spinner check and queues a priority thumbnail download; the thumbnail message later
            // triggers the reload.
            if (devType == 2 || devType == 1 || devType == 6 || devType == 9 || devType == 10 || devType == 3) {
                image.isNeedDownBigThumb = true;
                postOnUiThread(thumbnailCheckTask);
                albumService2.remoteResService.downloadThumbnailsPrior(image);

            }
        }
        // Skips decoding when the path equals what this view already shows, so repeated loads of
        // the same page return null and keep the current photo.
        if(!StringUtils.isEmpty(imagePath) && !imagePath.equals(photoView.loadedUrl)) {
            try {
                // Bounds are the screen size divided by windowDivider, e.g. a 1080x1920 screen
                // with divider 1 asks for 1080x1920.
                bitmap = BitmapUtils.loadBitmap(imagePath, displayMetrics.widthPixels / windowDivider,
                        displayMetrics.heightPixels / windowDivider, false);
            } catch (OutOfMemoryError e) {
                System.gc();
                try {
                    // The retry halves the bounds again: 540x960 for that screen at divider 1.
                    bitmap = BitmapUtils.loadBitmap(imagePath, displayMetrics.widthPixels / (windowDivider*2),
                            displayMetrics.heightPixels / (windowDivider*2), false);
                } catch (OutOfMemoryError e1) {
                    // still out of memory at half size, leave the photo empty
                }
            }
            if(bitmap != null) {
                // The path is recorded only after a successful decode, so a failed decode is tried
                // again on the next load.
                photoView.loadedUrl = imagePath;
            }
        }
        return bitmap;
    }

    public class PhotoPagerAdapter extends PagerAdapter
            implements PlayerControllerGestureLayout.OnGestureScaleListener {

        /**
         * Starts at -1 so the first setPrimaryItem call always runs.
         */
        public int primaryPosition = -1;

        @Override
        public int getCount() {
            return remoteFiles == null ? 0 : remoteFiles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and recreate every page on
            // notifyDataSetChanged, so it picks up the changed list after a delete.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Recycles the page's bitmap if it has one, releases its PhotoView and detaches the
            // page from the container.
            View view = (View) object;
            Object tag = view.getTag();
            if(tag != null && tag instanceof PhotoView){
                PhotoView photoView = ((PhotoView) tag);
                if(photoView.getPhoto() != null && !photoView.getPhoto().isRecycled()){
                    photoView.getPhoto().recycle();
                    photoView.setOnScaleListener(null);
                }
                photoView.release();
            }
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Logger.debug(tag, "instantiateItem:" + position);
            View view = LayoutInflater.from(getBaseContext()).inflate(R.layout.image_listitem_pager, container, false);

            PhotoView photoView = view.findViewById(R.id.image);
            photoView.setOnScaleListener(this);
            photoView.setMaxInitialScale(1f);
            photoView.setDefaultFit(true);
            // Position as the tag lets loadBitmapAsync find the image; the outer view is tagged
            // with the PhotoView so the adapter and onDestroy can reach it.
            photoView.setTag(position);
            loadBitmapAsync(photoView);

            view.setTag(photoView);
            container.addView(view, 0);
            return view;
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // ViewPager calls this repeatedly for the same page; a repeat position returns early.
            if (primaryPosition == position) {
                return;
            }
            primaryPosition = position;
            // The zoom on the previously shown page is reset before switching to the new one.
            if (currentPhotoView != null && currentPhotoView.getTag() != null
                    && currentPhotoView.getTag() instanceof PhotoView) {
                ((PhotoView) currentPhotoView.getTag()).resetScale();
            }
            // Switching to a different page turns swiping back on, since onGestureScale may have
            // turned it off while zoomed.
            if (currentPhotoView != object) {
                pager.setScrollEnable(true);
            }
            currentPhotoView = ((View) object);
            loadBitmapAsync((PhotoView) currentPhotoView.getTag());

            // If this position is among selectedPositions, a deleted-file toast is shown.
            if (position < remoteFiles.size() && selectedPositions.contains(position)) {
                ToastUtil.show(R.string.album_con_deleted_file);
            }

        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            // The adapter saves no state, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void onGestureScale(ScaleGestureDetector detector, int state, float scale, boolean released) {
            // Swiping is allowed only at scale 1.0 or once the gesture is released, e.g. a pinch
            // to 2.0 blocks swiping until the fingers lift.
            pager.setScrollEnable((scale == 1.0F) || released);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

    }

}
