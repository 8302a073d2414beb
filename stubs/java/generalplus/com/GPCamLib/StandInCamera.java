package generalplus.com.GPCamLib;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Stand-in for the GeneralPlus GPCamLib SDK: the camera {@link CamWrapper} reaches, played in-process from its own
 * state. While one is plugged in (plugIn), CamWrapper connects to any address and the camera answers its commands:
 * status, mode, recording (refused without a card), microphone, snapshot, and the files of one folder as its card.
 * Without one nothing connects, as without the native library.
 */
public final class StandInCamera {
    private static StandInCamera current;

    private final File dir;
    /** Device mode: 0 record, 1 capture, 2 playback, 3 menu. */
    private int mode;
    private boolean recording;
    private boolean mic = true;
    private boolean card = true;
    private int snapCount;

    private StandInCamera(File dir) {
        this.dir = dir;
    }

    /** Plugs a camera in whose card holds the files of dir. */
    public static synchronized StandInCamera plugIn(File dir) {
        current = new StandInCamera(dir);
        return current;
    }

    public static synchronized void unplug() {
        current = null;
    }

    static synchronized StandInCamera current() {
        return current;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized boolean isMicOn() {
        return mic;
    }

    public synchronized int snapCount() {
        return snapCount;
    }

    public synchronized void removeCard() {
        card = false;
        recording = false;
    }

    /**
     * The status bytes: [0] mode, [1] bit 0 recording, bit 1 microphone, [2] bit 7 standard RTSP (0: HTTP stream),
     * [3] bit 7 files may be deleted, [5..8] seconds recorded (little-endian), [15] card (0 none, 1 ready).
     */
    synchronized byte[] status() {
        byte[] b = new byte[24];
        b[0] = (byte) mode;
        b[1] = (byte) ((recording ? 1 : 0) | (mic ? 2 : 0));
        b[3] = (byte) 0x80;
        b[15] = (byte) (card ? 1 : 0);
        return b;
    }

    synchronized boolean setMode(int newMode) {
        mode = newMode;
        recording = recording && newMode == 0;
        return true;
    }

    /** The record command starts or stops recording; refused (false) without a card or outside record mode. */
    synchronized boolean toggleRecording() {
        if (!card || mode != 0) {
            return false;
        }
        recording = !recording;
        return true;
    }

    synchronized boolean setMic(boolean on) {
        mic = on;
        return true;
    }

    synchronized boolean capture() {
        snapCount++;
        return card;
    }

    /** The card's files by name. */
    synchronized List<File> files() {
        File[] all = dir.listFiles(File::isFile);
        List<File> list = all == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(all));
        list.sort(null);
        return list;
    }

    /** Time of a file: year - 2000, month, day, hour, minute, second. */
    static byte[] time(File f) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(f.lastModified());
        return new byte[]{(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }
}
