package sdk.cam.app.core.media.player;

import android.content.Context;
import android.view.TextureView;

import app.preview.jieli.JieliPlaybackPlayer;

import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Player type 11 for MJPEG recordings of Jieli cameras (devType 4): the Jieli playback player,
 * told which camera video it plays and from which device.
 */
public class MjpegPlayer extends JieliPlaybackPlayer {

    public RemoteVideo remoteVideo;
    public Device device;

    public MjpegPlayer(TextureView view, Context context) {
        super(view, context);
    }
}
