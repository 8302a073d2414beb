/*
 * Plays a media source through an IjkMediaPlayer that renders into a TextureView, keeps a status
 * value inherited from PlayerState, and reports transitions and cache progress as numbered
 * EventHandler callbacks. setDataSource and setMediaPath set the starting flag, then a background
 * thread runs doPrepare under this object's lock: it creates or resets the engine, applies
 * options, sets the source and calls prepareAsync. The engine's listener objects then drive
 * status. onPrepared and onVideoSizeChanged each start or pause playback once the player is
 * prepared and the video size is known, and the buffering and info listeners pause and resume
 * around cache levels. Completion and error stop or release the engine, and the starting flag,
 * shared with stop(), blocks a new source while a prepare is in flight.
 */
package player.ijk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import app.util.FileUtils;
import lib.base.util.Logger;
import app.base.util.NamedThread;
import sdk.media.core.common.util.PlayerListener;
import app.util.StringUtils;
import app.media.sdk.core.AppStorage;
import sdk.media.core.player.PlayerException;
import player.base.PlayerState;

import com.dalterex.libs.player.EventHandler;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IjkTexturePlayer extends PlayerState {
    private static final String TAG = "IjkMediaTextureLib";

    /**
     * Created by initPlayer and set to null by releasePlayer, so almost every method checks it for
     * null before use.
     */
    public IjkMediaPlayer mediaPlayer;
    /**
     * When set, completion and handlePlaybackEnd stop the player and hand off to it instead of
     * firing event 265.
     */
    public IMediaPlayer.OnCompletionListener completionListener;
    /** 正在启动 */
    public boolean starting = false;
    /**
     * When set, an engine error stops the player and is passed here; otherwise the player is
     * released, AppStorage.isSupportCurPlayer is set to 0 and event 4097 is fired.
     */
    public IMediaPlayer.OnErrorListener errorListener;
    /**
     * Told in onPrepared whether the video size was already known at that moment.
     */
    public PlayerListener listener;
    /**
     * Wall-clock milliseconds of the last start. onVideoSizeChanged compares it with waitTimeout
     * and sets it to 0 after a forced restart, so that restart happens once per start.
     */
    public long playStartTime;
    /**
     * Wraps the TextureView's SurfaceTexture and is replaced whenever setupSurface or
     * onSurfaceTextureAvailable attaches a new one.
     */
    public Surface surface;
    /**
     * Kept so that doPrepare reapplies the volume to each newly prepared engine.
     */
    public boolean muted;
    /**
     * Set by pause2 and cleared by play, stop, release and setupSurface. While true, the prepared
     * and size callbacks pause instead of start, and bufferingHandler does not auto-resume.
     */
    public boolean pauseRequested;
    /**
     * onPrepared starts playback only when this is true; otherwise starting is left to the first
     * onVideoSizeChanged.
     */
    public boolean videoSizeKnown = false;

    /**
     * Milliseconds of media that must be buffered ahead of playback. A value of 0 or less turns
     * off the gate in canPlayAtPercent, which then always returns true.
     */
    public int cacheTime = 0;
    /**
     * Latched in canPlayAtPercent when the play position has caught up with the buffered position,
     * and cleared once enough data is buffered again.
     */
    public boolean positionAhead = false;
    /**
     * Buffered position in ms from the last buffering update; stalledCount counts the updates in a
     * row that repeat it.
     */
    public long lastTempPosition = 0;
    public int stalledCount = 0;

    /**
     * -1 means no pending seek. seekTo2 stores the request even when seeking is not yet allowed;
     * onPrepared applies a positive value and resets it, and infoHandler tests it for >= 0.
     */
    public long seekPosition = -1;

    public IjkTexturePlayer(TextureView textureView, Context context) {
        super(textureView, context);
        // Switches the PlayerState base into texture rendering.
        this.textureMode = true;
    }

    /**
     * 播放完毕处理
     */
    public final void handlePlaybackEnd() {
        // Also reached from canPlayAtPercent when buffered data shows the clip is too short or
        // buffering stalls near the end. stop() runs in both branches below, so the engine is
        // released either way.
        resetProgress();

        this.status = PlayerState.Status.PLAYER_PLAYBACK_END;

        if (completionListener != null) {
            this.stop();
            completionListener.onCompletion(mediaPlayer);
        } else {
            this.stop();
            Bundle bundle = new Bundle();
            // The event bundle carries the current path, converted by FileUtils.toUrl, under the
            // key "url".
            String videoPath = FileUtils.toUrl(this.mediaPath);
            bundle.putString("url", videoPath);
            Logger.debug(TAG, "the url is end ,switch next,cur is:" + videoPath);
            //事件通知
            EventHandler.getInstance().callback(265, bundle);

        }

    }

    /**
     * Runs from initPlayer and from doPrepare when an engine is reused, so each new source starts
     * from IDLE with a cleared size flag and pause request. mediaPlayer must already exist.
     */
    public void setupSurface() {
        this.status = PlayerState.Status.PLAYER_IDLE;

        videoSizeKnown = false;

        pauseRequested = false;

        textureView.setSurfaceTextureListener(surfaceTextureHandler);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // If the texture is not yet available, onSurfaceTextureAvailable attaches the surface
        // later.
        if (textureView.isAvailable()) {
            this.surface = new Surface(textureView.getSurfaceTexture());
            mediaPlayer.setSurface(this.surface);
        }
    }

    public final void initPlayer() {
        Logger.debug(TAG, "init media player.");

        // The engine must exist before setupSurface, which configures its audio stream and
        // surface.
        mediaPlayer = new IjkMediaPlayer();

        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        mediaPlayer.reset();
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_SILENT);

        // Listeners are registered after the surface is set up; each one updates status and fires
        // the events described on its handler.
        setupSurface();

        mediaPlayer.setOnVideoSizeChangedListener(videoSizeHandler);
        mediaPlayer.setOnPreparedListener(preparedHandler);
        mediaPlayer.setOnBufferingUpdateListener(bufferingHandler);
        mediaPlayer.setOnCompletionListener(completionHandler);
        mediaPlayer.setOnErrorListener(errorHandler);
        mediaPlayer.setOnInfoListener(infoHandler);
        mediaPlayer.setOnSeekCompleteListener(seekCompleteHandler);
    }

    /**
     * 是否可以播放
     */
    public boolean isPlayableState() {
        // True for the states after prepare has completed: PREPARED, PLAYING, PAUSE, STOP and
        // PLAYBACK_END. It gates getDuration.
        if (mediaPlayer != null) {
            if (status == PlayerState.Status.PLAYER_PREPARED || status == PlayerState.Status.PLAYER_PLAYING ||
                    status == PlayerState.Status.PLAYER_PAUSE || status == PlayerState.Status.PLAYER_STOP ||
                    status == PlayerState.Status.PLAYER_PLAYBACK_END) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否可以播放
     */
    public boolean isActiveState() {
        // Accepts the same five states as isPlayableState and gates getCurrentPosition.
        if (mediaPlayer != null) {
            if (status == PlayerState.Status.PLAYER_PREPARED || status == PlayerState.Status.PLAYER_PLAYING ||
                    status == PlayerState.Status.PLAYER_PAUSE || status == PlayerState.Status.PLAYER_STOP ||
                    status == PlayerState.Status.PLAYER_PLAYBACK_END) {
                return true;
            }
        }

        return false;
    }


    /**
     * 是否正在播放
     */
    public boolean isPlaying2() {
        // Uses the tracked status, not the engine, so an engine paused by the buffering gate still
        // counts as playing here.
        return mediaPlayer != null &&
                status == PlayerState.Status.PLAYER_PLAYING;
    }

    /**
     * 是否可以seek
     */
    public boolean isSeekable() {
        // Same as the playable states except STOP. Used by seekTo2 before calling the engine's
        // seekTo.
        if (mediaPlayer != null) {
            if (status == PlayerState.Status.PLAYER_PREPARED || status == PlayerState.Status.PLAYER_PLAYING
                    || status == PlayerState.Status.PLAYER_PAUSE || status == PlayerState.Status.PLAYER_PLAYBACK_END) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否已经初始化
     */
    public boolean isInitialized() {
        // Any status other than IDLE, END or ERR counts, including INITED and PREPARING. Used by
        // setLooping2.
        if (mediaPlayer != null) {
            if (status == PlayerState.Status.PLAYER_IDLE || status == PlayerState.Status.PLAYER_END
                    || status == PlayerState.Status.PLAYER_ERR) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 可否开始播放
     */
    public boolean canStart() {
        // Same four states as isSeekable. Prepared and size callbacks check it before starting.
        if (mediaPlayer != null) {
            if (status == PlayerState.Status.PLAYER_PREPARED || status == PlayerState.Status.PLAYER_PAUSE
                    || status == PlayerState.Status.PLAYER_PLAYING || status == PlayerState.Status.PLAYER_PLAYBACK_END) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the stall tracking used by canPlayAtPercent. Called on a new path, a seek, release
     * and playback end.
     */
    public final void resetProgress() {
        lastTempPosition = 0;
        stalledCount = 0;
    }

    @Override
    public synchronized void pause2() {
        // The request is recorded even when nothing is playing, so a prepare still in flight ends
        // paused instead of started.
        this.pauseRequested = true;
        if (isPlaying2()) {
            Logger.debug(TAG, "pause");
            mediaPlayer.pause();
            status = PlayerState.Status.PLAYER_PAUSE;
            EventHandler.getInstance().callback(261, null);
        }
    }

    /**
     * 播放
     */
    @Override
    public synchronized void play() {
        Logger.debug(TAG, "play");
        this.pauseRequested = false;
        // Without a path there is nothing to start or reload.
        if (StringUtils.isEmpty(this.mediaPath)) {
            Logger.debug(TAG, "videoPath is invalid when play");
            return;
        }
        // When the engine is ready, playback restarts from 0, except from PLAYBACK_END, which
        // starts without seeking. playStart(true) skips the cache gate.
        if (mediaPlayer != null && canStart()) {
            Logger.debug(TAG, "play start");
            if (status != PlayerState.Status.PLAYER_PLAYBACK_END) {
                seekTo2(0);
            }
            playStart(true);
            status = PlayerState.Status.PLAYER_PLAYING;
            playStartTime = System.currentTimeMillis();
            EventHandler.getInstance().callback(260, null);
        } else {
            // Otherwise the source is loaded again asynchronously. pauseRequested is already
            // false, so the prepared or size callback starts it.
            try {
                setDataSource(this.mediaPath, this.mediaType);
            } catch (PlayerException e) {
                Logger.exception(TAG, e);
            }
        }
    }

    /**
     * 停止
     */
    @Override
    public synchronized void stop() {
        Logger.debug(TAG, "start to stop,cur status:" + status);
        // 等待正在进行的启动完成，最多约3秒
        int count = 0;
        // Lets an in-flight prepare reach onPrepared, with at most ten 300 ms waits (3 s) that
        // release this player's lock for doPrepare. On the main thread, which delivers onPrepared,
        // nothing is waited for. After that, starting is forced false so setMediaPath accepts a
        // new source.
        while(starting && count < 3000 && Looper.myLooper() != Looper.getMainLooper()){
            try {
                wait(300);
            } catch (InterruptedException ignored) {
            }
            count += 300;
        }
        // After the wait, starting is cleared whether or not the prepare finished.
        this.starting = false;
        this.status = PlayerState.Status.PLAYER_STOP;
        videoSizeKnown = false;
        pauseRequested = false;
        videoWidth = 0;
        videoHeight = 0;

        // releasePlayer then sets status to PLAYER_END, so the STOP value set above does not
        // remain after this returns.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        releasePlayer(true);
    }

    /**
     * 获取播放速度
     */
    @Override
    public float getSpeed() {
        // Without an engine the speed is reported as 1.
        if (mediaPlayer != null) {
            return mediaPlayer.getSpeed(0.0F);
        } else {
            return 1;
        }
    }

    /**
     * 销毁引擎
     */
    @SuppressLint("NewApi")
    public final synchronized void releasePlayer(boolean isReleaseListener) {
        Logger.debug(TAG, "release:" + isReleaseListener);
        // Exceptions from profiling or release are logged, so the field and state resets below
        // still run.
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
            try {
                IjkMediaPlayer.native_profileEnd();
                mediaPlayer.release();
            } catch (Exception e) {
                Logger.exception(TAG, e);
            }
            mediaPlayer = null;
        }

        // Leaves status END with sizes, flags and stall counters cleared. Later callers see
        // mediaPlayer as null until initPlayer runs again.
        this.status = PlayerState.Status.PLAYER_END;
        videoSizeKnown = false;
        pauseRequested = false;
        videoWidth = 0;
        videoHeight = 0;

        resetProgress();
    }

    @Override
    public boolean isPlayingNow() {
        // Only moves status toward PLAYING. If the engine is not playing, the tracked status
        // decides the result.
        boolean play = mediaPlayer != null
                && mediaPlayer.isPlaying();
        if (play) {
            status = PlayerState.Status.PLAYER_PLAYING;
        }
        return status == PlayerState.Status.PLAYER_PLAYING;
    }

    /**
     * 可否按当前缓存进度开始播放
     */
    public final boolean canPlayAtPercent(int percent) {
        // Decides whether enough data is buffered to play, where percent is the engine's buffering
        // percentage of the duration. With no cache requirement or no engine it always returns
        // true.
        if (cacheTime > 0 && mediaPlayer != null) {
            // A duration of 0 is not known yet, so playback is held.
            if (mediaPlayer.getDuration() == 0) {
                return false;
            }
            long duration = mediaPlayer.getDuration();
            // Clips under 1 s are treated as finished; handlePlaybackEnd stops and releases the
            // engine, which bufferingHandler then notices as a null mediaPlayer.
            if (duration < 1000) {
                Logger.debug(TAG, "duration < 1000,duration:" + duration + " onCompletioned to next");
                handlePlaybackEnd();
                return false;
            }
            if (duration < 3000) {
                Logger.debug(TAG, "isCanPlay duration < 3000,canPlay:" + duration);
                return true;
            }

            long currentPosition = mediaPlayer.getCurrentPosition();
            // Buffered position in ms. For example, percent 40 of duration 60000 gives 24000,
            // computed in long.
            long tempPosition = percent * duration / 100;
            // Counts updates in a row with an unchanged buffered position. Once more than 30
            // repeat while percent is 90 or higher, playback is ended.
            if (lastTempPosition != tempPosition) {
                lastTempPosition = tempPosition;
                stalledCount = 0;
            } else {
                stalledCount++;
            }
            if (stalledCount > 30 && percent >= 90) {
                Logger.debug(TAG, "isCanPlay curPercent:" + percent + " allowMaxCacheTime:" + stalledCount);
                handlePlaybackEnd();
                return false;
            }

            Logger.debug(TAG, "isCanPlay curPercent:" + percent + " currentPosition:" + currentPosition + " tempPosition:" + tempPosition + " duration:" + duration + " cacheTime:" + cacheTime);

            // Media that fit within cacheTime plus 1 s need less buffered. With cacheTime 5000 and
            // duration 3500, 1500 ms is enough; with duration 6000, 3000 ms is enough.
            if (duration <= cacheTime + 1000) {
                if (duration < 4000 && tempPosition >= 1500) {
                    Logger.debug(TAG, "isCanPlay tempPosition >= 1500,tempPosition:" + tempPosition);
                    positionAhead = false;
                    return true;
                }
                if (tempPosition >= 3000) {
                    Logger.debug(TAG, "isCanPlay tempPosition >= 3000,tempPosition:" + tempPosition);
                    positionAhead = false;
                    return true;
                }
            }
            // Less than cacheTime buffered always holds playback; for example, cacheTime 5000 and
            // tempPosition 4000 gives false.
            if (tempPosition < cacheTime) {
                positionAhead = false;
                return false;
            }

            // Latches once playback has passed cacheTime and reached the buffered position,
            // meaning it ran out of data.
            if (currentPosition > cacheTime && currentPosition >= tempPosition) {
                positionAhead = true;
            }

            // While latched, buffering must get cacheTime ahead of playback again. For example,
            // cacheTime 5000, duration 60000, current 20000 and tempPosition 22000 gives 22000 <
            // 25000, so false; at 25000 it passes.
            if (positionAhead) {
                if (cacheTime + currentPosition < duration) {
                    if (tempPosition < currentPosition + cacheTime && tempPosition < duration - 2000) {
                        return false;
                    }
                } else if (cacheTime + currentPosition > duration && tempPosition < duration - 2000) {
                    return false;
                }
                if (percent >= 97) {
                    positionAhead = false;
                    return true;
                }
            }
            // Any path that reaches here clears the latch and allows playback.
            positionAhead = false;
        }
        return true;
    }

    public IMediaPlayer.OnVideoSizeChangedListener videoSizeHandler = new IMediaPlayer.OnVideoSizeChangedListener() {

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            Logger.debug(TAG, "[onVideoSizeChanged]player vvideo width(" + width + ") or height(" + height + ")");
            // A zero dimension keeps the earlier size but still marks the size as known, so
            // starting is not blocked.
            if (width == 0 || height == 0) {
                Logger.error(TAG, "player invalid video width(" + width + ") or height(" + height + ")");
            } else {
                IjkTexturePlayer.this.videoWidth = width;
                IjkTexturePlayer.this.videoHeight = height;

                // initialWidth and initialHeight record the first non-zero size only, unless the
                // surface size listener changes them.
                if (IjkTexturePlayer.this.initialWidth == 0) {
                    IjkTexturePlayer.this.initialWidth = width;
                    IjkTexturePlayer.this.initialHeight = height;
                }

            }
            IjkTexturePlayer.this.videoSizeKnown = true;
            // A portrait frame sets rotation 1 before the transform is recomputed.
            if (IjkTexturePlayer.this.videoHeight > IjkTexturePlayer.this.videoWidth) {
                IjkTexturePlayer.this.setRotation(1);
            }
            updateTransform();
            Logger.debug(TAG, "isCanStart:" + canStart() + ",isVideoSizeKnown:" + IjkTexturePlayer.this.videoSizeKnown + ",isPauseInitiative:" + IjkTexturePlayer.this.pauseRequested);
            // Covers the case where prepare finished before the size was known, since onPrepared
            // then skipped starting.
            if(canStart()){
                if(IjkTexturePlayer.this.status == PlayerState.Status.PLAYER_PREPARED){
                    if(pauseRequested){
                        Logger.debug(TAG, "player pause...");
                        mediaPlayer.pause();
                        status = PlayerState.Status.PLAYER_PAUSE;
                        pauseRequested = false;
                        EventHandler.getInstance().callback(261, null);
                    }else {
                        playStart(false);
                        playStartTime = System.currentTimeMillis();
                        status = PlayerState.Status.PLAYER_PLAYING;
                        EventHandler.getInstance().callback(260, null);
                    }
                }else if(status == PlayerState.Status.PLAYER_PLAYING){
                    if(playStartTime > 0 && !mediaPlayer.isPlaying()
                            && (System.currentTimeMillis() - playStartTime) > waitTimeout){
                        playStartTime = 0;
                        Logger.debug(TAG, "player start when wait too long");
                        playStart(false);
                    }
                }
            }
        }
    };

    public IMediaPlayer.OnPreparedListener preparedHandler = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            Logger.debug(TAG, "player onPrepared seekTo:" + seekPosition);
            // Runs after prepareAsync completes; until then status is PREPARING.
            status = PlayerState.Status.PLAYER_PREPARED;

            // A pending seek of 0 or -1 is not applied here; a positive one is applied and then
            // cleared.
            if (seekPosition > 0) {
                Logger.debug(TAG, "play seekTo:" + seekPosition);
                IjkTexturePlayer.this.mediaPlayer.seekTo(seekPosition);
                seekPosition = -1;
            }

            // Looping is applied from the field, because setLooping2 reaches the engine only when
            // it is initialized.
            IjkTexturePlayer.this.mediaPlayer.setLooping(looping);
            Logger.debug(TAG, "isCanStart:" + canStart() + ",isVideoSizeKnown:" + videoSizeKnown + ",isPauseInitiative:" + pauseRequested);
            if(listener != null){
                listener.onPrepared(IjkTexturePlayer.this.videoSizeKnown);
            }
            // Starts only when the size is already known; otherwise onVideoSizeChanged performs
            // the start or pause.
            if(canStart() && videoSizeKnown){
                if(pauseRequested){
                    Logger.debug(TAG, "player pause...");
                    mediaPlayer.pause();
                    status = PlayerState.Status.PLAYER_PAUSE;
                    pauseRequested = false;
                    EventHandler.getInstance().callback(261, null);
                }else{
                    Logger.debug(TAG, "player start...");
                    // http sources go through playStart's cache gate; other paths start directly.
                    if(mediaPath.startsWith("http")){
                        playStart(false);
                    } else {
                        mediaPlayer.start();
                    }

                    status = PlayerState.Status.PLAYER_PLAYING;
                    playStartTime = System.currentTimeMillis();
                    EventHandler.getInstance().callback(260, null);
                }
            }
            // Clears the guard that setMediaPath and stop() wait on. If prepare never completes,
            // only stop() or a failed doPrepare clears it.
            starting = false;
        }
    };


    public IMediaPlayer.OnBufferingUpdateListener bufferingHandler = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // largeProbe skips the gate; progress is published as 100 with the raw percent.
            if (canPlayAtPercent(percent) || largeProbe) {
                // 可以播放
                publishCacheProgress(100, percent);

                // With autoPlay, an engine paused by the gate resumes here, unless a pause was
                // requested.
                if (autoPlay && !pauseRequested && mp != null && !mp.isPlaying()) {
                    Logger.debug(TAG, "onBufferingUpdate play start");
                    mp.start();
                }
            } else {
                // canPlayAtPercent may have released the engine through handlePlaybackEnd, leaving
                // nothing to pause.
                if (mediaPlayer == null) {
                    return;
                }
                // When data runs short while playing, the raw percent is published as both values,
                // and the engine is paused only with autoPlay.
                if (mp != null && mp.isPlaying()) {
                    publishCacheProgress(percent, percent);
                    if (autoPlay) {
                        mp.pause();
                    }
                }
            }
        }
    };

    public IMediaPlayer.OnErrorListener errorHandler = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Logger.error(TAG, "player err:" + what + ",extra:" + extra);

            // Set before either branch, though both stop() and releasePlayer leave status END.
            status = PlayerState.Status.PLAYER_ERR;
            if (errorListener != null) {
                IjkTexturePlayer.this.stop();
                errorListener.onError(mp, what, extra);
            } else {
                releasePlayer(true);
                Logger.error(TAG, "player err:" + what + ",extra:" + extra);
                AppStorage.isSupportCurPlayer = 0;

                EventHandler.getInstance().callback(4097, null);
            }
            return false;
        }
    };

    /**
     * 播放完毕
     */
    public IMediaPlayer.OnCompletionListener completionHandler = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            Logger.debug(TAG, "[onCompletion]player --onCompletioned--");
            // Set first so that the stop or restart below starts from PLAYBACK_END.
            status = PlayerState.Status.PLAYER_PLAYBACK_END;

            if (completionListener != null) {
                IjkTexturePlayer.this.stop();
                completionListener.onCompletion(mediaPlayer);
            } else {
                // A looping engine restarts without the cache gate; the end event below is still
                // fired with the url.
                if (mediaPlayer.isLooping()) {
                    IjkTexturePlayer.this.playStart(true);
                    status = PlayerState.Status.PLAYER_PLAYING;
                    playStartTime = System.currentTimeMillis();
                }
                Bundle bundle = new Bundle();
                String videoPath = FileUtils.toUrl(IjkTexturePlayer.this.mediaPath);
                bundle.putString("url", videoPath);
                Logger.debug(TAG, "the url is end ,cur is:" + videoPath);
                //事件通知
                EventHandler.getInstance().callback(265, bundle);
            }
        }
    };

    public IMediaPlayer.OnInfoListener infoHandler = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(final IMediaPlayer mp, int what, int extra) {
            Logger.debug(TAG, "[onInfo]onInfo:what:" + what + ",extra:" + extra);
            // Unless largeProbe is set, progress 10 with percent -1 is published and the engine is
            // paused until buffering ends.
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                Logger.debug(TAG, "media buffering start.......");
                if (!largeProbe) {
                    publishCacheProgress(10, -1);

                    if (mediaPlayer != null) {
                        mediaPlayer.pause();
                    }
                }
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                Logger.warn(TAG, "media buffering end.......seekTo:" + seekPosition + " curStatus:" + status);

                // After a seek request made from PLAYBACK_END, status becomes PLAYING and event
                // 260 is fired, without starting the engine here.
                if (seekPosition >= 0 && status == PlayerState.Status.PLAYER_PLAYBACK_END) {
                    status = PlayerState.Status.PLAYER_PLAYING;
                    //事件通知
                    EventHandler.getInstance().callback(260, null);
                    return false;
                }

                // Playing in status but stopped in the engine: resume through the cache gate.
                if (status == PlayerState.Status.PLAYER_PLAYING && !mediaPlayer.isPlaying()) {
                    Logger.debug(TAG, "on buffering Complete do start");
                    playStart(false);
                    playStartTime = System.currentTimeMillis();
                } else if (status != PlayerState.Status.PLAYER_PAUSE) {
                    // Any other state except PAUSE starts playback unconditionally.
                    playStart(true);
                }
                // Published on every buffering end that passes the early return above.
                publishCacheProgress(100, -1);
            } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                Logger.warn(TAG, "media video out.......");
                //事件通知
                EventHandler.getInstance().callback(274, null);
            }
            return false;
        }
    };

    public IMediaPlayer.OnSeekCompleteListener seekCompleteHandler = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            Logger.debug(TAG, "[onSeekComplete] ");
            // A seek that leaves a PLAYING status with a stopped engine resumes it without the
            // cache gate.
            if (status == PlayerState.Status.PLAYER_PLAYING && !mediaPlayer.isPlaying()) {
                Logger.debug(TAG, "onSeekComplete do start");
                playStart(true);
                playStartTime = System.currentTimeMillis();
            }
        }
    };


    /**
     * 开始播放；在线源自动播放且未忽略缓存时，视缓存情况决定开始或暂停
     */
    public final void playStart(boolean preIgnore) {
        // With no engine, for example after a release, this does nothing.
        if (mediaPlayer == null) return;
        // preIgnore, autoPlay off or a non-http path start at once. Otherwise an online autoPlay
        // source waits for bufferingHandler to start it once canPlayAtPercent passes.
        if (!autoPlay || preIgnore || !mediaPath.startsWith("http")) {
            Logger.debug(TAG, "playStart start");
            mediaPlayer.start();
            status = PlayerState.Status.PLAYER_PLAYING;
        } else {
            // A local http source with no cache requirement starts without changing status.
            if(cacheTime <= 0 && mediaPath.startsWith("http://127.0.0.1")){
                Logger.debug(TAG, "playStart start");
                mediaPlayer.start();
            }else if (mediaPlayer.getDuration() != 0 && mediaPlayer.getDuration() < 3) {
                Logger.debug(TAG, "playStart start");
                mediaPlayer.start();
                status = PlayerState.Status.PLAYER_PLAYING;
            } else {
                Logger.debug(TAG, "playStart pause");
                mediaPlayer.pause();
            }
        }
    }


    /**
     * 是否循环播放
     */
    @Override
    public void setLooping2(boolean looping) {
        // Stored in either case; onPrepared applies the stored value to the next prepared engine.
        if (isInitialized()) {
            mediaPlayer.setLooping(looping);
        }
        this.looping = looping;
    }

    /**
     * 禁用和启用声音
     */
    @Override
    public void setMuted(boolean muted) {
        // Volume is set to 0 or 100 on both channels, and the flag is remembered for doPrepare.
        this.muted = muted;
        if (mediaPlayer != null) {
            if (muted) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(100, 100);
            }
        }
    }


    /**
     * 跳转到指定位置
     */
    @Override
    public void seekTo2(long mSec) {
        // A negative value is ignored and leaves any pending seek untouched.
        if (mSec < 0) {
            Logger.debug(TAG, "seek value invalid :" + mSec);
            return;
        }
        resetProgress();
        // Stored before the seekable check, so a positive value requested during a prepare is
        // applied in onPrepared.
        seekPosition = mSec;
        if (isSeekable()) {
            Logger.debug(TAG, "set seekTo:" + mSec);
            // A target at or past the end wraps to 0; for example, duration 60000 with a seek to
            // 60000 seeks to 0.
            if (mSec >= mediaPlayer.getDuration()) {
                Logger.warn(TAG, "real to set seekTo 0");
                mSec = 0;
            }
            mediaPlayer.seekTo(mSec);
        } else {
            Logger.debug(TAG, "current is not allowed seekTo:" + seekPosition + " " + status);
        }
    }

    /**
     * Milliseconds used by onVideoSizeChanged; static, so it is shared by all instances.
     */
    public static long waitTimeout = 100;

    /**
     * 获得播放进度
     */
    @Override
    public long getCurrentPosition() {
        // Outside the active states the position is reported as 0.
        if (isActiveState()) {
            long pos = mediaPlayer.getCurrentPosition();
            return pos;
        } else {
            return 0;
        }
    }


    /**
     * 获取当前视频长度
     */
    @Override
    public long getDuration() {
        // Outside the playable states the duration is reported as 0.
        if (isPlayableState()) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Reuses the base extras bundle, clearing it on each call. Callers pass pairs such as (0,0),
     * (5,0), (10,0), (10,-1), (100,-1), (100,percent) and (percent,percent).
     */
    public final void publishCacheProgress(int max, int progress) {
        extras.clear();
        extras.putInt("cache_value", max);
        extras.putInt("percent", progress);
        //事件通知
        EventHandler.getInstance().callback(259, extras);
    }

    /**
     * 销毁引擎
     */
    @Override
    public void destroy() {
        // Does nothing in STOP. Also called when the TextureView's surface is destroyed.
        if (status == PlayerState.Status.PLAYER_STOP) {
            return;
        }
        releasePlayer(true);
        Logger.debug(TAG, "destroyed.");
    }

    @Override
    public void setAutoPlay(boolean autoPlayOnline) {
        super.setAutoPlay(autoPlayOnline);
    }

    /**
     * Set by setLooping2 and applied to the engine in onPrepared.
     */
    public boolean looping = false;
    /** 大容量探测 */
    public boolean largeProbe = false;


    /**
     * 设定切换Media Source
     */
    public synchronized int setMediaPath(String mediaPath, int tMediaType, boolean isRetry) {
        Logger.debug(TAG, "setMediaPath:" + mediaPath);

        // Stall counters are reset even when the call is rejected below.
        this.resetProgress();

        if (StringUtils.isEmpty(mediaPath)) {
            Logger.warn(TAG, "setMediaPath is invalid:" + mediaPath);
            return -1;
        }

        // A second source is refused while a prepare is pending. An empty path is also refused,
        // and both return -1.
        if (starting) {
            Logger.warn(TAG, "isPlayStarting now, return");
            return -1;
        }
        // Cleared by onPrepared, stop() or a failed doPrepare.
        this.starting = true;

        if (isRetry) {
            publishCacheProgress(0, 0);
        }

        // Returns 0 before preparing has happened; the outcome arrives through the listeners and
        // events.
        startPreparing(mediaPath, isRetry);
        return 0;
    }

    public final void startPreparing(final String mediaPath, final boolean isRetry) {
        // The new thread's doPrepare waits for this object's lock, which setMediaPath holds until
        // it returns.
        new NamedThread("ijk_playing"){
            @Override
            public void vrun() {
                try {
                    doPrepare(mediaPath, isRetry, true);
                } catch (Exception e) {
                    Logger.exception(TAG, e);
                }
            }
        }.start();
    }

    public final synchronized void doPrepare(String mediaPath,
                                       final boolean isRetry, boolean isSync) {
        try {
            boolean reset = false;
            // The engine is created when missing. From startPreparing, isSync is true, so an
            // existing engine is reset and its surface set up again.
            if (mediaPlayer == null) {
                initPlayer();
                reset = true;
            } else {
                if (isSync) {
                    mediaPlayer.reset();
                    reset = true;
                }
                // setupSurface returns status to IDLE before the new source is set.
                setupSurface();
            }

            if (isRetry) {
                publishCacheProgress(5, 0);
            }

            // Options are set before setDataSource and prepareAsync on each prepare.
            try {
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-hevc", 1L);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1L);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1L);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_timeout", -1L);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0L);

                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "reconnect", 5L);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L);
                // 1024 * 1024 bytes of buffer.
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1024 * 1024);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "infbuf", 1L);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);

                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 100L);
                // rtspOverTcp selects the RTSP transport.
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "rtsp_transport", rtspOverTcp ? "tcp" : "udp");
                // formatprobesize is set only in largeProbe mode.
                if(largeProbe){
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "formatprobesize", 102400L);
                }

                if (muted) {
                    mediaPlayer.setVolume(0, 0);
                } else {
                    mediaPlayer.setVolume(100, 100);
                }

                // The path field changes only when the engine was reset; otherwise prepareAsync
                // runs again on the source already set.
                if (reset) {
                    Logger.debug(TAG, "ijkPlayer.setDataSource");

                    this.mediaPath = mediaPath;
                    mediaPlayer.setDataSource(mediaPath);
                    this.status = PlayerState.Status.PLAYER_INITED;
                    EventHandler.getInstance().callback(276, null);
                }
                mediaPlayer.prepareAsync();
                this.status = PlayerState.Status.PLAYER_PREPARING;
            } catch (IllegalStateException e) {
                Logger.warn(TAG, "reset when IllegalStateException");

                try {
                    mediaPlayer.reset();
                    // Uses the field, which the reset branch above has already set to the new
                    // path.
                    mediaPlayer.setDataSource(this.mediaPath);
                    this.status = PlayerState.Status.PLAYER_INITED;
                    mediaPlayer.prepareAsync();
                    this.status = PlayerState.Status.PLAYER_PREPARING;
                } catch (IllegalStateException e2) {
                    Logger.warn(TAG, "reset when IllegalStateException2");
                    this.starting = false;
                    this.status = PlayerState.Status.PLAYER_ERR;
                    releasePlayer(true);
                    AppStorage.isSupportCurPlayer = 0;
                    EventHandler.getInstance().callback(4097, null);
                }
            }

            Logger.debug(TAG, "PLAYER_PREPARING,next  to start.");

            if (isRetry) {
                publishCacheProgress(10, 0);
            }
        } catch (Exception e) {
            Logger.error(TAG, "doPrepare Exception:" + e);
            this.starting = false;
            this.status = PlayerState.Status.PLAYER_ERR;
            releasePlayer(true);
            AppStorage.isSupportCurPlayer = 0;
            EventHandler.getInstance().callback(4097, null);
        }
    }

    @Override
    public synchronized int setDataSource(String videoPath, int mediaType) {
        // isRetry is always true here, so the (0,0), (5,0) and (10,0) progress events are
        // published. The result is setMediaPath's 0 or -1.
        this.mediaType = mediaType;
        return setMediaPath(videoPath, mediaType, true);
    }

    @Override
    public boolean setSpeed(float speed){
        // Returns true even when there is no engine to apply the speed to.
        if(mediaPlayer != null){
            mediaPlayer.setSpeed(speed);
        }
        return true;
    }

    public TextureView.SurfaceTextureListener surfaceTextureHandler = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false tells the TextureView not to release the SurfaceTexture itself.
            IjkTexturePlayer.this.destroy();
            return false;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            Logger.debug(TAG, "[onSurfaceTextureSizeChanged] width:" + width + ",height:" + height);
            // Seeds the video size from the view when no video size is known yet.
            if (videoWidth == 0) {
                videoWidth = width;
                videoHeight = height;
            }

            // Zero or unchanged sizes skip the transform update.
            if (width == 0 || height == 0)
                return;
            if (initialWidth == width && initialHeight == height)
                return;
            initialWidth = width;
            initialHeight = height;
            updateTransform();
        }

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            Logger.debug(TAG, "[onSurfaceTextureAvailable] width:" + width + ",height:" + height);
            // Without an engine, nothing is attached; setupSurface attaches the surface once
            // initPlayer runs.
            if (mediaPlayer != null) {
                IjkTexturePlayer.this.surface = new Surface(surface);
                mediaPlayer.setSurface(IjkTexturePlayer.this.surface);
            }
        }
    };
}
