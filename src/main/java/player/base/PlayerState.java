/*
 * Holds the state every player engine shares and supplies default behaviour for the rest. The
 * constructor sorts the view into surfaceView or textureView, screens write the public fields and
 * setters, and engines override play, stop and the pause, seek and speed hooks. Controller-bar
 * calls forward to those hooks, and destroy, release and reset all come down to stop(). Layout
 * work is posted to the view's thread, and it reads the box and video size when it runs, not when
 * it is posted.
 */
package player.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import base.sdk.common.media.api.ConfigurablePlayer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of every video player (live preview, remote and local playback): the view it draws into,
 * the display and stream settings the screens set, the playback status, and the calls the
 * presenters make. Engines override what they support; the rest keeps the defaults here.
 */
public abstract class PlayerState implements ConfigurablePlayer {

    /** Life cycle of the engine, read by the presenters and the controller bar. */
    public enum Status {
        PLAYER_IDLE,
        PLAYER_INITED,
        PLAYER_PREPARING,
        PLAYER_PREPARED,
        PLAYER_PLAYING,
        PLAYER_PAUSE,
        PLAYER_STOP,
        PLAYER_PLAYBACK_END,
        PLAYER_END,
        PLAYER_ERR
    }

    public Context context;
    /** The view the picture goes to (SurfaceView, TextureView or GLSurfaceView); null plays without one. */
    public View contentView;
    public SurfaceView surfaceView;
    public TextureView textureView;
    public boolean textureMode;

    /**
     * Volatile because engine callbacks and starting threads write it while other threads read it.
     */
    public volatile Status status = Status.PLAYER_IDLE;
    public String mediaPath;
    public int mediaType;
    /** Reused for the event extras some engines send. */
    public Bundle extras = new Bundle();

    /** Display box the screen gives the player; 0 leaves the view's own size. */
    public int width;
    public int height;
    public int scaleMode;
    public boolean mirrorEnabled;
    public boolean flipEnabled;
    public boolean autoPlay;
    public boolean hardwareDecode;
    public boolean rtspOverTcp;
    public int streamMode;
    public boolean enabled = true;
    public boolean streaming;
    public int dataPort;
    public Object callback;
    public int resolutionX;
    public int resolutionY;
    public int bitrate;

    /**
     * Size of the decoded picture, 0 until the engine reports it; refreshView fits the view to the
     * video's shape only while both are positive.
     */
    public int videoWidth;
    public int videoHeight;
    public int alignedWidth;
    public int alignedHeight;
    public int initialWidth;
    public int initialHeight;
    public int rotation;

    /** Url being played by the playback screens; empty until play starts. */
    public String url;
    /** The view the video is drawn in (same as contentView), scaled by the controller's pinch. */
    public View videoView;
    /** Pan of a zoomed video in pixels, applied by applyLayout. */
    public int offsetX;
    public int offsetY;
    /** 1 fits the whole picture in the box, 8 fills the box. */
    public int fitMode = 1;

    public PlayerState(View view, Context context) {
        this.context = context;
        this.contentView = view;
        this.videoView = view;
        // A GLSurfaceView is a SurfaceView, so it lands in surfaceView. Any other view type sets
        // neither field, which leaves snapshots and the subclasses' surface hooks without a
        // target.
        if (view instanceof SurfaceView) {
            surfaceView = (SurfaceView) view;
        } else if (view instanceof TextureView) {
            textureView = (TextureView) view;
            textureMode = true;
        }
    }

    /** Stops playback and frees the engine; the player can be started again. */
    public abstract void stop();

    /**
     * Opens a media path of the given type. Engines that play files or streams on request
     * override it; returns 0 when the start was accepted, -1 otherwise.
     */
    public int setDataSource(String path, int mediaType) {
        // Default for engines that can't open media on request, so the start paths below report
        // failure.
        return -1;
    }

    /** Plays url; live players start their preview here. Returns 0 on success. */
    public int play(String url, int mediaType) {
        return startPreview(url, mediaType);
    }

