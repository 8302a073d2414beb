/*
 * Static helpers on path strings and java.io.File. The name and extension functions treat both '/'
 * and '\\' as separators and count a dot only in the last segment, so they work on local paths and
 * URLs alike. Deletes run recursively and report the result as a boolean. Copy, zip and read log
 * any exception and return false or null rather than throwing. Several methods are plain aliases
 * of another one.
 */
package app.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lib.base.util.Logger;
import lib.base.util.Md5Util;
import lib.common.core.base.util.IoUtils;

/**
 * File and path helpers: names and extensions of paths or URLs, copy/move/delete, media type
 * tests by extension, zipping, and the MediaStore delete request of Android 11+.
 */
public final class FileUtils {

    private static final String TAG = "FileUtils";

    private static final List<String> IMAGE_EXTS = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif", "webp", "heic");
    private static final List<String> VIDEO_EXTS = Arrays.asList("mp4", "mov", "avi", "ts", "mkv", "3gp", "m4v", "flv", "wmv");

    private FileUtils() {
    }

    public static boolean mkdirs(String dir) {
        File f = new File(dir);
        // Returns true when the folder already exists, so a second call also succeeds; false means
        // the folder was missing and could not be made.
        return f.isDirectory() || f.mkdirs();
    }

    private static int lastSeparator(String path) {
        // Taking the later of the two separators lets Windows-style paths split too; -1 means
        // there is no separator.
        return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
    }

    /** The last path or URL segment, e.g. "clip.MP4" for "/x/clip.MP4". */
    public static String getFileName(String path) {
        // With no separator the whole string is the name, and a trailing separator gives "".
        return path == null ? null : path.substring(lastSeparator(path) + 1);
    }

    public static String getNameFromPath(String path) {
        return getFileName(path);
    }

    /** The file name without its extension, e.g. "clip" for "/x/clip.MP4". */
    public static String getBaseName(String path) {
        return removeExtension(getFileName(path));
    }

    /** Everything before the last separator, e.g. "/x" for "/x/clip.MP4"; "" when there is none. */
    public static String getParentPath(String path) {
        int sep = lastSeparator(path);
        // Example: "clip.mp4" gives "" because it has no separator, and "/clip.mp4" also gives ""
        // because the separator is at index 0.
        return sep < 0 ? "" : path.substring(0, sep);
    }

    /** The path without the extension of its last segment, e.g. "/x/clip" for "/x/clip.MP4". */
    public static String removeExtension(String path) {
        if (path == null) {
            return null;
        }
        int dot = path.lastIndexOf('.');
        // The dot must come after the last separator, so "/x.d/file" stays unchanged and ".hidden"
        // becomes "".
        return dot > lastSeparator(path) ? path.substring(0, dot) : path;
    }

    public static String stripExtension(String path) {
        return removeExtension(path);
    }

