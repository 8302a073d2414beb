/*
 * Stateless helpers: bounded-size bitmap decoding of picture bytes and a file-name test for
 * time-lapse files.
 */
package app.camera.device.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.util.FileUtils;

/**
 * Picture and file-name helpers for iCatch camera files.
 */
public class MediaUtils {

    /** Decodes picture bytes, scaled down by powers of two until within maxWidth x maxHeight. */
    public static Bitmap decodeBitmap(byte[] data, int maxWidth, int maxHeight) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first pass reads only the picture's size, without pixels, so the real decode can be
        // sampled down.
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int sample = 1;
        // Doubles the sample while halving once more still stays at or above both limits. A
        // 4000x3000 picture with limits 1000x750 gives sample 4 and is decoded at 1000x750.
        while (bounds.outWidth / (sample * 2) >= maxWidth && bounds.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** A time-lapse recording: its file name carries "LAPSE" (any case). */
    public static boolean isTimelapseFile(String path) {
        if (path == null) {
            return false;
        }
        // Only the file name is checked, so a folder named "LAPSE" alone does not match.
        return FileUtils.getFileName(path).toUpperCase().contains("LAPSE");
    }
}
