/*
 * Local video entry that adds length, bit-rate class and recording span to VBaseFile; the file
 * size is read from disk on each call, not stored.
 */
package com.dalterex.app.core.modules.album.model;

import java.io.File;

/**
 * A video in the local album: its length, bit-rate class and time span.
 */
public class VVideo extends VBaseFile {
    /** Length in seconds. */
    public long duration;
    /** 1 big, 2 small, 3 normal bit rate. */
    public int codeRate;
    /** Start and end of the recording, in seconds. */
    public long startTime;
    public long endTime;

    public VVideo() {
    }

    public VVideo(File file) {
        super(file);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getFileSize() {
        // Returns 0 when there is no path; File.length also returns 0 for a missing file.
        return localUrl == null ? 0L : new File(localUrl).length();
    }

    public int getCodeRate() {
        return codeRate;
    }

    public void setCodeRate(int codeRate) {
        this.codeRate = codeRate;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