    /** Starts the live stream at url; returns 0 once it shows, -1 on failure or timeout. */
    public int startPreview(String url, int timeOut) {
        return setDataSource(url, timeOut);
    }

    /** Resumes or restarts the current media. */
    public void play() {
    }

    public void pause2() {
    }

    public void seekTo2(long mSec) {
    }

    public void setLooping2(boolean looping) {
    }

    public void setMuted(boolean muted) {
    }

    public boolean setSpeed(float speed) {
        return false;
    }

    public float getSpeed() {
        return 1;
    }

    public boolean isPlayingNow() {
        // Judged by status alone here; SurfacePlayer asks its MediaPlayer instead.
        return status == Status.PLAYER_PLAYING;
    }

    public long getCurrentPosition() {
        return 0;
    }

    public long getDuration() {
        return 0;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Frees the engine for good. */
    public void destroy() {
        // destroy, release and reset all end in stop(), so an engine that overrides stop changes
        // all three.
        stop();
    }

    public void release() {
        destroy();
    }

    /** Brings the engine back to its idle state before a new start. */
    public void reset() {
        stop();
    }

    /** Forgets the video size after the camera changed its picture, and lays the view out again. */
    public void resetPlayer() {
        // Zeroing the size makes refreshView fill the whole box until the engine reports the new
        // size.
        videoWidth = 0;
        videoHeight = 0;
        refreshView();
    }

    public Status getStatus() {
        return status;
    }

    public boolean isStarted() {
        // Preparing, prepared, playing and paused count as started; idle, inited, stop, end,
        // playback end and error do not.
        return status == Status.PLAYER_PREPARING || status == Status.PLAYER_PREPARED
                || status == Status.PLAYER_PLAYING || status == Status.PLAYER_PAUSE;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    public void setHwDecoder(boolean hardwareDecode) {
        this.hardwareDecode = hardwareDecode;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public void setCallback(Object callback) {
        this.callback = callback;
    }

    /** Port the camera sends its audio/video data on, for engines that read it directly. */
    public void setDataPort(int port) {
        this.dataPort = port;
    }

    @Override
    public void setResolution(int x, int y) {
        this.resolutionX = x;
        this.resolutionY = y;
    }

    @Override
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** Mirrors the picture left to right, or back. */
    public void toggleMirror() {
        final View view = contentView;
        if (view != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Negating the current scaleX means a second call undoes the first. Only the
                    // view is flipped, and the engine's output is untouched.
                    view.setScaleX(-view.getScaleX());
                }
            });
        }
    }

    /** Called by engines once the video size is known. */
    public void applyVideoSize() {
        refreshView();
    }

    public void updateTransform() {
        refreshView();
    }

