/*
 * Camera photo entry; the constructor only sets mediaType to MEDIA_IMAGE.
 */
package com.dalterex.app.core.modules.album.model;

/**
 * A photo on the camera.
 */
public class RemoteImage extends RemoteFile {

    public RemoteImage() {
        mediaType = MEDIA_IMAGE;
    }
}
