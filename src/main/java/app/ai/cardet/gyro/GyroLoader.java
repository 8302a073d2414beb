/*
 * Finds, parses and caches gyro data per video. load(videoPath) first checks the static cache by
 * base name. It then tries the _gyro.txt file beside the video and the one in the temp cache
 * folder. The first file that parse turns into data is stored through load(gyroPath, name, time)
 * and read back from the cache. parse turns the text into a GyroData with parallel x/y/z arrays
 * and timed events. Every cache access locks the map, but files are read outside the lock, so two
 * callers may parse the same file and the later put replaces the earlier.
 */
package app.ai.cardet.gyro;

import app.media.file.MediaFileHelper;
import app.util.FileUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the gyro file cameras record beside a video ("&lt;video&gt;_gyro.txt") and keeps the data
 * per video name, for the data templates shown over the video.
 * <p>File: an optional first line "rate:&lt;samples per second&gt;" (10 when absent), then one
 * sample a line, "x y z [event]" (space, tab or comma separated); event 1..8 marks a motion event,
 * 0 or nothing none. Lines that do not hold three numbers are skipped.</p>
 */
public class GyroLoader {
    public static final String TAG = "GyroLoader";
    public static final int DEFAULT_RATE = 10;

    /** Loaded data by video name without extension. */
    private static final Map<String, GyroData> cache = new HashMap<>();

    /**
     * Backslashes become slashes before the base name is taken, so a camera path ending in
     * \clip.mp4 and the name clip both key as clip.
     */
    private static String key(String videoPathOrName) {
        return FileUtils.getBaseName(videoPathOrName.replace('\\', '/'));
    }

    /** The gyro data of the video (by its camera path or name) is loaded. */
    public static boolean isLoaded(String videoUrl) {
        synchronized (cache) {
            return videoUrl != null && cache.containsKey(key(videoUrl));
        }
    }

    /**
     * Reads the gyro file at gyroPath as the data of videoName, recorded from createTime (ms).
     * True when it held at least one sample.
     */
    public static boolean load(String gyroPath, String videoName, long createTime) {
        // A null parse, from an unreadable or sampleless file, leaves any entry already cached for
        // this video untouched.
        GyroData data = parse(gyroPath, createTime);
        if (data == null) {
            return false;
        }
        synchronized (cache) {
            cache.put(key(videoName), data);
        }
        return true;
    }

    /**
     * The gyro data of the video at videoPath: loaded before, else read from "&lt;video&gt;_gyro.txt"
     * beside it or in the temp cache, timed from the date in the video's name. Null when there is none.
     */
    public static GyroData load(String videoPath) {
        if (videoPath == null) {
            return null;
        }
        String name = key(videoPath);
        synchronized (cache) {
            GyroData data = cache.get(name);
            if (data != null) {
                return data;
            }
        }
        // Beside the video first, then the temp cache; the loop stops at the first file that
        // exists and parses.
        List<String> candidates = new ArrayList<>(2);
        candidates.add(FileUtils.removeExtension(videoPath) + "_gyro.txt");
        if (StorageMgr.TEMP_CACHE_FILE_PATH != null) {
            candidates.add(StorageMgr.TEMP_CACHE_FILE_PATH + name + "_gyro.txt");
        }
        for (String path : candidates) {
            // The start time comes from the date in the video's file name, not from the gyro file.
            // load stores the data under name, which is then read back under the lock.
            if (new File(path).exists() && load(path, name, MediaFileHelper.parseCreateTime(FileUtils.getFileName(videoPath)))) {
                synchronized (cache) {
                    return cache.get(name);
                }
            }
        }
        return null;
    }

    private static GyroData parse(String gyroPath, long startTime) {
        List<float[]> samples = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        int rate = DEFAULT_RATE;
        try (BufferedReader reader = new BufferedReader(new FileReader(gyroPath))) {
            String line;
            boolean first = true;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Only the very first line may set the rate. A blank first line clears first, so a
                // rate line after it is split like any other line, gives fewer than three parts
                // and is skipped.
                if (first && line.startsWith("rate:")) {
                    try {
                        // Clamped to at least 1 so the event time division below never divides by
                        // zero; an unparsable number keeps DEFAULT_RATE.
                        rate = Math.max(1, Integer.parseInt(line.substring(5).trim()));
                    } catch (NumberFormatException e) {
                        Logger.w(TAG, "bad rate line: " + line);
                    }
                    first = false;
                    continue;
                }
                first = false;
                String[] parts = line.split("[\\s,]+");
                if (parts.length < 3) {
                    continue;
                }
                try {
                    float[] xyz = {Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2])};
                    // A non-integer fourth field throws and drops the whole line, even when x, y
                    // and z are valid numbers.
                    int type = parts.length > 3 ? Integer.parseInt(parts[3]) : 0;
                    samples.add(xyz);
                    types.add(type);
                } catch (NumberFormatException e) {
                    // not a sample line
                }
            }
        } catch (IOException e) {
            Logger.w(TAG, "cannot read " + gyroPath + ": " + e);
            return null;
        }
        if (samples.isEmpty()) {
            return null;
        }
        GyroData data = new GyroData();
        data.count = samples.size();
        data.sampleRate = rate;
        data.startTime = startTime;
        data.xValues = new float[data.count];
        data.yValues = new float[data.count];
        data.zValues = new float[data.count];
        for (int i = 0; i < data.count; i++) {
            float[] xyz = samples.get(i);
            data.xValues[i] = xyz[0];
            data.yValues[i] = xyz[1];
            data.zValues[i] = xyz[2];
            int type = types.get(i);
            if (type >= 1 && type <= 8) {
                // Event time is startTime plus index / rate seconds: at rate 10, sample 25 lands
                // 2500 ms after start. i * 1000L is computed as a long, so large indexes cannot
                // overflow int.
                data.events.add(new GyroSample(i, type, startTime + i * 1000L / rate));
            }
        }
        return data;
    }
}
