/*
 * Local photo entry with nothing beyond VBaseFile; LocalResService files entries of this type into
 * its photo list.
 */
package com.dalterex.app.core.modules.album.model;

import java.io.File;

/**
 * A photo in the local album.
 */
public class VImage extends VBaseFile {

    public VImage() {
    }

    public VImage(File file) {
        super(file);
    }
}
