/*
 * Extracts a GPS track from a video stored on a camera when the camera gives no separate track
 * file. phaserHttpVideoFile picks a parser from the file extension, the device's sp string and its
 * devApiType. It then downloads the video to the temporary cache, lets that parser write track
 * lines to the text path, and always deletes the downloaded copy. The static helpers are stateless
 * checks: isGpsTxtValid scans a track file for its first valid fix, and the others bound decoded
 * fields and find NUL terminators in raw byte buffers.
 */
package com.dalterex.app.core.modules.album.handler;

import app.map.bounds.GpsPoint;
import app.util.FileUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.modules.album.handler.parser.BotaiSpGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.ICatchSocGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.IGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.MstarSocGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.NvtSocGpsParser;
import com.dalterex.app.core.modules.album.handler.parser.TsFileGpsParser;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Makes the GPS track of a camera video that has no track file: fetches the video and lets the
 * parser of the camera's maker or chip pull the fixes recorded inside it into the track text.
 * Also holds the checks the parsers and routers share.
 */
public class GpsDataPhraseHandler {
    public static final String TAG = "GpsDataPhraseHandler";

    /**
     * Downloads the video into the temporary folder, parses it into txtPath and deletes the copy.
     *
     * @param videoUrl full URL of the video on the camera
     * @return true when at least one fix was written
     */
    public boolean phaserHttpVideoFile(Device device, String videoUrl, String txtPath) {
        // Chosen outside the try because the final log line names the parser's class whatever the
        // outcome.
        IGpsParser parser = getParser(device, videoUrl);
        // The copy sits in the temporary cache with a "gps_" prefix before the URL's file name,
        // e.g. a URL ending in x.MP4 becomes TEMP_CACHE_FILE_PATH + "gps_x.MP4".
        File video = new File(StorageMgr.TEMP_CACHE_FILE_PATH + "gps_" + FileUtils.getFileName(videoUrl));
        boolean ok = false;
        try {
            File txt = new File(txtPath);
            // The track folder is created first so the parser can open txtPath for writing; a bare
            // file name has no parent and is left as it is.
            if (txt.getParentFile() != null && !txt.getParentFile().exists()) {
                txt.getParentFile().mkdirs();
            }
            // Any download or parse exception goes to the catch, which leaves ok false.
            device.getTransportLayer(Device.FILE_TP).download(videoUrl, video, null, false);
            ok = parser.phaserLocalFile(video.getAbsolutePath(), txtPath, 0);
        } catch (Exception e) {
            Logger.e(TAG, e);
        } finally {
            // The downloaded video is removed on success and on failure, so only the track text
            // remains.
            video.delete();
        }
        Logger.d(TAG, parser.getClass().getSimpleName() + " " + videoUrl + " -> " + txtPath + ": " + ok);
        return ok;
    }

    /**
     * TS recordings go to the TS parser; BOTAI cameras keep their fixes at the end of the file;
     * otherwise the chip decides: MStar (through the video library), iCatch (JSON records), and
     * for the others the "freeGPS" boxes of NVT-style MP4 files.
     */
    private static IGpsParser getParser(Device device, String videoUrl) {
        // The extension test comes first, so a .ts recording goes to TsFileGpsParser whatever the
        // camera's sp or devApiType.
        if ("ts".equalsIgnoreCase(FileUtils.getExtension(videoUrl))) {
            return new TsFileGpsParser();
        }
        // The comparison ignores case, and a null sp simply fails it, because
        // equalsIgnoreCase(null) returns false.
        if ("BOTAI".equalsIgnoreCase(device.sp)) {
            return new BotaiSpGpsParser();
        }
        // Any devApiType other than 2 or 8 falls to NvtSocGpsParser.
        switch (device.devApiType) {
            case 2:
                return new MstarSocGpsParser();
            case 8:
                return new ICatchSocGpsParser();
            default:
                return new NvtSocGpsParser();
        }
    }

    /** True when the track file holds at least one valid fix. */
    public static boolean isGpsTxtValid(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            // prev is handed to each new GpsPoint and only moves forward on lines that parsed, so
            // unparseable lines are passed over without replacing it.
            GpsPoint prev = null;
            while ((line = reader.readLine()) != null) {
                GpsPoint point = new GpsPoint(line, prev);
                // Returns on the first valid fix, so a long file is read only as far as needed; a
                // missing or empty file gives false.
                if (point.isValid()) {
                    return true;
                }
                if (point.isParsed()) {
                    prev = point;
                }
            }
        } catch (IOException e) {
            // A read error is logged and counts as no valid fix.
            Logger.e(TAG, e);
        }
        return false;
    }

    /** A decoded record is kept only with a month of 1 to 12 and a day of 1 to 31. */
    public static boolean isLineDataValid(int month, int day) {
        // Only the ranges are checked, not the month's length: month 2 with day 30 passes, while
        // month 0 or day 32 fails.
        return month >= 1 && month <= 12 && day >= 1 && day <= 31;
    }

    /** True for a value (a height or a heading) that is not a number or lies outside 0 to 360. */
    public static boolean isHightInvalid(float value) {
        // Both bounds are inclusive, so 0 and 360 pass while -0.1 or 360.5 fail; NaN needs its own
        // test because every comparison with NaN is false.
        return Float.isNaN(value) || value < 0 || value > 360;
    }

    /** Index of the first NUL at or after start, or the buffer length when there is none. */
    public static int findStringEndPos(byte[] data, int start) {
        // A start at or past the end returns data.length at once, and a negative start throws
        // ArrayIndexOutOfBoundsException; for {'a','b',0,'c'} and start 0 the result is 2, the
        // length of the text before the NUL.
        for (int i = start; i < data.length; i++) {
            if (data[i] == 0) {
                return i;
            }
        }
        return data.length;
    }
}
