/*
 * Represents a video's GPS track file on the phone and reads it back. The constructor derives the
 * track name and path from the video's base name, and newVTrack picks the day-log subclass for
 * cameras that keep one. getGnrmcs parses each line into a GpsPoint linked to the previous kept
 * point. Identity is the track name, so tracks built from a camera path and a phone path of the
 * same video compare equal.
 */
package com.dalterex.app.core.modules.album.model;

import app.map.bounds.GpsPoint;
import app.util.FileUtils;
import app.util.StringUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The GPS track of one video: a text file of fixes, one per line
 * ("YYYY/MM/DD HH:MM:SS N:lat E:lon speed km/h ..."), named after the video and kept in the track
 * folder. Two tracks are the same when their names match.
 */
public class VTrack {
    /** Refresh period of track views while a video plays without timed segments, in ms. */
    public static final int REFRESH_FRAME_NORMAL = 1000;

    /** Track file name: the video's base name with ".txt". */
    public String name;
    /** Local path of the track file. */
    public String localUrl;
    /** The video the track belongs to (its path on the camera or on the phone). */
    public String associaVideoUrl;

    /**
     * @param videoPath the video's path on the camera or the phone, or its name; the track is named
     *                  after its base name
     */
    public VTrack(String videoPath) {
        associaVideoUrl = videoPath;
        // Example: /CARDV/MOVIE/x_001F.MOV gives name x_001F.txt and localUrl USER_TRACK_PATH +
        // "x_001F.txt", the same file whichever folder the video path named.
        name = FileUtils.removeExtension(FileUtils.getFileName(videoPath)) + ".txt";
        localUrl = StorageMgr.USER_TRACK_PATH + name;
    }

    /**
     * The track of a camera video recorded from {@code start} to {@code end}: a {@link DayVTrack}
     * for MStar cameras with a GPS module (they log GPS per day under /SD/GPS/), else a VTrack.
     */
    public static VTrack newVTrack(Device device, String videoUrl, long start, long end) {
        // A null device gives a plain VTrack; start and end are used only by DayVTrack.
        if (device != null && device.devType == 2 && !StringUtils.isEmpty(device.gpsid)) {
            return new DayVTrack(videoUrl, start, end);
        }
        return new VTrack(videoUrl);
    }

    public boolean exist() {
        File file = new File(localUrl);
        // A zero-length file counts as no track, so reading it yields an empty list.
        return file.exists() && file.length() > 0;
    }

    public boolean delete() {
        File file = new File(localUrl);
        // A track that does not exist counts as deleted.
        return !file.exists() || file.delete();
    }

    /**
     * Reads the fixes of the track file.
     *
     * @param onlyValid keep only fixes with a valid position
     */
    public List<GpsPoint> getGnrmcs(boolean onlyValid) {
        List<GpsPoint> points = new ArrayList<>();
        if (!exist()) {
            return points;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(localUrl), StandardCharsets.UTF_8))) {
            GpsPoint prev = null;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                GpsPoint point = new GpsPoint(line, prev);
                // Unparsed lines are always dropped, and with onlyValid so are parsed lines
                // without a valid position; dropped lines never become prev, so each point links
                // to the last kept one.
                if (!point.isParsed() || (onlyValid && !point.isValid())) {
                    continue;
                }
                points.add(point);
                prev = point;
            }
        } catch (IOException e) {
            // A read error returns the points gathered up to the failing line.
            Logger.error("VTrack", e);
        }
        return points;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VTrack)) {
            return false;
        }
        // Only the name counts, so tracks of same-named videos in different folders are equal;
        // with a null name an entry equals only itself.
        return name != null && name.equals(((VTrack) o).name);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
