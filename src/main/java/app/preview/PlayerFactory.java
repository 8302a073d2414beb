/*
 * Builds a player for a numeric player type by casting the given view to the surface kind that
 * player class takes, then constructing it with the context. Callers pick one of the MP_TYPE
 * constants and must pass a matching view, or the cast throws ClassCastException. An unrecognised
 * type returns null.
 */
package app.preview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import app.device.mode.player.GoPlusGlPlayer;
import app.device.mode.player.GoPlusPreviewPlayer;
import app.camera.device.api.icatch.ICatchPlayer;
import app.preview.jieli.JieliLivePlayer;
import app.preview.jieli.JieliPlaybackPlayer;
import player.base.PlayerState;
import app.media.sdk.core.ijk.IjkPreviewPlayer;
import player.surface.RtspMdcPlayer;
import player.surface.StreamPlayer;
import player.surface.SurfacePlayer;
import player.ijk.ExoTexturePlayer;
import player.ijk.IjkTexturePlayer;

import com.dalterex.app.core.modules.base.DalterexSDK;

public class PlayerFactory {
    public static final int MP_TYPE_RTSP = 0x01;
    public static final int MP_TYPE_STREAM_MC = 0x02;
    public static final int MP_TYPE_IJK = 0x03;
    public static final int MP_TYPE_EXO_PLAYER = 0x04;
    public static final int MP_TYPE_GOPLUS = 0x05;
    public static final int MP_TYPE_ICATCH = 0x06;
    public static final int MP_TYPE_PREVIEW_ICATCH = 0x07;
    public static final int MP_TYPE_PREVIEW_GOPLUS = 0x08;
    public static final int MP_TYPE_RTSP_MDC = 0x09;
    public static final int MP_TYPE_RTSP_IJK = 0x0a;
    public static final int MP_TYPE_JIELI_PLAYBACK = 0x0b;
    public static final int MP_TYPE_JIELI_LIVE = 0x0c;

    /**
     * View type needed by each case: SurfaceView for RTSP, STREAM_MC, PREVIEW_ICATCH, RTSP_IJK and
     * RTSP_MDC; TextureView for IJK, EXO_PLAYER, ICATCH, JIELI_PLAYBACK and JIELI_LIVE;
     * GLSurfaceView for GOPLUS; and any View for PREVIEW_GOPLUS.
     */
    public static PlayerState create(View playerView, Context context, int playerType){
        PlayerState ret = null;
        switch(playerType){
            case MP_TYPE_RTSP:
                ret = new SurfacePlayer((SurfaceView)playerView, context);
                break;
            case MP_TYPE_STREAM_MC:
                ret = new StreamPlayer((SurfaceView)playerView, context);
                break;
            // PREVIEW_ICATCH builds the same SurfacePlayer as MP_TYPE_RTSP, whereas MP_TYPE_ICATCH
            // uses ICatchPlayer on a TextureView.
            case MP_TYPE_PREVIEW_ICATCH:
                ret = new SurfacePlayer((SurfaceView)playerView, context);
                break;
            case MP_TYPE_IJK:
                ret = new IjkTexturePlayer((TextureView)playerView, context);
                break;
            case MP_TYPE_RTSP_IJK:
                ret = new IjkPreviewPlayer((SurfaceView)playerView, context);
                break;
            case MP_TYPE_EXO_PLAYER:
                ret = new ExoTexturePlayer((TextureView)playerView, context);
                break;
            case MP_TYPE_GOPLUS:
                ret = new GoPlusGlPlayer((GLSurfaceView)playerView, context);
                break;
            case MP_TYPE_ICATCH:
                ret = new ICatchPlayer((TextureView)playerView, context);
                break;
            case MP_TYPE_RTSP_MDC:
                ret = new RtspMdcPlayer((SurfaceView)playerView, context);
                // Only this type gets the hardware-decoder choice. It is read from the SDK config
                // once, at creation, so later config changes do not reach an existing player.
                ret.setHwDecoder(DalterexSDK.configMgr.config.getIsHwDecoder());
                break;
            case MP_TYPE_PREVIEW_GOPLUS:
                ret = new GoPlusPreviewPlayer(playerView, context);
                break;

            case MP_TYPE_JIELI_PLAYBACK:
                ret = new JieliPlaybackPlayer((TextureView)playerView, context);
                break;
            case MP_TYPE_JIELI_LIVE:
                ret = new JieliLivePlayer((TextureView) playerView, context);
                break;
            // The result is null here, so callers must check it before using the player.
            default:
                break;
        }
        return ret;
    }
}
