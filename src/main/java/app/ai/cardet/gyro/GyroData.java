/*
 * Holds one video's gyro samples as three parallel float arrays of length count, plus the event
 * samples GyroLoader adds in index order. sample(index) walks those events to find the one in
 * force at a given sample.
 */
package app.ai.cardet.gyro;

import java.util.ArrayList;
import java.util.List;

/**
 * The gyro data of one video: x / y / z values sampled sampleRate times a second from startTime
 * (ms), and the motion events among them.
 */
public class GyroData {
    public int count;
    /** Samples per second. */
    public int sampleRate;
    /** Time of sample 0, ms since the epoch. */
    public long startTime;
    public float[] xValues;
    public float[] yValues;
    public float[] zValues;
    /** The events, by ascending index. */
    public List<GyroSample> events = new ArrayList<>();

    /** The latest event at or before sample index, or null when none came yet. */
    public GyroSample sample(int index) {
        GyroSample last = null;
        for (GyroSample event : events) {
            // The early break relies on events being in ascending index, which is the order
            // GyroLoader.parse adds them.
            if (event.index > index) {
                break;
            }
            last = event;
        }
        return last;
    }
}
