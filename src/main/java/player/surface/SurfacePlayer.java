/*
 * A start runs under the player's own monitor. It drops any old engine, builds and wires a new
 * MediaPlayer, attaches whatever surface exists and prepares it asynchronously. It then polls
 * every 300 ms for firstFrameShown or an error status. The MediaPlayer listeners and view
 * callbacks run on other threads and write status, the video size and firstFrameShown. Each
 * state-changing listener first checks that its MediaPlayer is still the current one, so a late
 * callback from a replaced engine changes nothing.
 */
package player.surface;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import app.base.util.NamedThread;
import app.player.impl.SnapshotPlayer;
import app.kit.base.common.util.ThreadUtil;
import lib.base.util.Logger;
import player.base.PlayerInterface;
import player.base.PlayerState;

import com.dalterex.libs.player.EventHandler;

/**
 * Live player on android.media.MediaPlayer (RTSP is built in) drawing into the SurfaceView it is
 * given; subclasses may give a TextureView, or no view at all (no picture). A start blocks its
 * caller until the first frame shows (without a view: until playback starts), an error, or the
 * time-out (8 s when 0 is given), like the other live players, and reports on EventHandler: 274 on
 * the first frame, 266 with err_type 1 when the stream fails. stop() frees the MediaPlayer, so each
 * start builds a new one. A file it plays can be paused, resumed (261, 260), sought and sped up.
 * It hands out a copy of the frame its view shows (PlayerState.getSnapshot).
 */
public class SurfacePlayer extends PlayerState implements PlayerInterface, SnapshotPlayer {
    private static final String TAG = "SurfacePlayer";

    /**
     * Volatile so control calls, which read it without a lock, see the engine a start set or a
     * stop cleared. Each call reads it once into a local, so the null check and the call use the
     * same engine.
     */
    public volatile MediaPlayer mediaPlayer;
    /** Surface made from the TextureView's texture, when there is one. */
    public Surface surface;
    /**
     * Set by onFirstFrame from listener threads and polled by startPreview; cleared at every start
     * and stop.
     */
    public volatile boolean firstFrameShown = false;
    /** Guards mediaPlayer between the starting thread and the view callbacks on the main thread. */
    private final Object engineLock = new Object();

    public SurfacePlayer(SurfaceView surfaceView, Context context) {
        this((View) surfaceView, context);
    }

    protected SurfacePlayer(View view, Context context) {
        super(view, context);
        if (surfaceView != null) {
            // Only the listener matching the view is registered, so a player with no view gets no
            // surface callbacks and plays without a picture.
            surfaceView.getHolder().addCallback(surfaceCallback);
        } else if (textureView != null) {
            textureView.setSurfaceTextureListener(textureListener);
        }
    }

    @Override
    public int play(String url, int mediaType) {
        this.mediaType = mediaType;
        // A time-out of 0 selects the 8-second default in startPreview.
        return startPreview(url, 0);
    }

    @Override
    public synchronized int startPreview(String url, int timeOut) {
        Logger.debug(TAG, "startPreview:" + url);
        // Any previous engine is released first, so a player holds at most one MediaPlayer, and
        // late callbacks from the old one fail the current-engine check.
        releaseEngine();
        mediaPath = url;
        firstFrameShown = false;
        try {
            MediaPlayer mp = new MediaPlayer();
            synchronized (engineLock) {
                // The engine is published before its listeners and surface are set, so a surface
                // callback arriving now already attaches to it.
                mediaPlayer = mp;
            }
            mp.setOnPreparedListener(preparedListener);
            mp.setOnVideoSizeChangedListener(videoSizeListener);
            mp.setOnInfoListener(infoListener);
            mp.setOnErrorListener(errorListener);
            mp.setOnCompletionListener(completionListener);
            mp.setDataSource(url);
            synchronized (engineLock) {
                // Held under engineLock so a surface being created or destroyed at this moment
                // cannot interleave with the attach.
                attachDisplay(mp);
            }
            // Status moves to preparing before prepareAsync, so an early onPrepared or onError
            // writes the later state and is not overwritten by this one.
            status = Status.PLAYER_PREPARING;
            mp.prepareAsync();
        } catch (Exception e) {
            Logger.error(TAG, "open failed: " + url, e);
            // Any exception from building, wiring or opening lands here. The half-built engine is
            // released and the same 266 event as a stream error is sent.
            status = Status.PLAYER_ERR;
            releaseEngine();
            Bundle bundle = new Bundle();
            bundle.putInt("err_type", 1);
            sendEvent(266, bundle);
            return -1;
        }
        // With the default 8000 ms the loop sleeps 27 times and waits at most 8100 ms, since
        // waitTime runs 0, 300, ... 7800 before the last sleep. An error status set by
        // errorListener ends the loop early.
        int limit = timeOut > 0 ? timeOut : 8000;
        int waitTime = 0;
        while (waitTime < limit && !firstFrameShown && status != Status.PLAYER_ERR) {
            ThreadUtil.sleep(300);
            waitTime += 300;
        }
        if (!firstFrameShown) {
            // A slow stream is left running and may still show later.
            Logger.error(TAG, "no first frame after " + waitTime + " ms, status:" + status);
            return -1;
        }
        return 0;
    }

    @Override
    public synchronized void stop() {
        Logger.debug(TAG, "stop, status:" + status);
        releaseEngine();
        firstFrameShown = false;
        // END marks a stopped player; the next start sets PREPARING again on a fresh engine.
        status = Status.PLAYER_END;
    }

