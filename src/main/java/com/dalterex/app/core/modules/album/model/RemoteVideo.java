/*
 * Camera video entry that adds its time span and the camera paths of its GPS and gyro files. The
 * constructor sets MEDIA_VIDEO, so its download goes to the video folder.
 */
package com.dalterex.app.core.modules.album.model;

/**
 * A video on the camera, with its time span and the paths of its GPS and gyro data files.
 */
public class RemoteVideo extends RemoteFile {
    public long startTime;
    public long endTime;
    public long duration;
    /** Full path of its GPS track file on the camera, when the list gives one. */
    public String gpsPath;
    /** Path of its gyro data file on the camera, when the list gives one. */
    public String gyroPath;

    public RemoteVideo() {
        mediaType = MEDIA_VIDEO;
    }
}
