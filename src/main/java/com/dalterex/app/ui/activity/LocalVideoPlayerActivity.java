/*
 * Pages through a list of local video files, plays the page in view, and offers delete, share,
 * edit, snapshot and MJPEG-to-MP4 conversion for it. setupContent fills two parallel lists, videos
 * and filePaths, whose indexes must stay in step. The adapter inflates one player page per path,
 * and setPrimaryItem records the page in view as currentPhotoView. Playback starts in playAt,
 * which posts a delayed runnable that lays out the page, picks the decode mode and attaches the
 * map and data overlay. Deletions, filter results and vanished files edit both lists before the
 * adapter rebuilds its pages.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import common.kit.app.core.codec.convert.Mp4Converter;
import app.device.cam.DeviceFeatures;
import app.device.capability.DeviceRules;
import app.media.file.MediaFileHelper;
import common.kit.app.core.util.DeleteHelper;
import common.kit.app.core.util.TimeFormat;
import app.ui.util.DialogFactory;
import common.kit.app.ui.util.ShareManager;
import app.util.ScreenUtil;
import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;
import player.base.PlayerState;
import app.util.FileUtils;
import lib.base.util.Logger;
import app.util.StringUtils;
import app.kit.base.common.util.ThreadUtil;
import common.kit.base.shared.util.VideoResponse;
import app.task.async.BackgroundTask;
import lib.core.app.module.osd.tpl.TplManager;
import app.ai.cardet.CarDetVideoParser;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.AbsFilePagerActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.fw.gpstpl.DadaTplViewLayout;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlayViewLayout;
import com.dalterex.app.ui.widget.player.PlayerControllerGestureLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;
import com.dalterex.app.ui.widget.sport.views.VerticalMapView;
import com.dalterex.libs.video.VideoLib;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

public class LocalVideoPlayerActivity extends AbsFilePagerActivity {

    /**
     * Message id the conversion's progress thread sends to the handler; handleOtherMessage turns
     * its arg1 percentage into the waiting dialog's text.
     */
    public static final int TO_MP4_PROGRESS = 10001;

    /**
     * Request code used when the filter click starts VideoEditActivity.
     */
    public static final int KEY_FILTER_VIDEO_REQUEST = 1023;

    /**
     * Same order and length as filePaths: entry i of each describes the same file, so every insert
     * or removal must touch both lists at the same index.
     */
    public List<VVideo> videos;
    /**
     * Names snapshot files by the current time to the second plus the zone offset;
     * createSnapshotPath appends "_snap.jpg".
     */
    public final SimpleDateFormat snapshotNameFormat = new SimpleDateFormat("yyyy-MMdd-HHmmssZ", Locale.getDefault());
    /**
     * Set while a snapshot is being saved so repeated taps start no second save; every exit path
     * of takeSnapshot clears it.
     */
    public boolean isSnapshotting = false;
    /**
     * Set once in onCreate; new pages start in mode 3 when it is true and mode 4 otherwise, and
     * updatePlayerMode compares each file's needs against it.
     */
    public boolean useHwDecode = false;
    public VerticalMapView mapView;
    public boolean showToMp4Button = false;

    /**
     * Controller callbacks: visibility changes drive the title bar and menus only in landscape,
     * and an OSD show restarts playback of the current page with no delay.
     */
    public SimplePlayerControllerLayout.OsdListener osdShowListener = new SimplePlayerControllerLayout.OsdListener() {

        @Override
        public void onOsdVisibilityChanged(boolean isVisible) {
            if (isLandscape()) {
                boolean show = isVisible;
                updateControllerVisibility(show, true);
            }

        }

        @Override
        public void onOsdShow() {
            playAt(currentIndex, -1, 0);
        }

    };
    /**
     * When false, updateControllerVisibility leaves the delete button alone.
     */
    public boolean showBottomBar = true;
    /**
     * The last runnable posted by playAt; it is kept so a newer playAt can cancel a request that
     * has not yet run.
     */
    public Runnable seekRunnable;
    /**
     * Path passed to the most recent playAt; the posted runnable, updatePlayerLayout and
     * analyseCars read it to know which video is current.
     */
    public String currentFilePath;

    /**
     * instantiateItemView reads this to decide whether each page's controller shows its speed
     * text.
     */
    public boolean isOsdEnabled() {
        return true;
    }

    /**
     * When this returns false, instantiateItemView hides the progress views of each new
     * controller.
     */
    public boolean isControllerVisible() {
        return true;
    }

    @Override
    public void setupContent() {
        // The "from" extra selects the list source: 1 takes normal videos from the database, 2 all
        // warning videos, 4 the PIP file list, and any other value the serialized "filelist"
        // extra.
        Bundle bundle = getIntent().getExtras();

        int from = bundle.getInt("from", 0);
        if(from == 1) {
            videos = DalterexSDK.getModule(AlbumService.class).localResService.getDbNormalVideos();
        } else if(from == 2) {
            videos = DalterexSDK.getModule(AlbumService.class).localResService.getDbAllWarn();
        } else if(from == 4) {
            videos = DalterexSDK.getModule(AlbumService.class).localResService.pipVideoFiles;
        } else {
            videos = (List<VVideo>) bundle.getSerializable("filelist");
        }
        // Both indexes start at "img_pos", defaulting to the first file.
        currentIndex = lastIndex = bundle.getInt("img_pos", 0);

        // Builds filePaths in the same order as videos, so an index into one addresses the same
        // file in the other.
        filePaths = new ArrayList<>(videos.size());
        Iterator iterator = videos.iterator();

        while(iterator.hasNext()) {
            VBaseFile file = (VBaseFile)iterator.next();
            filePaths.add(file.getLocalUrl());
        }

        Logger.debug(tag, "prepare data:" + videos.size());
    }

    @Override
    public void initViews() {
        super.initViews();
        // The map view may be absent from the layout; updatePlayerLayout checks it for null before
        // changing its visibility.
        mapView = (VerticalMapView)findViewById(R.id.sport_vermap);
        landscapeDownloadBtn.setVisibility(View.GONE);
        landscapeFilterBtn.setVisibility(View.VISIBLE);
        landscapeShareBtn.setVisibility(View.VISIBLE);
        landscapeSnapshotBtn.setVisibility(View.VISIBLE);
        // The convert button is offered only when the device feature allows it and the album type
        // is 0; updateTitle then hides it for files already ending in mp4.
        showToMp4Button = DeviceFeatures.isAlwaysAllowed() && albumType == 0;
        mp4Lay.setVisibility(showToMp4Button ? View.VISIBLE : View.GONE);
        landscapeCtrlMenu.setVisibility(View.GONE);

        // Both the portrait snapshot button and the landscape one route to onClick, which takes
        // the snapshot.
        findViewById(R.id.file_snapshot_btn_lay).setVisibility(View.VISIBLE);
        findViewById(R.id.file_snapshot_btn_lay).setOnClickListener(this);
        landscapeSnapshotBtn.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ScreenUtil is initialised before updateVideoLayout, which uses its dp conversion.
        ScreenUtil.init(this);
        updateVideoLayout(true);
        useHwDecode = DeviceFeatures.isSpecialStickDevice();

        // Registration lets onReceiveAlbumMsg receive filter results; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Sizes the pager to the full screen width at 16:9, e.g. width 1080 gives height 1080*9/16 =
     * 607. In portrait or papago mode the pager sits under the status bar. Otherwise its top
     * margin is half the longer screen side minus 45dp minus half the pager height. At 2340 px
     * wide with 45dp = 135 px, that is 1170 - 135 - 658 = 377.
     */
    public void updateVideoLayout(boolean portrait) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)pager.getLayoutParams();
        lp.width = displayMetrics.widthPixels;
        lp.height = displayMetrics.widthPixels * 9 / 16;
        if(portrait || (DalterexSDK.appMode == AppMode.papago)) {
            lp.topMargin = (int) getResources().getDimension(R.dimen.action_status_bar_height);
        } else {
            // center the pager on the longer screen side
            int displayMin =  Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            lp.topMargin = displayMin / 2 -
                    ScreenUtil.dpToPxRounded(this, 45) - lp.height/2;
        }

        pager.setLayoutParams(lp);
    }

    @Override
    public PagerAdapter createPagerAdapter() {
        // Keeps one page on each side of the current one alive, so the pager holds at most three
        // player views for stopAllPlayers and onDestroy to walk.
        pager.setOffscreenPageLimit(1);
        return new VideoPagerAdapter();
    }

    @Override
    public String getThumbnailPath(int index) {
        // Thumbnails are looked up by path through the album's local resource service.
        return localResService.getFileThumbnail(filePaths.get(index), 2);
    }

    @Override
    public String getDurationText(int index) {
        // The stored duration is multiplied by 1000 before formatting, e.g. 75 becomes 75000.
        return TimeFormat.formatDuration(videos.get(index).getDuration() * 1000L);
    }

    @Override
    public long getFileSize2(int index) {
        return videos.get(index).getFileSize();
    }

    @Override
    public void handleOtherMessage(Message msg) {
        // Progress messages that arrive after onPostExecute has cleared the dialog are dropped.
        if(msg.what == TO_MP4_PROGRESS && loadingDialog != null) {
            ((WaitingDialog)loadingDialog).setMessage(MessageFormat.format(getString(R.string.comm_convert_simple), msg.arg1));
        }
    }

    /**
     * A delete started from this screen's own dialog passes fromSdcard false and always deletes;
     * one answered through onActivityResult deletes only if the system request was not cancelled.
     * A failed delete leaves both lists untouched and shows an error.
     */
    public final void onDeleteConfirmed(boolean confirm, boolean fromSdcard) {
        if(!fromSdcard || fromSdcard && confirm) {

            if (localResService.deleteFile(filePaths.get(currentIndex), 2)) {
                removeCurrentFile();
            }else {
                showMessageRes(R.string.comm_file_del_failed);
            }
        }
    }

    @Override
    public void onDeleteClick() {
        // The index may point past the list if the file was already removed, so the delete is
        // refused with a message instead.
        if(currentIndex < filePaths.size() && currentIndex >= 0) {
            boolean useOwnDialog = false;
            // When VideoResponse is enabled and DeleteHelper handles the request, no dialog is
            // shown here; when it returns false, or the feature is off, this screen's own
            // confirmation dialog is used.
            if(VideoResponse.isEnabled()) {
                // 13666 is the request code answered in onActivityResult
                useOwnDialog = !DeleteHelper.tryDeleteFile(this, 13666, filePaths.get(currentIndex), 2);
            }
            if(useOwnDialog ||  !VideoResponse.isEnabled()) {
                final DefaultDialog dialog = DialogFactory.createDefaultDialog(this, getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
                dialog.setSecondButtonText(getString(R.string.comm_btn_delete));
                dialog.setSecondButtonColor(R.color.color_front_warn);
                dialog.setSecondButtonListener(v -> {
                            // Players are stopped before the file under them is deleted.
                            stopAllPlayers();
                            dialog.dismiss();
                            onDeleteConfirmed(true, false);
                        }
                );
                dialog.showInActivity((BaseActivity)this);
            }
        }else {
            showMessageRes(R.string.album_con_deleted_file);
        }
    }

    @Override
    public void onFilterClick() {
        // Playback stops before the edit screen opens; the video's path and its duration scaled by
        // 1000 are passed as extras.
        stopAllPlayers();
        VVideo video = videos.get(currentIndex);
        Intent intent = new Intent(this, VideoEditActivity.class);
        intent.putExtra("key_src_video_path", video.getLocalUrl());
        intent.putExtra("key_video_duration", video.getDuration() * 1000L);
        startActivityForResult(intent, KEY_FILTER_VIDEO_REQUEST);
    }

    @Override
    public void onShareClick() {
        VBaseFile videoFile = videos.get(currentIndex);
        VideoLib videoLib = VideoLib.getInstance();
        // Files whose video stream is MJPEG are not shared; the user is told to convert to MP4
        // first.
        int avCodecId = videoLib.getVideoCodecId(videoFile.getLocalUrl());
        if(avCodecId == VideoLib.AV_CODEC_ID_MJPEG) {
            showMessageRes(R.string.share_need_mp4);
            return;
        }
        ShareManager.getInstance().shareFile(this, videoFile.getLocalUrl(), ShareManager.SHARE_TYPE_VIDEO);
    }

    @Override
    public void onPageChanged(int index) {
        Logger.debug(tag, "page selected:" + index);

        // No page has been made primary yet, so there is nothing to play.
        if ((currentPhotoView) == null) {
            return;
        }

        int childCount = pager.getChildCount();
        Logger.debug(tag, "fileViewPager count:" + childCount);
        // Every attached page is stopped, not only the previous one, because the offscreen limit
        // keeps neighbours attached and any of them may still be playing.
        for (int i = 0; i < childCount; i++) {
            View childView = pager.getChildAt(i);
            if (childView instanceof AbsPlayView) {
                Logger.debug(tag, "stop player:" + i);
                ((AbsPlayView) childView).stop();
            }
        }

        playCurrent();
    }

    /**
     * Stops every attached player page; safe to call after onDestroy has cleared the pager.
     */
    public final void stopAllPlayers() {
        if (pager != null) {
            final int count = pager.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = pager.getChildAt(i);
                if (childView != null && childView instanceof AbsPlayView) {
                    ((AbsPlayView) childView).stop();
                    Logger.debug(tag, "stop PlayTextureView :" + i);
                }
            }
        }
    }

    public void playCurrent() {
        // A 50 ms delay lets the pager settle its primary page before the posted runnable reads
        // currentPhotoView.
        playAt(currentIndex, -1, 50);
    }

    /**
     * For album type 0, a file needs hardware decode when its codec is MJPEG, when DeviceFeatures
     * reports it as a video file, or on the special stick device. The page switches to mode 3
     * (hardware) or 4 otherwise. It also switches when its need differs from useHwDecode, or when
     * the page's playState is 3 and displayMode is 1.
     */
    public void updatePlayerMode(String filePath) {
        if(albumType == 0) {
            VideoLib videoLib = VideoLib.getInstance();
            int avCodec = videoLib.getVideoCodecId(filePath);
            boolean mjepg =
                    avCodec == VideoLib.AV_CODEC_ID_MJPEG
                            || DeviceFeatures.isVideoFile(filePath)
             || DeviceFeatures.isSpecialStickDevice();

            boolean hwDecode = mjepg;
            PlayViewLayout playViewLayout = (PlayViewLayout) currentPhotoView;
            if (hwDecode != useHwDecode ||
                    (playViewLayout.playState == 3 &&
                            playViewLayout.displayMode == 1)) {
                int mode = hwDecode ? 3 : 4;
                playViewLayout.setMode(mode);
            }
        }
    }

    public void updatePlayerLayout(boolean isPortrait) {

        Logger.debug(tag, "_updatePlayerLayout , isProtrait:" +isPortrait);
        pager.setScrollEnable(true);
        // The map is shown only when a track exists for the current file.
        VTrack track = new VTrack(currentFilePath);
        boolean showMap = track.exist();

        if(mapView != null) {
            mapView.setVisibility(showMap ? View.VISIBLE : View.GONE);
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
        lp.width =  ViewGroup.LayoutParams.MATCH_PARENT;
        // Portrait puts the pager under the status bar at full width and 16:9 height. When a track
        // exists, the map goes below the pager, 280dp high with 10dp margins.
        if(isPortrait) {
            lp.width = displayMetrics.widthPixels;
            lp.height = lp.width * 9 / 16;
            lp.topMargin = getResources().getDimensionPixelSize(R.dimen.action_status_bar_height);

            pager.setLayoutParams(lp);
            if(showMap) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                rlp.removeRule(RelativeLayout.RIGHT_OF);
                rlp.removeRule(RelativeLayout.CENTER_VERTICAL);
                rlp.addRule(RelativeLayout.BELOW, R.id.pager);
                rlp.height = ScreenUtil.dpToPx(this, 280);
                rlp.bottomMargin = ScreenUtil.dpToPx(this, 10);
                rlp.topMargin = ScreenUtil.dpToPx(this, 10);
                rlp.leftMargin = ScreenUtil.dpToPx(this, 10);
                rlp.rightMargin = ScreenUtil.dpToPx(this, 10);
                mapView.setLayoutParams(rlp);
            }
        } else {
            // In landscape with a track and the device rule enabled, the pager takes half the
            // longer screen side and the map fills the height to its right. Otherwise the map is
            // hidden and the pager keeps full width.
            if(showMap && DeviceRules.isAlwaysEnabled()) {
                int maxSide = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                lp.width = maxSide/2;
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                rlp.removeRule(RelativeLayout.BELOW);
                rlp.addRule(RelativeLayout.CENTER_VERTICAL);
                rlp.addRule(RelativeLayout.RIGHT_OF, R.id.pager);
                rlp.bottomMargin = 0;
                rlp.topMargin = 0;
                rlp.leftMargin = 0;
                rlp.rightMargin = 0;
                rlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                mapView.setLayoutParams(rlp);
            } else {
                mapView.setVisibility(View.GONE);
            }

            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.topMargin = 0;
            pager.setLayoutParams(lp);
        }

        ((AbsPlayView) currentPhotoView).resize(isPortrait, displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    public void updateOrientation() {
        Logger.debug(tag, "updateOrientation, isPortrait:" + isPortrait());
        // Portrait shows the portrait menu with a dark back icon and title on a clear action bar.
        // Landscape hides it, whitens the title and back icon, and gives the action bar a rounded
        // grey background.
        if (isPortrait()) {
            portraitCtrlMenu.setVisibility(View.VISIBLE);
            updateControllerVisibility(true, false);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(0);
            titleText.setTextColor(getColor(R.color.color_font_normal));
            backBtn.setImageResource(R.drawable.common_nav_back_black);
        } else {
            portraitCtrlMenu.setVisibility(View.GONE);
            updateControllerVisibility(false, true);
            titleText.setTextColor(getColor(R.color.white_full));
            backBtn.setImageResource(R.drawable.common_nav_back_white);
            findViewById(R.id.acitonbar_layout)
                    .setBackgroundResource(R.drawable.round_gray_preview_action);
        }
        updatePlayerLayout(isPortrait());
    }

    /**
     * With forceOsdUpdate, status bar, title bar, landscape menu and, if showBottomBar, the delete
     * button all follow show. Without it, the portrait state is set: status and title bar visible,
     * landscape menu and delete button hidden.
     */
    public void updateControllerVisibility(boolean show, boolean forceOsdUpdate) {
        if (forceOsdUpdate) {
            showStatusBar(show);

            titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
            landscapeCtrlMenu.setVisibility(show ? View.VISIBLE : View.GONE);

            if (showBottomBar) {
                deleteBtn.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } else {
            showStatusBar(true);
            titleBar.setVisibility(View.VISIBLE);
            if (showBottomBar) {
                deleteBtn.setVisibility(View.GONE);
            }
            landscapeCtrlMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateTitle(int index) {
        super.updateTitle(index);
        // The convert button is toggled per file, so moving to an .mp4 page hides it and moving to
        // any other page shows it again.
        if(albumType == 0) {
            VVideo video = videos.get(currentIndex);
            if(showToMp4Button) {
                if(video.getLocalUrl().toLowerCase().endsWith("mp4")) {
                    mp4Lay.setVisibility(View.GONE);
                } else {
                    mp4Lay.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.file_snapshot_btn_lay:
            case R.id.landscape_file_snapshot:
                // Each snapshot gets a fresh time-stamped path under the user image folder.
                takeSnapshot(createSnapshotPath());
                break;
            case R.id.file_tomp4_lay:
                convertToMp4();
                break;
            default:
                break;
        }
    }

    public void convertToMp4() {
        final VVideo video = videos.get(currentIndex);

        // A file whose name already ends in mp4 is only answered with a message.
        if(video.getLocalUrl().toLowerCase().endsWith("mp4")) {
            showMessageRes(R.string.msg_to_mp4_already);
        } else {
            VideoLib videoLib = VideoLib.getInstance();
            int videoCodec = videoLib.getVideoCodecId(video.getLocalUrl());
            if(videoCodec == VideoLib.AV_CODEC_ID_MJPEG) {
                // Integer arithmetic from the stored duration for the prompt, e.g. 450 gives
                // 450*2*60 = 54000, /15 = 3600, /60 = 60.
                long raw = video.getDuration() * 2 * 60 / 15/60;
                final DefaultDialog cdlg = DialogFactory.createDefaultDialog(this, String.format(getString(R.string.convert_to_mp4_promp),  (int)raw), "DO_VIDEO_DLG");
                cdlg.setSecondButtonText(getString(R.string.comm_btn_confirm));
                cdlg.setSecondButtonColor(R.color.color_front_warn);
                cdlg.setSecondButtonListener(v -> {
                    cdlg.dismiss();
                    convertVideoToMp4(video);
                });
                cdlg.showInActivity((BaseActivity)this);
            } else {
                // Non-MJPEG files convert without a confirmation prompt.
                convertVideoToMp4(video);
            }
        }
    }

    public final void convertVideoToMp4(final VVideo video) {
        // The waiting dialog is stored in loadingDialog so handleOtherMessage can update its text
        // and onPostExecute can dismiss it.
        loadingDialog = WaitingDialog.showWaiting(this, getString(R.string.comm_wait_simple), true);
        ((WaitingDialog)loadingDialog).applyStyle();
        loadingDialog.showWithTimeout(this, 900);
        stopAllPlayers();

        File dstFile = new File(video.getLocalUrl());
        // Expected output size is taken as 66% of the source; a 10,000,000-byte source gives
        // 6,600,000.
        final long expectedSize = (long) (dstFile.length() * 0.66);

        // A one-element array lets the background task and the progress thread share a flag the
        // inner classes can change.
        final boolean[] stopFlag = new boolean[]{false};

        new BackgroundTask<Void, Integer>() {
            public String outputPath;

            @Override
            public Integer doInBackground(Void params) {
                // The output keeps the built video path with its extension replaced by .mp4; the
                // converter writes to a separate temporary name first, so a failed run leaves no
                // partial .mp4 behind.
                String renamePath = MediaFileHelper.buildVideoPath(video.getLocalUrl(), video.getDuration());
                outputPath = FileUtils.removeExtension(renamePath) + ".mp4";
                String tmpPath = FileUtils.removeExtension(renamePath) + ".mp4_tmp.mp4";
                final File tmpFile = new File(tmpPath);
                // reports the conversion progress from the size of the temporary file
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Polls every 200 ms until the conversion ends or the temp file is within
                        // 1000 bytes of the expected size. Progress is the temp file's share of
                        // the expected size, e.g. 3,300,000 of 6,600,000 gives 50.
                        while (!stopFlag[0] && (tmpFile.length() < (expectedSize - 1000))) {
                            int progress = (int)((tmpFile.length() * 100) / expectedSize);
                            Message msg = Message.obtain();
                            msg.what = TO_MP4_PROGRESS;
                            msg.arg1 = progress;
                            handler.sendMessage(msg);
                            ThreadUtil.sleep(200);
                        }
                        // 100 is sent only when the size threshold ended the loop; if the
                        // converter finished first, no final message follows.
                        if(!stopFlag[0]) {
                            Message msg = Message.obtain();
                            msg.what = TO_MP4_PROGRESS;
                            msg.arg1 = 100;
                            handler.sendMessage(msg);
                        }
                    }
                }, "conver_tomp4_video").start();
                // Runs on the task's background thread; 0 means success, and setting the flag
                // afterwards stops the progress thread.
                int ret = Mp4Converter.convert(video.getLocalUrl(), tmpPath);
                stopFlag[0] = true;
                if(ret == 0) {
                    tmpFile.renameTo(new File(outputPath)); //rename and save new entry
                    ((AlbumService)DalterexSDK.getModule("module_album")).localResService.newFileSave(outputPath);
                } else {
                    if(tmpFile.exists()) {
                        tmpFile.delete();
                    }
                }
                return ret;
            }

            @Override
            public void onPostExecute(Integer result) {
                // Results that arrive after the activity is finishing or destroyed are dropped. On
                // success the activity closes, since the list it shows no longer contains the new
                // file.
                if(!isDestroyed() && !isFinishing()) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                    if (result == 0) {
                        showMessageRes(R.string.msg_to_mp4_success);
                        finish();
                    } else {
                        showMessageRes(R.string.msg_to_mp4_failed);
                    }
                }
            }
        }.execute();
    }

    /**
     * Builds one PlayViewLayout per path and tells the pager when pinch zoom should block paging.
     */
    public class VideoPagerAdapter extends PagerAdapter implements PlayerControllerGestureLayout.OnGestureScaleListener {
        @Override
        public int getCount() {
            return (filePaths == null) ? 0 : filePaths.size();
        }

        @Override
        public void onGestureScale(ScaleGestureDetector detector, int action, float scale, boolean isScale) {
            // Paging is allowed only at scale 1 or when isScale is set, so a zoomed video can be
            // panned without turning the page.
            pager.setScrollEnable(scale == 1 || isScale);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.debug(tag, "instantiate item :" + position);
            return instantiateItemView(container, this, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's player is released and its controller's scale listener detached, so the
            // adapter is not held by a destroyed page.
            if (object != null && object instanceof AbsPlayView) {
                AbsPlayView playViewLayout = (AbsPlayView) object;
                playViewLayout.release();
                SimplePlayerControllerLayout controllerLayout = (SimplePlayerControllerLayout)playViewLayout.getTag(R.id.play_controller_layout);
                controllerLayout.setOnScaleListener(null);
            }
            container.removeView((View) object);
            Logger.debug(tag, "destory item :" + position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // A new primary page starts with paging enabled, since zooming the previous page may
            // have disabled it.
            if (currentPhotoView != object) {
                pager.setScrollEnable(true);
            }

            currentPhotoView = (View) object;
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
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages, which
            // removeCurrentFile and onReceiveAlbumMsg rely on after shifting the lists.
            return POSITION_NONE;
        }

    }

    public void takeSnapshot(String path) {
        if (isSnapshotting)
            return;
        isSnapshotting = true;
        if (currentPhotoView == null || !(currentPhotoView instanceof AbsPlayView)) {
            isSnapshotting = false;
            return;
        }
        // The player state is read on the calling thread before the background save starts.
        final PlayerState playerState = ((AbsPlayView) currentPhotoView).playerState;
        new BackgroundTask<Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void params) throws IOException {
                return playerState.saveSnapshot(path);
            }

            @Override
            public void onPostExecute(Boolean result) {
                if (result) {
                    showMessageRes(R.string.comm_btn_snapshot_success);
                    // A saved snapshot is registered with the album's local resource service.
                    albumService.localResService.newFileSave(path);
                } else {
                    showMessageRes(R.string.comm_btn_snapshot_failed);
                }
                isSnapshotting = false;

            }
        }.execute();
    }

    /**
     * Switches to the opposite orientation; the view argument is unused, so onBackPressed passes
     * null.
     */
    public void onActionOrientationSwitch(View view) {
        if (isLandscape()) {
            restoreOrientationPortrait();
        } else {
            restoreOrientationLandscape();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 13666) {
            // Any result other than RESULT_CANCELED counts as confirmation from the system delete
            // request.
            onDeleteConfirmed(resultCode != RESULT_CANCELED, true);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving the screen.
        if (isLandscape()) {
            onActionOrientationSwitch(null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by playAt with each new path before playback is scheduled; empty here.
     */
    public void onPlayPathChanged(String filePath) {}

    public String createSnapshotPath() {
        String curTimeName = snapshotNameFormat.format(System.currentTimeMillis());
        return StorageMgr.USER_IMG_PATH + curTimeName +"_snap.jpg";
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The status bar is dark only in portrait and only when the status_bar_black string is not
        // empty.
        setStatusBarStyle(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)) && isPortrait());
        updateOrientation();
    }

    public View instantiateItemView(ViewGroup container, VideoPagerAdapter adapter, int position) {


        // Each page is set up for single playback without pause, loop or play button, and starts
        // in the mode chosen by useHwDecode.
        PlayViewLayout mainView = (PlayViewLayout) LayoutInflater.from(this).inflate(R.layout.video_listitem_pager, container, false);
        mainView.setCacheParentLayout(false);
        mainView.setHwDecodeMode(true);
        mainView.setSupportPause(false);
        mainView.setPlayLoop(false);
        mainView.setShowPlayBtn(false);

        SimplePlayerControllerLayout controller = (SimplePlayerControllerLayout) mainView.findViewById(R.id.play_controller_layout);
        controller.setOnScaleListener(adapter);
        mainView.controllerLayout = controller;
        mainView.setMode(useHwDecode ? 3 : 4);
        controller.setOsdOnShowListener(osdShowListener);
        controller.setRemotePlay(false);
        controller.setPlayerLib(mainView.playerState);
        controller.setSpeedTextVisible(isOsdEnabled());
        if (!isControllerVisible()) {
            controller.hideProgressViews();
        }
        // The controller is stored as a tag so destroyItem can detach its scale listener.
        mainView.setTag(R.id.play_controller_layout, controller);
        // Adds the page at child index 0 of the container.
        container.addView(mainView, 0);
        return mainView;
    }

    /**
     * Delay is 0 when the OSD shows, 50 ms after a page change or delete, and 200 ms on resume.
     * secondary is passed unchanged to the page's play call.
     */
    public void playAt(int index, long secondary, long delayMs) {
        final String filePath = filePaths.get(index);
        onPlayPathChanged(filePath);
        currentFilePath = filePath;
        // Only the newest request survives: a pending runnable from an earlier call is cancelled
        // before the new one is posted.
        if(seekRunnable != null) {
            handler.removeCallbacks(seekRunnable);
        }
        seekRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable can fire after the activity is gone, so it does nothing then. It
                // reads currentPhotoView when it runs, not when it was posted.
                if(isDestroyed()) return;
                updatePlayerLayout(isPortrait());
                updatePlayerMode(currentFilePath);
                AbsPlayView page = (AbsPlayView) currentPhotoView;
                page.play(filePath, secondary, null);
                // The map and the data overlay follow this page's player.
                if (mapView.getVisibility() == View.VISIBLE) {
                    mapView.setTrack(new VTrack(filePath), page.playerState);
                }
                DadaTplViewLayout tpl = showDataOverlay(page, filePath);
                // A phone video not yet analysed for cars and lanes is analysed in the background.
                if (albumType == LOCAL_ALBUM && !tpl.dataSource.arValid) {
                    analyseCars(filePath);
                }
            }
        };
        postDelayed(seekRunnable, delayMs);
    }

    /**
     * Loads the video's GPS, AR and gyro data into the page's data overlay; with any data, the
     * overlay shows the current template and follows the page's player.
     */
    public DadaTplViewLayout showDataOverlay(AbsPlayView page, String filePath) {
        DadaTplViewLayout tpl = page.findViewById(R.id.sport_tpl_layout);
        boolean hasData = tpl.loadDataSource(filePath);
        page.getController().setSportPanel(hasData, tpl);
        if (hasData && TplManager.getInstance().getCurrentTpl() != null) {
            tpl.setDataTpl(TplManager.getInstance().getCurrentTpl(), page.playerState);
        }
        return tpl;
    }

    /**
     * Writes the video's AR results (cars and lanes) in the background; when they are written and
     * the video still plays, its overlay loads them.
     */
    public void analyseCars(String filePath) {
        new BackgroundTask<String, Void>() {
            @Override
            public Void doInBackground(String path) {
                CarDetVideoParser.getInstance().parseVideo(path);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                // The result is applied only if the user is still on this file; otherwise the
                // overlay of whatever page is current is left alone.
                if (!isDestroyed() && filePath.equals(currentFilePath)) {
                    showDataOverlay((AbsPlayView) currentPhotoView, filePath);
                }
            }
        }.execute(filePath);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlbumMsg(AlbumEBusMsg msg) {
        Logger.debug(tag, "[[eventBus]], new msg received:" + msg.msgId);
        if(!isFinishing() && !isDestroyed()) {
            // A finished filter result is inserted at index 0 of both lists, and the pager jumps
            // to it.
            if (msg.msgId == AlbumEBusMsg.LOACL_RESOURCE_FILTER_VIDEO_FINISH) {
            VBaseFile vBaseFile = (VBaseFile) msg.param;
            filePaths.add(0, vBaseFile.getLocalUrl());
            videos.add(0, (VVideo) vBaseFile);
            thumbDecoration.setItemCount(videos.size());

            pagerAdapter.notifyDataSetChanged();
            thumbAdapter.notifyDataSetChanged();
            currentIndex = 0;
            pager.setCurrentItem(0);

        }
        }
    }

    public void removeCurrentFile() {
        showMessageRes(R.string.comm_file_del_done);

        // Removes the same index from both lists to keep them parallel.
        filePaths.remove(currentIndex);
        videos.remove(currentIndex);
        thumbDecoration.setItemCount(videos.size());

        pagerAdapter.notifyDataSetChanged();
        thumbAdapter.notifyDataSetChanged();
        // An empty list closes the screen. Otherwise the index is clamped to the new last entry,
        // e.g. removing index 2 of 3 leaves size 2 and index 1, before playback resumes there.
        if (filePaths.size() <= 0) {
            finish();
        } else {
            if (currentIndex >= filePaths.size()) {
                currentIndex = filePaths.size() - 1;
            }
            pagerAdapter.notifyDataSetChanged();
            thumbAdapter.notifyDataSetChanged();
            pager.setCurrentItem(currentIndex);
            updateTitle(currentIndex);
            playAt(currentIndex, -1, 50);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(albumType == 0) {
            // For album type 0 the current file is checked on every resume and dropped from the
            // lists if it no longer exists on disk.
            if (!(new File(filePaths.get(currentIndex))).exists()) {
                removeCurrentFile();
            } else {
                playAt(currentIndex, -1, 200);
            }
        } else {
            playAt(currentIndex, -1, 200);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the subscriber registered in onCreate.
        EventBus.getDefault().unregister(this);
        if (pager != null) {
            pager.destroyDrawingCache();
            final int count = pager.getChildCount();
            // Every attached page's player is released before the pager's views are removed. The
            // pager is set to null, which stopAllPlayers checks for.
            for (int i = 0; i < count; i++) {
                View childView = pager.getChildAt(i);
                if (childView != null && childView instanceof AbsPlayView) {
                    ((AbsPlayView) childView).release();
                    Logger.debug(tag, "destory PlayTextureView :" + i);
                }
            }
            pager.removeAllViews();
            pager = null;
        }
    }
}
