/*
 * A VTrack whose fixes come from a whole-day GPS log instead of a per-video file. The constructor
 * turns the video's start and end into milliseconds and derives the day file name from the start.
 * parseVideoGpsFile then filters the local copy of the day file by time into the video's own track
 * file. The day file must already be at localDayGpsFilePath; otherwise opening it fails and false
 * is returned.
 */
package com.dalterex.app.core.modules.album.model;

import lib.base.util.Logger;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The track of a video from a camera that logs GPS per day (/SD/GPS/yyyyMMdd.txt): the day file
 * is fetched and the fixes within the video's time span are written to the video's track file.
 */
public class DayVTrack extends VTrack {
    /** Day file name on the camera. */
    public String dayGpsFileName;
    /** Local copy of the day file. */
    public String localDayGpsFilePath;
    /** Time span of the video in ms. */
    public long startMs;
    public long endMs;

    /**
     * @param start start of the video (seconds or ms since 1970)
     * @param end   end of the video, same unit
     */
    public DayVTrack(String videoPath, long start, long end) {
        super(videoPath);
        // Example: a start of 1700000000 (seconds) becomes 1700000000000 ms, while a value already
        // in ms passes unchanged.
        startMs = toMs(start);
        endMs = toMs(end);
        // SimpleDateFormat uses the phone's default time zone, so the eight-digit yyyyMMdd name is
        // the start's local day.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(startMs));
        dayGpsFileName = day + ".txt";
        // The "day_" prefix keeps the local day copy apart from per-video track files in the same
        // folder.
        localDayGpsFilePath = StorageMgr.USER_TRACK_PATH + "day_" + dayGpsFileName;
    }

    private static long toMs(long time) {
        // values below 10^11 are seconds (10^11 s is the year 5138, 10^11 ms the year 1973)
        return time < 100000000000L ? time * 1000L : time;
    }

    /** The day file name as cameras that write upper-case names store it. */
    public String getRemoteName2() {
        return dayGpsFileName.toUpperCase(Locale.US);
    }

    public boolean isLocalDayGpsFileNameExist() {
        File file = new File(localDayGpsFilePath);
        // A zero-length file counts as absent, like a missing one.
        return file.exists() && file.length() > 0;
    }

    public void deleteDayFile() {
        File file = new File(localDayGpsFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Copies the fixes of the day file that fall in the video's span to the track file.
     *
     * @return true when at least one fix was written
     */
    public boolean parseVideoGpsFile() {
        // The first 19 characters of a day-log line hold "yyyy/MM/dd HH:mm:ss", parsed in the
        // default time zone, and that instant is compared with the video span.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        int count = 0;
        File track = new File(localUrl);
        File parent = track.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(localDayGpsFilePath), StandardCharsets.UTF_8));
             Writer writer = new OutputStreamWriter(new FileOutputStream(track), StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Shorter lines cannot hold a full timestamp and are skipped; lines whose first 19
                // characters do not parse are skipped too.
                if (line.length() < 19) {
                    continue;
                }
                long time;
                try {
                    time = format.parse(line.substring(0, 19)).getTime();
                } catch (ParseException e) {
                    continue;
                }
                // Both ends are inclusive, so a fix stamped exactly at endMs is kept; lines are
                // copied whole, as the day file had them.
                if (time >= startMs && time <= endMs) {
                    writer.write(line);
                    writer.write("\n");
                    count++;
                }
            }
        } catch (IOException e) {
            // A missing day file fails before the track file is opened, so nothing is created and
            // count stays 0.
            Logger.error("DayVTrack", e);
        }
        // A track with no fixes is deleted so that no empty track file is left behind.
        if (count == 0) {
            track.delete();
        }
        return count > 0;
    }
}
