/*
 * A SurfacePlayer on a TextureView that also holds, as public fields, the RemoteVideo and Device
 * it is meant for. Playing still goes entirely through the inherited MediaPlayer path.
 */
package sdk.cam.app.core.media.player;

import android.content.Context;
import android.view.TextureView;

import player.surface.SurfacePlayer;

import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Base of player type 11 (JieliPlaybackPlayer, which PlayerFactory builds) for MJPEG recordings of
 * Jieli cameras (devType 4): told which camera video it plays and from which device.
 */
public class MjpegPlayer extends SurfacePlayer {

    public RemoteVideo remoteVideo;
    public Device device;

    public MjpegPlayer(TextureView view, Context context) {
        super(view, context);
    }
}
