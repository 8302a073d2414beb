package base.player.rtsp;

import android.content.Context;
import android.os.Bundle;
import android.view.SurfaceView;

import player.surface.SurfacePlayer;

/**
 * The background reader of the camera's RTSP stream that CameraService keeps while no preview
 * screen is open (its callback is the AR binder). It plays the stream through MediaPlayer,
 * without a view when given none, and keeps its events away from the preview screens.
 */
public class RtspDemuxerImpl extends SurfacePlayer {

    public RtspDemuxerImpl(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
    }

    @Override
    protected void sendEvent(int what, Bundle extras) {
        // Not a preview: the screens listening on EventHandler must not take these for theirs.
    }
}
