/*
 * Drives an ijkplayer instance that plays a single stream into a SurfaceView and reports to
 * EventHandler when playback fails or when the first frame is rendered. startPlayback creates and
 * prepares the player on a worker thread. It then blocks the caller, polling the shared flags and
 * status that the player listeners update. stop and releasePlayer reset that shared state and free
 * the player. Surface callbacks attach the display when the surface appears and stop playback when
 * it goes away.
 */
package app.media.sdk.core.ijk;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import lib.base.util.Logger;
import app.base.util.NamedThread;
import app.util.StringUtils;
import app.kit.base.common.util.ThreadUtil;
import app.player.impl.SnapshotPlayer;
import player.base.PlayerInterface;
import player.base.PlayerState;

import com.dalterex.libs.player.EventHandler;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkPreviewPlayer extends PlayerState implements
        PlayerInterface, SnapshotPlayer {
    private static final String TAG = "IjkPreviewMediaPlayerLib";
    /**
     * Created lazily by initPlayer on the playback thread and set back to null by releasePlayer,
     * so a later start builds a fresh instance.
     */
    public IjkMediaPlayer player;
    public String mediaPath = "";
    /**
     * True only while startPlayback is waiting for its first frame; stop checks it before tearing
     * down.
     */
    public boolean starting = false;
    /**
     * Starts true so that stop does nothing until a playback has begun; startPlayback clears it
     * and stop sets it again.
     */
    public boolean stopped = true;
    /**
     * Set by the info listener on the first rendering-start event and polled by startPlayback;
     * stop clears it so the next start waits again.
     */
    public boolean firstFrameShown = false;

    public IjkPreviewPlayer(SurfaceView surface, Context context) {
        super(surface, context);
    }
    /**
     * buffer status.
     */
    private IMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(IMediaPlayer arg0, int percent) {
            Logger.debug(TAG, "[onBufferingUpdate]--curPercent:" + percent+" isplay:"+arg0.isPlaying());

        }
    };
    /**
     * video size change.
     */
    public IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height,
                int sar_num, int sar_den) {
            Logger.debug(TAG, "[onVideoSizeChanged]player vvideo width(" + width
                    + ") or height(" + height + ")");
            // Size events that report a zero or negative dimension are ignored, so the last good
            // size and alignment stay in place.
            if (width > 0 && height > 0) {
                videoWidth = width;
                videoHeight = height;
                // align to 8
                int alignedSizeVal = 8;
                // Rounds each dimension up to the next multiple of 8, for example a width of 1366
                // has remainder 6 and becomes 1368, while a height of 1080 is already aligned and
                // stays 1080.
                alignedWidth = videoWidth
                        + (videoWidth % alignedSizeVal == 0 ? 0 : alignedSizeVal
                        - videoWidth % alignedSizeVal);
                alignedHeight = videoHeight
                        + (videoHeight % alignedSizeVal == 0 ? 0 : alignedSizeVal
                        - videoHeight % alignedSizeVal);
                videoSizeKnown = true;
                applyVideoSize();
            }

        }
    };

    /**
     * Set once a valid size has arrived, before applyVideoSize runs.
     */
    public boolean videoSizeKnown;

    public IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Logger.debug(TAG, "[onCompletion]player onCompletioned.");
        }
    };

    /**
     * Marks the status as an error first, so that startPlayback's wait loop sees it and returns -1
     * without waiting out the full timeout.
     */
    public IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Logger.error(TAG, "player err:" + what + ",extra:" + extra);
            status = PlayerState.Status.PLAYER_ERR;
            // Runs stop on its own thread because stop takes this object's lock and sleeps, which
            // would otherwise stall the player's callback thread.
            new NamedThread("stop") {

                @Override
                public void vrun() {
                    stop();
                    Bundle bundle = new Bundle();
                    bundle.putInt("err_type", 1);
                    EventHandler.getInstance().callback(266, bundle);
                }
            }.start();
            return false;
        }

    };
    /**
     * info listener.
     */
    public IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            Logger.debug(TAG, "[onInfo]onInfo:what:" + what + ",extra:" + extra);
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                Logger.debug(TAG, "media buffering start...");
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                Logger.debug(TAG, "media buffering end,curStatus:"+status);
            } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                Logger.info(TAG, "media video out...");
                // Only the first rendering-start event after a start fires callback 274; later
                // ones are ignored until stop resets the flag.
                if (!firstFrameShown) {
                    firstFrameShown = true;
                    EventHandler.getInstance().callback(274, null);
                }
            }
            return false;
        }

    };
    /**
     * Tracks whether the surface currently exists; the surface callbacks write it.
     */
    public boolean surfaceReady;
    /**
     * prepare listener.
     */
    public IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(IMediaPlayer iMediaPlayer) {
            Logger.debug(TAG, "onPrepared...");
            // Only records the status; no start call is needed because setPlayerOptions turns on
            // start-on-prepared.
            status = PlayerState.Status.PLAYER_PREPARED;

        }
    };

    /**
     * surface listener.
     */
    public final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        // Losing the surface stops playback on a separate thread so the UI thread doesn't wait on
        // the lock or on stop's sleeps.
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.debug(TAG, "--surfaceDestroyed--");
            surfaceReady = false;
            new NamedThread("stop") {

                @Override
                public void vrun() {
                    stop();
                }
            }.start();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.debug(TAG, "[surfaceCreated],is hold valid:"
                    + holder.getSurface().isValid());
            surfaceReady = true;
            surfaceHolder = holder;
            // Covers the case where the player was built before its surface existed: the display
            // is attached here instead of in initSurface.
            if (player != null) {
                Logger.debug(TAG, "set display when surfaceCreated.");
                player.setDisplay(surfaceHolder);
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            Logger.debug(TAG, "[surfaceChanged]:width-" + width + ",height-"
                    + height + ",format:" + format);

        }

    };
    /**
     * Holds the holder that the display was attached to; stop removes the callback through it and
     * then clears it.
     */
    public SurfaceHolder surfaceHolder;

    /**
     * Called only from initPlayer after the player exists; if the surface is not valid yet,
     * surfaceCreated attaches the display later.
     */
    public void initSurface() {
        status = PlayerState.Status.PLAYER_IDLE;
        if (player != null) {
            surfaceView.getHolder().addCallback(surfaceCallback);
            if (isSurfaceValid()) {
                Logger.debug(TAG, "set display when init.");
                surfaceHolder = surfaceView.getHolder();
                player.setDisplay(surfaceHolder);
            }
        }

    }

    /**
     * Must run before setPlayerOptions and setDataSource, since those use the player instance this
     * creates.
     */
    public final void initPlayer() {
        Logger.debug(TAG, "init media player.");
        player = new IjkMediaPlayer();

        // Paired with native_profileEnd in releasePlayer.
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        player.setLogEnabled(false);
        initSurface();
        player.setOnVideoSizeChangedListener(videoSizeListener);
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
    }

    /**
     * Returns false while the holder is still creating its surface, so callers don't attach a
     * display to a surface that isn't ready.
     */
    public final boolean isSurfaceValid() {
        if (surfaceView != null && surfaceView.getHolder() != null) {
            if (surfaceView.getHolder().isCreating()) {
                return false;
            }
            return surfaceView.getHolder().getSurface().isValid();
        }
        return false;
    }

    @Override
    public void onEvent(int event) {
    }

    @Override
    public void onEventPair(int event, int arg1) {
    }

    /**
     * Releases after stopping; if stop has already released the player, the second release only
     * resets the status.
     */
    @Override
    public void destroy() {
        Logger.debug(TAG, "destroy...");
        stop();
        releasePlayer();
        Logger.debug(TAG, "destroyed");
    }

    /**
     * Shares this object's lock with startPlayback, so a stop requested from another thread waits
     * until startPlayback returns.
     */
    @Override
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        Logger.debug(TAG, "... start to stop!!");
        int waitTime = 0;
        // Polls for up to 5000 ms in 50 ms steps while a start is still in progress, then goes on
        // regardless and logs the timeout.
        while (waitTime < 5000 && starting) {
            ThreadUtil.sleep(50);
            waitTime += 50;
        }
        if (waitTime >= 5000) {
            Logger.error(TAG, "full start timeout");
        }
        starting = false;
        status = PlayerState.Status.PLAYER_STOP;
        firstFrameShown = false;
        alignedWidth = 0;
        alignedHeight = 0;
        if (player != null) {
            player.stop();
        }
        // Detaches the surface callback so a later surface event can't touch a stopped player.
        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;

        }

        stopped = true;
        // Each stop frees the player, so the next startPlayback has to build and configure a new
        // one.
        releasePlayer();
        Logger.debug(TAG, "stopped.");
        // Holds the lock for another 500 ms after release, which delays any start that is waiting
        // for the lock.
        ThreadUtil.sleep(500);
    }

    /**
     * Clears the player in the finally block even when the native calls throw, and always ends in
     * PLAYER_END status.
     */
    public final synchronized void releasePlayer() {
        Logger.debug(TAG, "release:");
        if (player != null) {
            try {
                IjkMediaPlayer.native_profileEnd();
                player.release();
            } catch (Exception e) {
                Logger.exception(TAG, e);
            } finally {
                player = null;
            }
        }
        status = PlayerState.Status.PLAYER_END;
    }

    /**
     * Forwards to startPlayback and passes the path on unchanged.
     */
    @Override
    public synchronized int startPreview(String path, int timeOut) {
    	return startPlayback(path,timeOut,true);
    }
    
    /**
     * Returns 0 once a frame has rendered and -1 on error or timeout; the timeOut and tcpstream
     * arguments are not read, and the transport comes from rtspOverTcp.
     */
    public synchronized int startPlayback(final String path, int timeOut, boolean tcpstream) {
        Logger.debug(TAG, "setMediaPath:" + path+", tcp:"+rtspOverTcp);
        // Sets these flags before the worker starts so that a concurrent stop treats this playback
        // as running.
        starting = true;
        stopped = false;
        new NamedThread("ijk_preview_playing") {
            @Override
            public void vrun() {
                try {
                    mediaPath = path;
                    // mediaPath is set first because setPlayerOptions reads it to choose the probe
                    // size.
                    if (player == null) {
                        initPlayer();
                        setPlayerOptions(player);
                    }
                    player.setDataSource(path);
                    player.prepareAsync();
                    status = PlayerState.Status.PLAYER_PREPARING;
                } catch (Exception e) {
                    Logger.exception(TAG, e);
                    status = PlayerState.Status.PLAYER_ERR;
                    // Handles a failure in the same way as the error listener: error status, then
                    // stop and callback 266 on another thread.
                    new NamedThread("stop") {

                        @Override
                        public void vrun() {
                            stop();
                            Bundle bundle = new Bundle();
                            bundle.putInt("err_type", 1);
                            EventHandler.getInstance().callback(266, bundle);
                        }
                    }.start();
                }
            }
        }.start();
        int waitTime = 0;
        // Polls every 300 ms, so a timeout ends after 27 steps at 8100 ms; a frame that shows up
        // on that last step still leads to -1, because the timeout check comes first.
        while (waitTime < 8000 && !firstFrameShown && status != PlayerState.Status.PLAYER_ERR) {
            ThreadUtil.sleep(300);
            waitTime = waitTime + 300;
            Logger.debug(TAG, "wait preview first frame show: " + waitTime);
        }

        starting = false;
        if (waitTime >= 8000 || status == PlayerState.Status.PLAYER_ERR) {
            Logger.error(TAG,
                    "wait preview first frame show timeout 8s or  curStatus is:" + status);
            return -1;
        }

        return 0;
    }

    /**
     * Applied only when a new player is created, before setDataSource and prepareAsync, so the
     * options govern the next preparation.
     */
    public final void setPlayerOptions(IjkMediaPlayer player) {
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L);
        // Non-http paths, including an empty one, get the smaller probe size, and http paths get
        // the larger one.
        if(StringUtils.isEmpty(mediaPath) || !mediaPath.toLowerCase().startsWith("http")){
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "formatprobesize",2 * 50 *
                    1024);
        }else {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "formatprobesize",2 * 1000 *
                    1024);
        }
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT,"dns_cache_clear",1);

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "formatprobesize", 100 * 1024);//解码数据大小 100k

        //do not change args below.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5);

        // Picks TCP or UDP for RTSP from the inherited rtspOverTcp flag.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "rtsp_transport", rtspOverTcp?"tcp":"udp");

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);


        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "packet-buffering",
                0L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 5L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "stimeout", "5000000");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "protocol_whitelist", "file,udp,tcp,http,rtp");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", "fcc-_es2");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);

        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 5L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 2 * 1024 * 1024L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "packet-buffering",
                0L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_frame",
                16L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter",
                16L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 60L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 1024 * 1024L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 5000L);
        // No start() call appears in this class; with this option set, ijkplayer begins playback
        // on its own once preparation finishes.
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets",
                1L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "sync", "ext");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags",
                "nobuffer");
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "find_stream_info", 0L);
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1);

    }

}