    /**
     * Lays the view out in the display box: the whole box until the video size is known, then
     * the largest size of the video's shape that fits in it. Runs on the view's thread.
     */
    public void refreshView() {
        final View view = contentView;
        // Without a box size there is nothing to fit, so nothing is posted.
        if (view == null || width <= 0 || height <= 0) {
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                // The fields are read inside the runnable, so the latest box and video size win
                // even if they changed after posting.
                int w = width;
                int h = height;
                if (videoWidth > 0 && videoHeight > 0) {
                    // Compares the two aspect ratios by cross-multiplying in long, which needs no
                    // division and cannot overflow int. A wider video keeps the box width and
                    // shrinks the height. For a 1080x1920 box and a 1920x1080 video, 1920*1920 >
                    // 1080*1080, so h = 1080*1080/1920 = 607. Otherwise the height stays and the
                    // width shrinks.
                    if ((long) videoWidth * height > (long) videoHeight * width) {
                        h = (int) ((long) width * videoHeight / videoWidth);
                    } else {
                        w = (int) ((long) height * videoWidth / videoHeight);
                    }
                }
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                // The layout params are replaced only when the size changed, which avoids a
                // relayout on every call. A view without layout params is left alone.
                if (lp != null && (lp.width != w || lp.height != h)) {
                    lp.width = w;
                    lp.height = h;
                    view.setLayoutParams(lp);
                }
            }
        });
    }

    // Controller-bar calls of the playback screens (SimplePlayerControllerLayout, player pages).

    public boolean isPlaying() {
        return isPlayingNow();
    }

    public void seekTo(int mSec) {
        seekTo2(mSec);
    }

    public void pause() {
        pause2();
    }

    public void resume() {
        play();
    }

    public void setMute(boolean mute) {
        setMuted(mute);
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getFitMode() {
        return fitMode;
    }

    public void setFitMode(int fitMode) {
        this.fitMode = fitMode;
    }

    /** Lays the view out for the fit mode, then moves it by the pan offsets. */
    public void applyLayout() {
        final View view = contentView;
        if (view == null) {
            return;
        }
        // Fit mode 8 stretches the view over the whole box and ignores the video's shape. Any
        // other value, and 8 without a box size, takes the aspect fit of refreshView.
        if (fitMode == 8 && width > 0 && height > 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    if (lp != null) {
                        lp.width = width;
                        lp.height = height;
                        view.setLayoutParams(lp);
                    }
                }
            });
        } else {
            refreshView();
        }
        // The pan is applied as a translation, which moves the drawn view without changing its
        // layout size.
        view.setTranslationX(offsetX);
        view.setTranslationY(offsetY);
    }

    /** Writes the current frame to path as JPEG; false when no frame can be read. */
    public boolean snapshot(String path) throws java.io.IOException {
        // Only a TextureView hands its frame back as a Bitmap here, so a SurfaceView player gets
        // false; getSnapshot below reads SurfaceViews.
        if (textureView == null) {
            return false;
        }
        android.graphics.Bitmap frame = textureView.getBitmap();
        if (frame == null) {
            return false;
        }
        java.io.File file = new java.io.File(path);
        // Parent folders are created first so the output stream can open; a bare file name has no
        // parent to create.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            // Quality is 90 of 100. The bitmap is recycled in finally, whether compress succeeds
            // or the write throws.
            return frame.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            frame.recycle();
        }
    }

    public boolean saveSnapshot(String path) throws java.io.IOException {
        return snapshot(path);
    }

    /**
     * A copy of the frame the view shows now (the live players' SnapshotPlayer): the TextureView's
     * picture, or the SurfaceView's read by PixelCopy (Android 7 on) on a thread of its own, waited
     * for up to a second. Null without a view, before Android 7 or when the copy fails.
     */
    public Bitmap getSnapshot() {
        if (textureView != null) {
            return textureView.getBitmap();
        }
        if (surfaceView == null || surfaceView.getWidth() <= 0 || surfaceView.getHeight() <= 0
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        // The bitmap matches the view's current pixel size, which is why a view without a size
        // returns null above.
        Bitmap frame = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
        // The listener runs on another thread, so the result passes through a one-element array.
        // It stays ERROR_UNKNOWN when the copy hasn't finished within the second, which gives
        // null.
        final int[] result = {PixelCopy.ERROR_UNKNOWN};
        final CountDownLatch copied = new CountDownLatch(1);
        // A separate handler thread receives the callback, so the wait below works even on the
        // main thread, where waiting for a main-looper callback would block forever.
        HandlerThread copyThread = new HandlerThread("pixel_copy");
        copyThread.start();
        try {
            PixelCopy.request(surfaceView, frame, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    result[0] = copyResult;
                    copied.countDown();
                }
            }, new Handler(copyThread.getLooper()));
            copied.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and restores the flag for the caller. The result
            // then counts only if the copy had already finished.
            Thread.currentThread().interrupt();
        } finally {
            // quitSafely lets a callback that is already queued run before the thread stops.
            copyThread.quitSafely();
        }
        return result[0] == PixelCopy.SUCCESS ? frame : null;
    }
}
