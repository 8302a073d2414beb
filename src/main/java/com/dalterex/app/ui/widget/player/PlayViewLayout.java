/*
 * Wraps one player engine in a page whose TextureView sits below a cover ImageView. setMode makes
 * the engine, reapplies the stored hardware-decode and loop flags, and rebinds the controller, so
 * those setters may be called before or after a switch. play, stop and resumePlay keep playState
 * and the engine's url in step. stop clears the url, and resumePlay takes a cleared url as the
 * sign to restart from playUrl.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.bootstrap.util.BitmapUtils;
import app.preview.PlayerFactory;
import app.util.StringUtils;
import player.base.PlayerState;

/**
 * A video page with one player: a TextureView under the controller bar, an optional cover
 * picture until playback starts, and a player engine chosen by setMode/setPlayerType
 * (3 IJK, 4 Exo, 11 MJPEG; see PlayerFactory).
 */
public class PlayViewLayout extends AbsPlayView {

    public static final int PLAY_STATE_IDLE = 0;
    public static final int PLAY_STATE_PLAYING = 1;
    public static final int PLAY_STATE_STOPPED = 2;
    public static final int PLAY_STATE_ERROR = 3;

    public TextureView textureView;
    public ImageView coverView;
    /** The engine; the same object as playerState. */
    public PlayerState playerLib;
    /**
     * This is -1 only until the first setMode in init; after that it holds the last type passed to
     * setMode.
     */
    public int playerType = -1;
    /** PLAY_STATE_*: idle, playing, stopped, or the engine refused the url. */
    public int playState = PLAY_STATE_IDLE;
    /** 0 portrait box, 1 landscape full screen. */
    public int displayMode;
    /** The screen feeds the player itself (MJPEG); the controller stays hidden. */
    public boolean customPlayer;
    public boolean cacheParentLayout;
    public boolean hwDecodeMode;
    public boolean supportPause = true;
    public boolean playLoop;
    public boolean showPlayBtn = true;
    public String playUrl;

    public PlayViewLayout(Context context) {
        super(context);
        init(context);
    }

    public PlayViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        textureView = new TextureView(context);
        // Index 0 puts the video at the bottom, so the cover added at index 1 draws above it.
        addView(textureView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        coverView.setVisibility(GONE);
        addView(coverView, 1, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Exo is the default engine; setMode or setPlayerType swaps it.
        setMode(PlayerFactory.MP_TYPE_EXO_PLAYER);
    }

    public void setCacheParentLayout(boolean cache) {
        cacheParentLayout = cache;
    }

    public void setHwDecodeMode(boolean hwDecode) {
        hwDecodeMode = hwDecode;
        if (playerState != null) {
            playerState.setHwDecoder(hwDecode);
        }
    }

    public void setSupportPause(boolean supportPause) {
        this.supportPause = supportPause;
    }

    public void setPlayLoop(boolean loop) {
        playLoop = loop;
        if (playerState != null) {
            playerState.setLooping2(loop);
        }
    }

    public void setShowPlayBtn(boolean show) {
        showPlayBtn = show;
    }

    /** Replaces the engine by one of the given PlayerFactory type; the controller follows. */
    public void setMode(int type) {
        // The old engine is released before its replacement is made. PlayerFactory.create may
        // return null, and play then reports PLAY_STATE_ERROR.
        if (playerState != null) {
            playerState.release();
        }
        playerType = type;
        playState = PLAY_STATE_IDLE;
        playerState = PlayerFactory.create(textureView, getContext(), type);
        playerLib = playerState;
        if (playerState != null) {
            // The setters store hwDecodeMode and playLoop, so settings made on the old engine
            // carry over to the new one.
            playerState.setHwDecoder(hwDecodeMode);
            playerState.setLooping2(playLoop);
        }
        SimplePlayerControllerLayout bar = getController();
        if (bar != null) {
            bar.setPlayerLib(playerState);
        }
    }

    public void setPlayerType(int type) {
        setMode(type);
    }

    /** Shows the picture at path until playback starts. */
    public void setPlaybackCover(String path, boolean show) {
        // A hidden request or an empty path hides the cover, and so does a file that decodes to
        // null.
        if (!show || StringUtils.isEmpty(path)) {
            coverView.setVisibility(GONE);
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(path, 640, 360, false);
        coverView.setImageBitmap(bitmap);
        coverView.setVisibility(bitmap != null ? VISIBLE : GONE);
    }

    @Override
    public void play(String url, long position, Object extra) {
        if (playerState == null) {
            playState = PLAY_STATE_ERROR;
            return;
        }
        playUrl = url;
        playerState.url = url;
        playerState.setAutoPlay(true);
        playerState.setWidth(getWidth());
        playerState.setHeight(getHeight());
        // The engine always starts at 0, and a later seek applies the offset. Example: play(url,
        // 5000, null) plays from 0 and then seeks to 5000 ms, while -1 or 0 skips the seek. A
        // negative return from the engine marks PLAY_STATE_ERROR.
        int ret = playerState.play(url, 0);
        playState = ret < 0 ? PLAY_STATE_ERROR : PLAY_STATE_PLAYING;
        if (position > 0) {
            playerState.seekTo((int) position);
        }
        // The cover is hidden even when the engine refused the url.
        coverView.setVisibility(GONE);
        SimplePlayerControllerLayout bar = getController();
        if (bar != null) {
            bar.setPlayerLib(playerState);
            bar.resetSpeed();
            // Speed is reset on every play; the progress refresh is skipped for customPlayer
            // pages.
            if (!customPlayer) {
                bar.refreshProgress();
            }
        }
    }

    @Override
    public void stop() {
        if (playerState != null) {
            playerState.stop();
            // resumePlay reads the cleared url as "stopped".
            playerState.url = null;
        }
        // An error state survives stop, so a refused url stays reported until the next play,
        // setMode or release.
        if (playState != PLAY_STATE_ERROR) {
            playState = PLAY_STATE_STOPPED;
        }
    }

    @Override
    public void resumePlay() {
        if (playerState == null) {
            return;
        }
        // After stop the engine url is empty, so the page replays playUrl from the start (-1).
        // Otherwise the engine is asked to resume where it is.
        if (StringUtils.isEmpty(playerState.url) && !StringUtils.isEmpty(playUrl)) {
            play(playUrl, -1, null);
        } else {
            playerState.resume();
        }
    }

    @Override
    public void release() {
        // The engine is released but stays in playerState; only setMode makes a new one.
        if (playerState != null) {
            playerState.release();
        }
        playState = PLAY_STATE_IDLE;
    }

    @Override
    public void updateLayout(boolean portrait, int screenWidth, int screenHeight) {
        displayMode = portrait ? 0 : 1;
        if (playerState == null) {
            return;
        }
        // Portrait uses the full screen width and a 16:9 height, so 1080 wide gives 1080 x 607.
        // Landscape uses long side by short side, so 1080 x 2340 gives 2340 x 1080. Once the view
        // is laid out, its own width replaces the long side.
        int w = portrait ? screenWidth : Math.max(screenWidth, screenHeight);
        int h = portrait ? screenWidth * 9 / 16 : Math.min(screenWidth, screenHeight);
        if (getWidth() > 0 && !portrait) {
            w = getWidth();
        }
        playerState.setWidth(w);
        playerState.setHeight(h);
        playerState.applyLayout();
    }
}
