/*
 * Record of one motion event, created by GyroLoader.parse with its sample index, type and epoch
 * time; timeText stays null until a screen fills it.
 */
package app.ai.cardet.gyro;

/**
 * One motion event the camera's gyro data marks (type 1..8), at sample index of its video.
 */
public class GyroSample {
    /** Sample index in the video's gyro data. */
    public int index;
    /** Kind of event, 1..8. */
    public int type;
    /** When it happened, ms since the epoch. */
    public long time;
    /** time as shown, filled by the screen that shows it. */
    public String timeText;

    public GyroSample(int index, int type, long time) {
        this.index = index;
        this.type = type;
        this.time = time;
    }
}
