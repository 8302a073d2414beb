/*
 * Static helpers wrapping BitmapFactory, MediaMetadataRetriever and file streams. decodeFile does
 * a bounds-only pass to pick a power-of-two inSampleSize, then an optional exact downscale;
 * decodeSampledFile, decodeSampledBitmap and loadBitmap only forward to it. createThumbnail grabs
 * one video frame, crops or shrinks it and releases the retriever in finally; getVideoThumbnail
 * and decodeVideoFrame forward to it. The save methods create missing parent folders and close
 * their stream quietly in finally.
 */
package app.bootstrap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import lib.base.util.Logger;
import lib.common.core.base.util.IoUtils;

/**
 * Bitmap helpers: decoding image files down-sampled to a target size, grabbing a frame of a local
 * or http video as thumbnail, and saving bitmaps or raw bytes to files. Decoders let
 * OutOfMemoryError through so callers can retry smaller.
 */
public final class BitmapUtils {

    private static final String TAG = "BitmapUtils";

    private BitmapUtils() {
    }

    /** Saves as JPEG (PNG for a .png path); false on failure. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            File f = new File(path);
            // The result of mkdirs is not checked; if the folder still cannot be made, opening the
            // stream throws and the method returns false.
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            out = new FileOutputStream(f);
            // The format follows the path suffix, case-insensitively; quality 90 matters only for
            // JPEG, since PNG is lossless.
            Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            return bitmap.compress(format, 90, out);
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static boolean saveBytes(byte[] data, String path) {
        FileOutputStream out = null;
        try {
            File f = new File(path);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            out = new FileOutputStream(f);
            // A null data array throws here and is reported as false like any write error.
            out.write(data);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    public static Bitmap decodeFile(String path, int width, int height) {
        return decodeFile(path, width, height, false);
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the image at least
     * width x height. With exact, the result is then scaled to fit inside width x height.
     */
    public static Bitmap decodeFile(String path, int width, int height, boolean exact) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // The first pass only fills outWidth and outHeight. A missing or non-image file leaves
        // them non-positive, giving null before any pixels are decoded.
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample while the next halving still covers the target. For a 4000x3000 image
        // and 1000x700 it goes 1, 2, 4 (1000x750) and stops, because 8 would give 500 wide. A zero
        // or negative target keeps sample 1.
        while (width > 0 && height > 0
                && opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (exact && bitmap != null && width > 0 && height > 0) {
            // The smaller ratio makes both sides fit. With 1000x750 decoded for 1000x700 the scale
            // is 0.933, giving 933x700; a scale of 1 or more leaves the bitmap as decoded.
            float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            if (scale < 1f) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                // createScaledBitmap may hand back the same object, and recycling it then would
                // free the result.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }
        }
        return bitmap;
    }

    public static Bitmap decodeSampledFile(String path, int width, int height) {
        return decodeFile(path, width, height, false);
    }

    public static Bitmap decodeSampledBitmap(String path, int width, int height, boolean exact) {
        return decodeFile(path, width, height, exact);
    }

    public static Bitmap loadBitmap(String path, int width, int height, boolean exact) {
        return decodeFile(path, width, height, exact);
    }

    /**
     * A frame of the video at a local path or http URL, sized like MediaStore thumbnails of that
     * kind (MICRO_KIND 96x96 crop, otherwise at most 512 px); null when no frame can be read.
     */
    public static Bitmap createThumbnail(String pathOrUrl, int kind) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
                // Remote URLs go through the overload that takes a header map, here an empty one;
                // local paths use the plain overload.
                retriever.setDataSource(pathOrUrl, new HashMap<String, String>());
            } else {
                retriever.setDataSource(pathOrUrl);
            }
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
                // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils free the full frame once the 96x96
                // centre crop is made.
                return ThumbnailUtils.extractThumbnail(frame, 96, 96, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            }
            int max = Math.max(frame.getWidth(), frame.getHeight());
            // The longer side is capped at 512: a 1920x1080 frame scales by 0.2667 to 512x288, and
            // smaller frames are returned as grabbed.
            if (max > 512) {
                float scale = 512f / max;
                Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale),
                        Math.round(frame.getHeight() * scale), true);
                if (scaled != frame) {
                    frame.recycle();
                }
                frame = scaled;
            }
            return frame;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            // release sits in its own try so an error there cannot replace the bitmap or null
            // already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public static Bitmap getVideoThumbnail(String pathOrUrl, int kind) {
        return createThumbnail(pathOrUrl, kind);
    }

    public static Bitmap decodeVideoFrame(String pathOrUrl, int kind) {
        return createThumbnail(pathOrUrl, kind);
    }
}
