/*
 * Base type the screens use to drive any video page, whatever players it holds. Subclasses
 * implement play, stop, resumePlay, release and updateLayout, and put their engine in playerState.
 * stopPlay and resize only forward to stop and updateLayout.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import player.base.PlayerState;

/**
 * One page of a video pager: a player drawing into this layout and the controller bar over it.
 * The screens play, stop, release and resize pages only through this type.
 */
public abstract class AbsPlayView extends FrameLayout {

    /**
     * Subclasses set this to the engine their callers act on; the dual-camera page puts its first
     * player here.
     */
    public PlayerState playerState;
    /** The controller bar of the page (the remote player sets this one). */
    public SimplePlayerControllerLayout controller;
    /** The controller bar of the page (the local players set this one). */
    public SimplePlayerControllerLayout controllerLayout;

    public AbsPlayView(Context context) {
        super(context);
    }

    public AbsPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The controller bar, whichever field the screen set. */
    public SimplePlayerControllerLayout getController() {
        // controllerLayout wins when both are set; the result is null when neither is.
        return controllerLayout != null ? controllerLayout : controller;
    }

    /** Plays url; position is a start offset in ms (negative: from the start). */
    public abstract void play(String url, long position, Object extra);

    public abstract void stop();

    public void stopPlay() {
        stop();
    }

    public abstract void resumePlay();

    public abstract void release();

    /** Lays the page out for the orientation and screen size. */
    public abstract void updateLayout(boolean portrait, int screenWidth, int screenHeight);

    public void resize(boolean portrait, int screenWidth, int screenHeight) {
        updateLayout(portrait, screenWidth, screenHeight);
    }
}