    /** Resumes the current media, reported with 260. */
    @Override
    public void play() {
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            mp.start();
            status = Status.PLAYER_PLAYING;
            sendEvent(260, null);
        }
    }

    /** Pauses the current media, reported with 261. */
    @Override
    public void pause2() {
        MediaPlayer mp = mediaPlayer;
        // Only a playing engine is paused, so a second pause sends no second 261.
        if (mp != null && mp.isPlaying()) {
            mp.pause();
            status = Status.PLAYER_PAUSE;
            sendEvent(261, null);
        }
    }

    @Override
    public void seekTo2(long mSec) {
        MediaPlayer mp = mediaPlayer;
        if (mp != null) {
            mp.seekTo((int) mSec);
        }
    }

    @Override
    public boolean setSpeed(float speed) {
        MediaPlayer mp = mediaPlayer;
        if (mp == null) {
            return false;
        }
        // Keeps the engine's other playback parameters and changes only the speed.
        mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speed));
        return true;
    }

    @Override
    public float getSpeed() {
        MediaPlayer mp = mediaPlayer;
        return mp == null ? 1 : mp.getPlaybackParams().getSpeed();
    }

    @Override
    public boolean isPlayingNow() {
        MediaPlayer mp = mediaPlayer;
        return mp != null && mp.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        MediaPlayer mp = mediaPlayer;
        return mp == null ? 0 : mp.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        MediaPlayer mp = mediaPlayer;
        return mp == null ? 0 : mp.getDuration();
    }

    @Override
    public void onEvent(int event) {
        // MediaPlayer reports through its listeners; there is no engine event to handle.
    }

    @Override
    public void onEventPair(int event, int arg1) {
    }

    /** Sends a player event to the screens listening on EventHandler. */
    protected void sendEvent(int what, Bundle extras) {
        EventHandler.getInstance().callback(what, extras);
    }

    private void releaseEngine() {
        MediaPlayer mp;
        // The field is cleared under the lock and the engine is released outside it. View
        // callbacks therefore see null rather than a released player, and they don't wait for the
        // release.
        synchronized (engineLock) {
            mp = mediaPlayer;
            mediaPlayer = null;
        }
        if (mp != null) {
            mp.release();
        }
    }

    /** Gives the player the view's surface if it exists already; the view callbacks do it later otherwise. */
    private void attachDisplay(MediaPlayer mp) {
        if (surfaceView != null) {
            SurfaceHolder holder = surfaceView.getHolder();
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                mp.setDisplay(holder);
            }
        } else if (textureView != null && textureView.isAvailable()) {
            // The Surface made from the texture is reused across starts and rebuilt only after the
            // texture is destroyed.
            if (surface == null) {
                surface = new Surface(textureView.getSurfaceTexture());
            }
            mp.setSurface(surface);
        }
    }

    private void onFirstFrame() {
        // The flag makes the first-frame event fire at most once per start.
        if (!firstFrameShown) {
            firstFrameShown = true;
            sendEvent(274, null);
        }
    }

    private final MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.debug(TAG, "onPrepared");
            // A callback from an engine that has since been replaced or released is ignored.
            if (mp != mediaPlayer) {
                return;
            }
            // A prepared engine starts at once, so every start plays without a further play()
            // call.
            mp.start();
            status = Status.PLAYER_PLAYING;
            // Without a view no frame is rendered, so a running stream counts as shown.
            if (contentView == null) {
                onFirstFrame();
            }
        }
    };

    private final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Logger.debug(TAG, "onInfo what:" + what + ", extra:" + extra);
            // Render start is the sign that a frame reached the view; other info codes are only
            // logged.
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && mp == mediaPlayer) {
                onFirstFrame();
            }
            return false;
        }
    };

    private final MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            Logger.debug(TAG, "video size " + width + "x" + height);
            // A zero size, meaning no video or a size not yet known, is ignored, so refreshView
            // keeps filling the box.
            if (width > 0 && height > 0) {
                videoWidth = width;
                videoHeight = height;
                applyVideoSize();
            }
        }
    };

    private final MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.error(TAG, "player err:" + what + ",extra:" + extra);
            if (mp != mediaPlayer) {
                return true;
            }
            // Status goes to error at once, so the polling loop in startPreview ends without
            // waiting for the stop thread.
            status = Status.PLAYER_ERR;
            // stop() waits for a start in progress, so it runs off the main thread; the event
            // follows once the player is stopped.
            new NamedThread("stop") {
                @Override
                public void vrun() {
                    synchronized (SurfacePlayer.this) {
                        // Checked again under the player's lock, because a new start may have
                        // replaced the engine while this thread waited.
                        if (mp != mediaPlayer) {
                            return;
                        }
                        stop();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("err_type", 1);
                    sendEvent(266, bundle);
                }
            }.start();
            // Returning true tells MediaPlayer the error was handled, so onCompletion is not
            // called as well.
            return true;
        }
    };

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            Logger.debug(TAG, "onCompletion");
            if (mp == mediaPlayer) {
                // Completion only marks the status; the engine stays alive, so a file can be
                // sought or played again.
                status = Status.PLAYER_PLAYBACK_END;
            }
        }
    };

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            synchronized (engineLock) {
                if (mediaPlayer != null) {
                    // Each new SurfaceView surface goes to the current engine, and
                    // surfaceDestroyed below detaches it so the engine stops drawing into a dead
                    // surface.
                    mediaPlayer.setDisplay(holder);
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            synchronized (engineLock) {
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(null);
                }
            }
        }
    };

    private final TextureView.SurfaceTextureListener textureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            synchronized (engineLock) {
                // A new Surface is made from each texture the view offers and handed to the
                // current engine.
                surface = new Surface(texture);
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(surface);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            synchronized (engineLock) {
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
            }
            // Returning true lets the TextureView release its SurfaceTexture after the Surface
            // above was released.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };
}
