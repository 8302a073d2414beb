package com.dalterex.app.ui.activity;

/**
 * Player for GoPlus cameras (devApiType 7), opened from the camera album with the videos in
 * RemoteResService.tmpDownFileList and "img_pos". It is the remote video player, which for
 * these cameras starts playback mode and plays the camera's RTSP stream.
 */
public class GoplusPlayerActivity extends RemoteVideoPlayerActivity {
}