    /** The extension after the last dot of the name, without the dot; "" when there is none. */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // Uses the same dot rule as removeExtension: "archive.tar.gz" gives "gz" and "/x.d/file"
        // gives "".
        return dot > lastSeparator(path) ? path.substring(dot + 1) : "";
    }

    public static String getExtension(File file) {
        return getExtension(file.getName());
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /** True for an existing, non-empty regular file. */
    public static boolean isValidFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        // An empty file, a directory and a missing path all count as invalid.
        return f.isFile() && f.length() > 0;
    }

    public static boolean isImageFile(String name) {
        // The extension is lower-cased with Locale.US, so "IMG.JPG" counts; a name without an
        // extension gives "" and never matches.
        return IMAGE_EXTS.contains(getExtension(name).toLowerCase(Locale.US));
    }

    public static boolean isVideoFile(String name) {
        return VIDEO_EXTS.contains(getExtension(name).toLowerCase(Locale.US));
    }

    public static boolean isVideo(String path) {
        return isVideoFile(path);
    }

    public static boolean delete(String path) {
        // Folders are emptied first because File.delete removes only empty ones.
        return path != null && deleteRecursive(new File(path));
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    /**
     * Deletes what lies under dir, keeping dir itself. With a filter only files whose extension is
     * in it go (in every sub folder); with null everything goes.
     */
    public static void deleteFiles(String dir, String[] extensions) {
        // listFiles returns null for a missing path or for something that is not a folder, and the
        // call then ends quietly.
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (extensions == null) {
                // With no filter, a child folder is removed whole, not just its contents.
                deleteRecursive(child);
            } else if (child.isDirectory()) {
                deleteFiles(child.getPath(), extensions);
            } else {
                for (String ext : extensions) {
                    // Extensions are given without the dot and compared ignoring case, so "mp4"
                    // matches "A.MP4"; folders themselves are never removed on this path.
                    if (ext.equalsIgnoreCase(getExtension(child.getName()))) {
                        child.delete();
                        break;
                    }
                }
            }
        }
    }

    /** Deletes everything in dir except the entries named in keep (null keeps nothing). */
    public static void clearDir(String dir, String[] keep) {
        File[] children = new File(dir).listFiles();
        if (children == null) {
            return;
        }
        // Names must match exactly, case included, and only the child's own name is compared.
        List<String> kept = keep == null ? Collections.<String>emptyList() : Arrays.asList(keep);
        for (File child : children) {
            if (!kept.contains(child.getName())) {
                deleteRecursive(child);
            }
        }
    }

    private static boolean deleteRecursive(File f) {
        // listFiles is null for a plain file, which ends the recursion at that file.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // The result reflects only f itself.
        return f.delete();
    }

    /** Makes the parent folder and removes any old file, so a new one can be written at path. */
    public static void prepareFile(String path) {
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (f.exists()) {
            f.delete();
        }
    }

    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // prepareFile makes the parent folder of dst before FileOutputStream opens it.
            prepareFile(dst);
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            // Both streams are closed here on success and on failure alike.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /** Renames src to dst, replacing dst; copies and deletes when a rename is not possible. */
    public static boolean moveFile(String src, String dst) {
        File from = new File(src);
        File to = new File(dst);
        // dst is removed first so the rename has nothing in its way.
        if (to.exists()) {
            to.delete();
        }
        if (from.renameTo(to)) {
            return true;
        }
        // The fallback covers renames between file systems; the source is deleted only when the
        // copy reported success.
        return copyFile(src, dst) && from.delete();
    }

    public static boolean renameFile(String src, String dst) {
        return moveFile(src, dst);
    }

    /** Zips the files (flat, by name) into out with the given archive comment. */
    public static boolean zip(List<File> files, File out, String comment) {
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(out));
            zos.setComment(comment);
            byte[] buf = new byte[8192];
            for (File f : files) {
                // Folders and missing files are skipped, so the archive holds only regular files
                // at its top level.
                if (!f.isFile()) {
                    continue;
                }
                // Entries use the bare file name, so two files with the same name from different
                // folders make a duplicate entry; ZipOutputStream rejects that with an exception
                // and zip returns false.
                zos.putNextEntry(new ZipEntry(f.getName()));
                InputStream in = new FileInputStream(f);
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        zos.write(buf, 0, n);
                    }
                } finally {
                    // Each input is closed before the next entry starts, so only one source file
                    // is open at a time.
                    IoUtils.closeQuietly(in);
                }
                zos.closeEntry();
            }
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            IoUtils.closeQuietly(zos);
        }
    }

    public static String md5(String text) {
        return Md5Util.hash(text);
    }

    /** The whole file as UTF-8 text, or null if it cannot be read. */
    public static String readText(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The buffer is sized from the file length at open time, and the loop stops when it is
            // full or the stream ends; decoding then uses only the off bytes actually read.
            byte[] data = new byte[(int) new File(path).length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** A flat cache file name for a URL: the URL's MD5 plus its extension (query left out). */
    public static String toCacheName(String url) {
        // The query is cut off only to find the extension, while the hash covers the full URL, so
        // URLs that differ only in their query get different names; ".../a.mp4?t=1" gives the hash
        // plus ".mp4".
        int query = url.indexOf('?');
        String ext = getExtension(getFileName(query >= 0 ? url.substring(0, query) : url));
        return md5(url) + (ext.isEmpty() ? "" : "." + ext);
    }

    /** A local path as a file:// URL; a string that already has a scheme is returned as is. */
    public static String toUrl(String path) {
        // Null passes through, and any string containing "://" is taken as a URL already.
        if (path == null || path.contains("://")) {
            return path;
        }
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * Rounds a card's usable bytes up to its nominal size, the next power of two of GiB, so a
     * 32 GB card reporting 29.7 GiB shows as 32.
     */
    public static long roundCapacity(long bytes) {
        if (bytes <= 0) {
            return 0;
        }
        // Starts at 1 GiB, so anything up to 1 GiB rounds to 1 GiB; 29.7 GiB climbs 1, 2, 4, 8,
        // 16, 32 and stops at 32 GiB.
        long capacity = 1024L * 1024 * 1024;
        while (capacity < bytes) {
            capacity <<= 1;
        }
        return capacity;
    }

    /**
     * On Android 11+ asks the user, through MediaStore, to delete the media file at path
     * (mediaType 2 = video, else image); the answer comes to onActivityResult with requestCode.
     * Returns false when no request was started (older Android or the file is not in MediaStore).
     */
    public static boolean requestDeletePermission(Activity activity, int requestCode, String path, int mediaType) {
        // MediaStore.createDeleteRequest exists only from API 30 (R), so older versions return
        // false here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return false;
        }
        // Any mediaType other than 2 is looked up in the image collection.
        Uri collection = mediaType == 2 ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(collection, new String[] {MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[] {path}, null);
            if (c == null || !c.moveToFirst()) {
                return false;
            }
            // The row id is appended to the collection URI to build the content URI the delete
            // request needs.
            Uri uri = ContentUris.withAppendedId(collection, c.getLong(0));
            PendingIntent request = MediaStore.createDeleteRequest(activity.getContentResolver(),
                    Collections.singletonList(uri));
            // The system shows its own confirmation; true only means that request was launched,
            // not that the file is gone.
            activity.startIntentSenderForResult(request.getIntentSender(), requestCode, null, 0, 0, 0);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        } finally {
            // The cursor is closed on every path, including the early false return.
            IoUtils.closeQuietly(c);
        }
    }
}
