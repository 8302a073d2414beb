/*
 * Base for player states that decode into their own buffer and expose a frameGrabber for reading
 * the frame shown now.
 */
package app.player.impl;

import android.content.Context;
import android.view.View;

import app.media.FrameGrabber;
import player.base.PlayerState;

/**
 * A player that decodes into its own frame buffer, from which frameGrabber copies the shown frame.
 */
public abstract class BufferPlayer extends PlayerState {
    public FrameGrabber frameGrabber;

    public BufferPlayer(View view, Context context) {
        super(view, context);
    }
}
