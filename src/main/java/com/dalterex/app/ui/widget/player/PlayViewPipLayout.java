/*
 * Plays a video and, when one is found, its recording from the other camera. Each plays in its own
 * Exo player in one half of a vertical column. findPairPath locates the partner file and play
 * starts both. stop remembers the first url so that resumePlay can restart the pair from the
 * start. updateLayout gives both players the same size. playerState points at the first player, so
 * callers using the base type see that one.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.LinearLayout;

import app.preview.PlayerFactory;
import app.util.FileUtils;
import player.base.PlayerState;

import com.dalterex.app.core.modules.album.model.VVideo;

import java.io.File;

/**
 * A dual-camera page: the video of one camera above the video the other camera recorded at the
 * same time (same name but for the character before the extension, e.g. ..._001F.MP4 and
 * ..._001R.MP4). One controller drives both players.
 */
public class PlayViewPipLayout extends AbsPlayView {

    public TextureView firstView;
    public TextureView secondView;
    public PlayerState player;
    public PlayerState secondPlayer;
    public VVideo video;
    private String stoppedUrl;

    public PlayViewPipLayout(Context context) {
        super(context);
        init(context);
    }

    public PlayViewPipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayViewPipLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        firstView = new TextureView(context);
        secondView = new TextureView(context);
        // Both views have height 0 and weight 1, so each takes half the column height.
        column.addView(firstView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        column.addView(secondView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(column, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        player = PlayerFactory.create(firstView, context, PlayerFactory.MP_TYPE_EXO_PLAYER);
        secondPlayer = PlayerFactory.create(secondView, context, PlayerFactory.MP_TYPE_EXO_PLAYER);
        playerState = player;
    }

    /** The other camera's file of the pair video belongs to, or null when it is missing. */
    public static String findPairPath(String path) {
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File dir = file.getParentFile();
        // A dot below index 2 would leave no key of at least one character, as in "a.mp4". A path
        // with no parent has no directory to search.
        if (dot < 2 || dir == null) {
            return null;
        }
        // The key drops the character before the dot, so "VID_001F.MP4" gives "VID_001".
        String key = name.substring(0, dot - 1);
        String ext = FileUtils.getExtension(name);
        File[] files = dir.listFiles();
        // listFiles returns null when dir is not a directory or cannot be read.
        if (files == null) {
            return null;
        }
        for (File other : files) {
            String otherName = other.getName();
            int otherDot = otherName.lastIndexOf('.');
            // A match has a different name, the same length before the dot, the key as prefix and
            // the same extension ignoring case, so "VID_001R.mp4" pairs with "VID_001F.MP4".
            // listFiles has no fixed order, so with several matches whichever comes first is
            // returned.
            if (!otherName.equals(name) && otherDot == dot && otherName.startsWith(key)
                    && FileUtils.getExtension(otherName).equalsIgnoreCase(ext)) {
                return other.getAbsolutePath();
            }
        }
        return null;
    }

    /** Plays the video and its pair together from the start. */
    public void setVideo(VVideo video) {
        this.video = video;
        play(video.getLocalUrl(), -1, null);
    }

    @Override
    public void play(String url, long position, Object extra) {
        stoppedUrl = null;
        player.url = url;
        player.setAutoPlay(true);
        player.play(url, 0);
        String pair = findPairPath(url);
        // Without a pair, the second player is not started here.
        if (pair != null) {
            secondPlayer.url = pair;
            secondPlayer.setAutoPlay(true);
            secondPlayer.play(pair, 0);
        }
        // Both players get the same seek so they stay aligned; zero or negative offsets start both
        // at 0.
        if (position > 0) {
            player.seekTo((int) position);
            secondPlayer.seekTo((int) position);
        }
        SimplePlayerControllerLayout bar = getController();
        if (bar != null) {
            bar.resetSpeed();
            bar.refreshProgress();
        }
    }

    @Override
    public void stop() {
        // Only a non-null url is saved, so a second stop keeps the url saved by the first.
        if (player.url != null) {
            stoppedUrl = player.url;
        }
        player.stop();
        secondPlayer.stop();
        player.url = null;
        secondPlayer.url = null;
    }

    @Override
    public void resumePlay() {
        // After stop, resume replays the saved url from the start, and play looks up the pair
        // again. Without a stop, both players resume.
        if (stoppedUrl != null) {
            play(stoppedUrl, -1, null);
            return;
        }
        player.resume();
        secondPlayer.resume();
    }

    @Override
    public void release() {
        // Nothing here recreates the players after release.
        player.release();
        secondPlayer.release();
    }

    @Override
    public void updateLayout(boolean portrait, int screenWidth, int screenHeight) {
        // Landscape gives each player half the long side, and the height is always 16:9 of the
        // width. Example: portrait 1080 gives 1080 x 607; landscape 2340 x 1080 gives 1170 x 658.
        int w = portrait ? screenWidth : Math.max(screenWidth, screenHeight) / 2;
        int h = w * 9 / 16;
        player.setWidth(w);
        player.setHeight(h);
        secondPlayer.setWidth(w);
        secondPlayer.setHeight(h);
        player.applyLayout();
        secondPlayer.applyLayout();
    }
}
