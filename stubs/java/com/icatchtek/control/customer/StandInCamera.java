package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): the camera the SDK clients reach, played in-process
 * from its own state. While one is plugged in (plugIn), transports and sessions to any address
 * open, and the clients read and change its numbered properties (each takes only the values it
 * lists; a property it lacks, or another value, is refused), its recording and mode, and the files
 * of one folder (its card: *.JPG are images, the rest videos, paths "/" + the name) with their protection. Without one,
 * every client call fails as without the native library.
 */
public final class StandInCamera {
    private static StandInCamera current;

    private final File dir;
    /** Property values by id; accepted holds the values each one takes (null: any string). */
    private final Map<Integer, Object> properties = new HashMap<>();
    private final Map<Integer, List<Integer>> accepted = new HashMap<>();
    private boolean recording;
    private int mode = 2;
    private int listType = 15;
    private int captureCount;
    /** Protection of the files by path (0 or absent: none). */
    private final Map<String, Integer> protection = new HashMap<>();

    private StandInCamera(File dir) {
        this.dir = dir;
        property(0xD727, 0, 0, 1);          // second camera
        property(0xD729, 1, 0, 1);          // microphone
        property(0xD731, 0, 0, 1);          // motion check
        property(0xD733, 1, 0, 1);          // wide dynamic range
        property(0xD725, 3, 1, 3, 5);       // file length in minutes (55077)
        property(0xD72B, 0, 1);             // Wi-Fi restart
        property(0xD72C, 0, 1);             // settings reset
        properties.put(0x5011, "");          // clock, yyyyMMddTHHmmss
        properties.put(0xD83E, "");          // time zone
    }

    private void property(int id, int value, Integer... values) {
        properties.put(id, value);
        accepted.put(id, Arrays.asList(values));
    }

    /** Plugs a camera in whose card holds the files of dir. */
    public static synchronized StandInCamera plugIn(File dir) {
        current = new StandInCamera(dir);
        return current;
    }

    public static synchronized void unplug() {
        current = null;
    }

    /** The camera plugged in, null when there is none. */
    public static synchronized StandInCamera current() {
        return current;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized int mode() {
        return mode;
    }

    public synchronized int captureCount() {
        return captureCount;
    }

    /** A property's value (Integer or String), null when the camera lacks it. */
    public synchronized Object property(int id) {
        return properties.get(id);
    }

    synchronized boolean supports(int id) {
        return properties.containsKey(id);
    }

    synchronized int get(int id) {
        Object v = properties.get(id);
        return v instanceof Integer ? (Integer) v : -1;
    }

    synchronized boolean set(int id, Object value) {
        List<Integer> values = accepted.get(id);
        boolean ok = value instanceof String ? properties.get(id) instanceof String
                : values != null && values.contains(value);
        if (ok) {
            properties.put(id, value);
        }
        return ok;
    }

    synchronized boolean record(boolean on) {
        if (mode != 2 && mode != 4) {
            return false;
        }
        recording = on;
        return true;
    }

    synchronized boolean setMode(int newMode) {
        mode = newMode;
        if (newMode != 2 && newMode != 4) {
            recording = false;
        }
        return true;
    }

    synchronized boolean capture() {
        // Counts captures only; no image file is written, so listings don't change.
        captureCount++;
        return true;
    }

    synchronized boolean format() {
        for (ICatchFile f : files(15)) {
            file(f).delete();
        }
        return true;
    }

    synchronized boolean protect(ICatchFile f, int value) {
        if (!file(f).isFile()) {
            return false;
        }
        protection.put(f.getFilePath(), value);
        return true;
    }

    /** Deletes a file from the card; a protected one is refused. */
    synchronized boolean delete(ICatchFile f) {
        return protection.getOrDefault(f.getFilePath(), 0) == 0 && file(f).delete();
    }

    /**
     * Narrows later counts and listings by one of the SDK's list filters (17 videos, 18 images, 19 or 255 every
     * file); another value is refused (false) and the listing stays as it was.
     */
    synchronized boolean setListFilter(int filter) {
        int type = filter == 17 ? 2 : filter == 18 ? 1 : filter == 19 || filter == 255 ? 15 : 0;
        if (type == 0) {
            return false;
        }
        listType = type;
        return true;
    }

    /** The card's files of a type (1 image, 2 video, 15 all) within the listing type, by name. */
    synchronized List<ICatchFile> files(int type) {
        List<ICatchFile> list = new ArrayList<>();
        File[] all = dir.listFiles(File::isFile);
        if (all == null) {
            return list;
        }
        Arrays.sort(all);
        SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US);
        for (File f : all) {
            int t = f.getName().toUpperCase(Locale.US).endsWith(".JPG") ? 1 : 2;
            if ((t & type & listType) != 0) {
                // Every video reports a fixed 60-second duration whatever the file holds, and
                // dates come from the file's last-modified time.
                list.add(new ICatchFile(t, "/" + f.getName(), f.getName(), f.length(),
                        date.format(new Date(f.lastModified())), t == 2 ? 60 : 0,
                        protection.getOrDefault("/" + f.getName(), 0)));
            }
        }
        return list;
    }

    File file(ICatchFile f) {
        return new File(dir, f.getFilePath());
    }

    synchronized boolean copy(ICatchFile f, String localPath) {
        try {
            Files.copy(file(f).toPath(), new File(localPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    synchronized ICatchFrameBuffer picture(ICatchFile f) {
        try {
            byte[] bytes = Files.readAllBytes(file(f).toPath());
            return new ICatchFrameBuffer(bytes, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }
}
