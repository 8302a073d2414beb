package com.icatchtek.reliant.customer.type;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): one file on the camera's card.
 */
public class ICatchFile {
    private final int type;
    private final String path;
    private final String name;
    private final long size;
    private final String date;
    private final int duration;
    private final int protection;

    public ICatchFile(int type, String path, String name, long size, String date, int duration, int protection) {
        this.type = type;
        this.path = path;
        this.name = name;
        this.size = size;
        this.date = date;
        this.duration = duration;
        this.protection = protection;
    }

    /** 1 image, 2 video. */
    public int getFileType() {
        return type;
    }

    public String getFilePath() {
        return path;
    }

    public String getFileName() {
        return name;
    }

    public long getFileSize() {
        return size;
    }

    /** "yyyyMMddTHHmmss", or "not set". */
    public String getFileDate() {
        return date;
    }

    /** Length of a video in seconds. */
    public int getFileDuration() {
        return duration;
    }

    /** Non-zero when the file is protected against deletion. */
    public int getFileProtection() {
        return protection;
    }
}
