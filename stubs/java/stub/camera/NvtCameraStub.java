/*
 * Answers NVT dashcam commands over HTTP and pushes events on a TCP socket, all on the loopback
 * address. The answers come from in-memory state and one local folder, where a real camera works
 * from its sensors, card and firmware.
 */
package stub.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for an NVT (Novatek) Wi-Fi dashcam: answers HTTP GET {@code /?custom=1&cmd=N[&par=][&str=]} with the
 * XML replies the app's NVT layer reads, from its own state (recording, work mode, settings, SD card, cameras and
 * the media files of one folder), serves that folder (file list, bytes with Range, thumbnails by cmd 4001, GPS
 * track files) and pushes events on a TCP socket. A plain stand-in for tests and manual runs, not a rebuilt camera.
 * Binds 127.0.0.1 only. Folder layout: MOVIE/*.MP4, PHOTO/*.JPG, locked videos under MOVIE/RO or EMR, tracks as
 * GPSdata/&lt;video name&gt;.txt; served under /CARDV/ (and from the root), names matched ignoring case.
 * Its internal memory (eMMC) is the folder's EMMC/, listed with the card and kept when the card is out or formatted.
 * A mailbox camera ({@code --mailbox MODE}) lists commands 1503 and 3501, works in the live mode that 3001 sets (photo
 * modes 0 and 4, the others record, refused without a card) and answers 3019 with that mode as its Status.
 * Start: {@code java stubs/java/stub/camera/NvtCameraStub.java [--http-port 8080] [--push-port 3333] [--dir FOLDER]
 * [--mailbox MODE]};
 * stdin lines "push N" (event 3020, status N), "gps NMEA" (8002) and "quit".
 */
public final class NvtCameraStub {

    /** What a command does; the numbers below map onto these. */
    private enum Op {
        SUPPORT_LIST, LOGON, WIFI_ACCOUNT, WIFI_NAME, WIFI_PASSWORD, SOC_INFO, CAPABILITY, MODEL, MAC, VERSION,
        IMEI, ICCID, GPS_SIGNAL, VOLTAGE, EMMC_STATUS, EMMC_CARD, EMMC_PROGRESS, EMMC_COPY,
        BATTERY_STATUS, BATTERY_VALUE, SET_DATE, SET_TIME, WORK_MODE_SET, WORK_MODE_GET, SD_LIST, SD_STATUS, BASE_INFO,
        CAMERA_NUM, SWITCH_CAMERA, LIVE, REC_SET, REC_GET, REC_DURATION, PHOTO, LIVE_SNAPSHOT, STREAM_URL, UPLOAD_URL,
        GPS_PLUGIN, GPS_INFO, ALL_CAPABILITY, RES_CAPABILITY, ALL_VALUES, SAVE_VALUES, HEARTBEAT, FORMAT, RESET,
        FILE_LIST, FILE_COUNT, FILE_PAGE, DELETE, DELETE_ALL, FIRMWARE_UPDATE, VIDEO_LOCK
    }

    /** NVT command number of the thumbnail request, sent on a file path: {@code FPATH?custom=1&cmd=4001}. */
    public static final int CMD_THUMBNAIL = 4001;
    public static final int STATUS_OK = 0, NO_FILE = -1, DELETE_FAILED = -6, FAIL = -13, PAR_ERR = -21;
    /** NVT "command not found" status, the answer to every command this stand-in does not know. */
    public static final int CMD_NOTFOUND = -256;

    private static final Map<Integer, Op> OPS = new TreeMap<>();
    /** Setting command number to its option labels; the value is the option index. */
    private static final Map<Integer, String[]> SETTINGS = new TreeMap<>();
    private static final String[] RESOLUTIONS = {"1080P", "720P", "WVGA", "VGA"};
    private static final String[] RESOLUTION_SIZES = {"1920x1080", "1280x720", "848x480", "640x480"};
    private static final String[] OFF_ON = {"OFF", "ON"};
    /** Parking voltage levels (cmd 8149), read back in volts by cmd 8199. */
    private static final String[] VOLTAGES = {"11.8", "12.0", "12.2", "12.4", "23.6", "24.0", "24.4"};
    /** Listed beside the copy commands only: the app's copy check looks for it, nothing sends it. */
    private static final int CMD_COPY_LISTED = 8018;
    /** The internal memory (eMMC): this folder of the stand-in's folder. */
    private static final String EMMC = "EMMC";
    /** Listed by a mailbox camera only: the app takes both together as a mailbox camera, nothing sends them. */
    private static final int[] MAILBOX_LISTED = {1503, 3501};
    /** A mailbox camera's live modes that take photos; every other live mode records. */
    private static final List<Integer> MAILBOX_PHOTO_MODES = java.util.Arrays.asList(0, 4);
    private static final Pattern NAME_TIME = Pattern.compile("(\\d{4})_(\\d{2})_(\\d{2})_(\\d{2})(\\d{2})(\\d{2})");

    static {
        // The app's NVT numbers (AbsApi, see /work/tools/nvt-cmds.txt).
        op(Op.SUPPORT_LIST, 3002); op(Op.LOGON, 3035); op(Op.CAPABILITY, 3022); op(Op.MODEL, 8101); op(Op.MAC, 8102);
        op(Op.SOC_INFO, 9090); op(Op.SET_DATE, 3005); op(Op.SET_TIME, 3006); op(Op.HEARTBEAT, 3016);
        op(Op.HEARTBEAT, 8105); op(Op.HEARTBEAT, 8106); op(Op.BASE_INFO, 3017); op(Op.FIRMWARE_UPDATE, 3013);
        op(Op.VERSION, 3012); op(Op.BATTERY_STATUS, 3019); op(Op.BATTERY_VALUE, 8005); op(Op.SD_STATUS, 3024);
        op(Op.GPS_PLUGIN, 8110); op(Op.GPS_INFO, 8002); op(Op.UPLOAD_URL, 3026);
        op(Op.FILE_LIST, 3015); op(Op.FILE_COUNT, 3513); op(Op.FILE_PAGE, 3514); op(Op.DELETE, 4003);
        op(Op.DELETE_ALL, 4004);
        op(Op.VOLTAGE, 8199); op(Op.IMEI, 8200); op(Op.ICCID, 8201); op(Op.GPS_SIGNAL, 8204);
        // eMMC -> SD copy: 9950 internal memory present, 9947 card present, 9948 progress, 9949 the copy
        op(Op.EMMC_STATUS, 9950); op(Op.EMMC_CARD, 9947); op(Op.EMMC_PROGRESS, 9948); op(Op.EMMC_COPY, 9949);
        SETTINGS.put(8149, VOLTAGES);
        op(Op.ALL_CAPABILITY, 3031); op(Op.ALL_VALUES, 3014); op(Op.SAVE_VALUES, 3021); op(Op.RES_CAPABILITY, 3030);
        op(Op.SD_LIST, 8189); op(Op.FORMAT, 3010); op(Op.RESET, 3011); op(Op.WIFI_NAME, 3003);
        op(Op.WIFI_PASSWORD, 3004); op(Op.WIFI_ACCOUNT, 3029);
        op(Op.SWITCH_CAMERA, 3028); op(Op.REC_SET, 2001); op(Op.REC_GET, 8193); op(Op.REC_DURATION, 2016);
        op(Op.PHOTO, 1001); op(Op.LIVE_SNAPSHOT, 2017); op(Op.STREAM_URL, 2019); op(Op.LIVE, 2015);
        op(Op.WORK_MODE_SET, 3001); op(Op.WORK_MODE_GET, 8196); op(Op.CAMERA_NUM, 8197);
        op(Op.VIDEO_LOCK, 8194);
        SETTINGS.put(2002, RESOLUTIONS);
        SETTINGS.put(2003, new String[]{"1MIN", "3MIN", "5MIN"});
        SETTINGS.put(2004, OFF_ON); SETTINGS.put(2006, OFF_ON); SETTINGS.put(2007, OFF_ON); SETTINGS.put(2008, OFF_ON);
        SETTINGS.put(2005, new String[]{"-2", "-1", "0", "+1", "+2"});
        SETTINGS.put(1002, new String[]{"8M", "5M", "3M", "1M"});
        SETTINGS.put(2011, new String[]{"OFF", "LOW", "MID", "HIGH"});
        SETTINGS.put(3007, new String[]{"OFF", "10SEC", "30SEC", "60SEC"});
        SETTINGS.put(3041, new String[]{"OFF", "12H", "24H", "48H"});
        SETTINGS.put(3512, OFF_ON);
        SETTINGS.put(3515, new String[]{"50HZ", "60HZ"});
        SETTINGS.put(8020, OFF_ON);
        SETTINGS.put(8022, new String[]{"LDWS", "FCWS", "ALL"});
        SETTINGS.put(8052, new String[]{"0", "1", "2", "3"});
        SETTINGS.put(8060, new String[]{"LOW", "MID", "HIGH"});
        SETTINGS.put(8118, OFF_ON); SETTINGS.put(8119, OFF_ON);
        SETTINGS.put(8144, OFF_ON);
        SETTINGS.put(8146, new String[]{"LOW", "MID", "HIGH"});
        SETTINGS.put(8164, new String[]{"KMH", "MPH"});
        SETTINGS.put(8169, OFF_ON);
        // a vendor setting only the app's settings table (CaptureSettingTable) names: field of view
        SETTINGS.put(9038, new String[]{"WIDE", "NARROW"});
    }

    private static void op(Op op, int cmd) {
        OPS.put(cmd, op);
    }

    private HttpServer http;
    private ExecutorService workers;
    private ServerSocket push;
    private final List<Socket> pushClients = new CopyOnWriteArrayList<>();
    private File dir;

    // State the answers come from.
    private boolean recording;
    private long recStartMillis;
    private int workMode = 1;
    /** A mailbox camera: workMode is then its live mode. */
    private boolean mailbox;
    private final Map<Integer, String> settings = new TreeMap<>();
    /** Raw NVT card value as cmd DEV_SDCARD_STATUS_QUERY answers it: 1 = card in and ready, 0 = no card. */
    private int sdState = 1;
    /**
     * The card size is a fixed 32 GiB. Free space subtracts only the media files the listing
     * finds, so other files on a real card's file system would not count here.
     */
    private long sdTotal = 32L * 1024 * 1024 * 1024;
    private int formatCount;
    private int camCount = 2;
    private int curCamera;
    private boolean live = true;
    private boolean loggedIn;
    private boolean gpsPlugged = true;
    private int batteryStatus = 0, batteryLevel = 100;
    private String date = "", time = "";
    private long lastUploadSize = -1;
    /** Status of the replies to a firmware upload (3027) and to the update command (3013); tests set a failure. */
    private volatile int uploadStatus = STATUS_OK, updateStatus = STATUS_OK;
    private int snapCount;
    /** A command tests make the stand-in refuse (answers FAIL), 0 = none. */
    private volatile int refusedCmd;
    /** Pause before a file's bytes are sent, so a test can act while a download runs; 0 = none. */
    private volatile long fileDelayMillis;
    /**
     * Firmware version, model, MAC, SoC info and the SIM and GPS values below are fixed strings,
     * where a real camera reports its own.
     */
    private final String version = "NVT-STUB-1.0", model = "STUB", mac = "02:00:00:00:00:01";
    private final String socInfo = "NVT@STUB";
    private String ssid = "NVT_STUB", passphrase = "12345678", gps = "";
    /** SIM card numbers and the GPS signal level of each satellite the receiver sees. */
    private String imei = "860000000000001", iccid = "89860000000000000001", gpsSignal = "40,75";
    /** Progress of the last eMMC -> SD copy in percent, or 9951 when it failed. */
    private int copyProgress;

    private NvtCameraStub() {
        resetSettings();
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static NvtCameraStub start(int httpPort, int pushPort, File dir) throws IOException {
        NvtCameraStub stub = new NvtCameraStub();
        stub.dir = dir;
        dir.mkdirs();
        InetAddress lo = InetAddress.getLoopbackAddress();
        stub.push = new ServerSocket(pushPort, 8, lo);
        Thread accept = new Thread(stub::acceptPushClients, "nvt-stub-push");
        accept.setDaemon(true);
        accept.start();
        stub.http = HttpServer.create(new InetSocketAddress(lo, httpPort), 16);
        stub.workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "nvt-stub-http");
            t.setDaemon(true);
            return t;
        });
        stub.http.setExecutor(stub.workers);
        stub.http.createContext("/", stub::handle);
        stub.http.start();
        return stub;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
        closePushClients();
        closeQuietly(push);
    }

    public int httpPort() { return http.getAddress().getPort(); }
    public int pushPort() { return push.getLocalPort(); }
    public File dir() { return dir; }

    // Read access to the state, and the few setters tests need to put the camera into a given state.
    public synchronized boolean isRecording() { return recording; }
    public synchronized int workMode() { return workMode; }
    /** Makes this a mailbox camera in the given live mode. */
    public synchronized void mailbox(int liveMode) { mailbox = true; workMode = liveMode; }
    public synchronized Map<Integer, String> settings() { return new TreeMap<>(settings); }
    public synchronized int sdState() { return sdState; }
    public synchronized void setSdState(int sdState) { this.sdState = sdState; }
    public synchronized int formatCount() { return formatCount; }
    public synchronized int camCount() { return camCount; }
    public synchronized void setCamCount(int camCount) { this.camCount = camCount; }
    public void refuse(int cmd) { refusedCmd = cmd; }
    public void delayFiles(long millis) { fileDelayMillis = millis; }
    public synchronized int currentCamera() { return curCamera; }
    public synchronized boolean isLive() { return live; }
    public synchronized boolean isLoggedIn() { return loggedIn; }
    public synchronized void setGpsPlugged(boolean plugged) { gpsPlugged = plugged; }
    public synchronized long lastUploadSize() { return lastUploadSize; }
    public synchronized void setFirmwareStatus(int upload, int update) { uploadStatus = upload; updateStatus = update; }
    public synchronized String dateTime() { return date + " " + time; }
    public synchronized String wifiName() { return ssid; }
    public synchronized String wifiPassword() { return passphrase; }

    /** Every command number the stand-in answers (also its cmd 3002 reply). */
    public static TreeSet<Integer> supportedCommands() {
        TreeSet<Integer> all = new TreeSet<>(OPS.keySet());
        all.addAll(SETTINGS.keySet());
        all.add(CMD_THUMBNAIL);
        all.add(CMD_COPY_LISTED);
        return all;
    }

    // ---- push socket ----

    /** Sends {@code <Cmd>3020</Cmd><Status>id</Status>} to every connected push client. */
    public void pushEvent(int statusId) {
        push(function(3020, statusId, ""));
    }

    /** Sends a GPS sentence as cmd 8002; it is also the answer to the GPS query (8002) from then on. */
    public void pushGps(String nmea) {
        synchronized (this) {
            gps = nmea;
        }
        push(function(8002, STATUS_OK, tag("String", nmea)));
    }

    public int pushClientCount() {
        return pushClients.size();
    }

    /** Drops the push connections; the app reads that as the camera going away. */
    public void closePushClients() {
        for (Socket s : pushClients) {
            closeQuietly(s);
        }
        pushClients.clear();
    }

    private void acceptPushClients() {
        while (!push.isClosed()) {
            try {
                pushClients.add(push.accept());
            } catch (IOException e) {
                return;
            }
        }
    }

    private void push(String xml) {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        for (Socket s : pushClients) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                pushClients.remove(s);
                closeQuietly(s);
            }
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if ("PUT".equals(method) || "POST".equals(method)) {
                long size = ex.getRequestBody().transferTo(OutputStream.nullOutputStream());
                synchronized (this) {
                    lastUploadSize = size;
                }
                send(ex, 200, "text/xml", function(3027, uploadStatus, "").getBytes(StandardCharsets.UTF_8));
            } else if (!q.containsKey("cmd")) {
                if (fileDelayMillis > 0) {
                    try {
                        Thread.sleep(fileDelayMillis);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                sendFile(ex, resolve(path));
            } else if (String.valueOf(CMD_THUMBNAIL).equals(first(q, "cmd"))) {
                File f = resolve(path);
                if (f == null) {
                    send(ex, 404, "text/html", "Page Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/jpeg", thumbnail(f, 160, 120));
                }
            } else {
                String host = ex.getLocalAddress().getAddress().getHostAddress();
                send(ex, 200, "text/xml", answer(first(q, "cmd"), path, q, host).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private synchronized String answer(String cmdText, String path, Map<String, List<String>> q, String host) {
        int cmd;
        try {
            cmd = Integer.parseInt(cmdText);
        } catch (NumberFormatException e) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n" + tag("Cmd", cmdText)
                    + tag("Status", String.valueOf(CMD_NOTFOUND)) + "</Function>\n";
        }
        String par = first(q, "par");
        String str = first(q, "str");
        if (cmd == refusedCmd) {
            return function(cmd, FAIL, "");
        }
        if (SETTINGS.containsKey(cmd)) {
            return setting(cmd, par, str);
        }
        Op op = OPS.get(cmd);
        if (op == null) {
            return function(cmd, CMD_NOTFOUND, "");
        }
        boolean cardIn = sdState != 0;
        switch (op) {
            case SUPPORT_LIST: {
                StringBuilder b = new StringBuilder();
                for (int c : supportedCommands()) {
                    b.append(tag("Item", String.valueOf(c)));
                }
                for (int c : mailbox ? MAILBOX_LISTED : new int[0]) {
                    b.append(tag("Item", String.valueOf(c)));
                }
                return function(cmd, STATUS_OK, b.toString());
            }
            case LOGON: loggedIn = !"0".equals(par); return function(cmd, STATUS_OK, "");
            case WIFI_ACCOUNT: return function(cmd, STATUS_OK, tag("SSID", ssid) + tag("PASSPHRASE", passphrase));
            case WIFI_NAME: ssid = str != null ? str : ssid; return function(cmd, str != null ? STATUS_OK : PAR_ERR, "");
            case WIFI_PASSWORD:
                passphrase = str != null ? str : passphrase;
                return function(cmd, str != null ? STATUS_OK : PAR_ERR, "");
            case SOC_INFO: return function(cmd, STATUS_OK, tag("String", socInfo));
            // The digits DeviceFeatures.parseCapacityCode reads: GPS, public firmware, park album, lock video
            // (8194), locked videos kept from deleting (4003 deletes them), snapshot while live (2017).
            case CAPABILITY: return function(cmd, STATUS_OK, tag("String", (gpsPlugged ? "1" : "0") + "00101"));
            case MODEL: return function(cmd, STATUS_OK, tag("String", model));
            case MAC: return function(cmd, STATUS_OK, tag("String", mac));
            case VERSION: return function(cmd, STATUS_OK, tag("String", version));
            case BATTERY_STATUS:
                return mailbox ? function(cmd, workMode, tag("Value", String.valueOf(batteryStatus))) : value(cmd, batteryStatus);
            case BATTERY_VALUE: return value(cmd, batteryLevel);
            case SET_DATE: date = str != null ? str : date; return function(cmd, str != null ? STATUS_OK : PAR_ERR, "");
            case SET_TIME: time = str != null ? str : time; return function(cmd, str != null ? STATUS_OK : PAR_ERR, "");
            case WORK_MODE_SET: {
                if (!isInt(par)) {
                    return function(cmd, PAR_ERR, "");
                }
                if (mailbox && !cardIn && !MAILBOX_PHOTO_MODES.contains(Integer.parseInt(par))) {
                    return function(cmd, FAIL, "");
                }
                workMode = Integer.parseInt(par);
                // Leaving movie mode ends a recording.
                recording = recording && workMode == 1;
                return function(cmd, STATUS_OK, "");
            }
            case WORK_MODE_GET: return value(cmd, workMode);
            case SD_LIST: {
                String body = !cardIn ? "" : "<Option>\n" + tag("Driver", "A:\\") + tag("Name", "SD Card")
                        + tag("FreeSize", String.valueOf(sdFree())) + tag("TotalSize", String.valueOf(sdTotal))
                        + tag("Index", "1") + tag("Type", "0") + "</Option>\n";
                return function(cmd, STATUS_OK, body);
            }
            case SD_STATUS: return value(cmd, sdState);
            case BASE_INFO: return function(cmd, STATUS_OK, tag("String", cardIn ? sdFree() + "|" + sdTotal : "0|0"));
            case CAMERA_NUM: return value(cmd, camCount);
            case SWITCH_CAMERA: {
                if (!isInt(par) || Integer.parseInt(par) < 0 || Integer.parseInt(par) >= camCount) {
                    return function(cmd, PAR_ERR, "");
                }
                curCamera = Integer.parseInt(par);
                return function(cmd, STATUS_OK, "");
            }
            case LIVE: {
                if (!"0".equals(par) && !"1".equals(par)) {
                    return function(cmd, PAR_ERR, "");
                }
                live = "1".equals(par);
                return function(cmd, STATUS_OK, "");
            }
            case REC_SET: {
                if ("1".equals(par)) {
                    if (!cardIn) {
                        return function(cmd, FAIL, "");
                    }
                    if (!recording) {
                        // Recording is only this flag and a start time. No MOVIE file grows while
                        // it runs, unlike a real camera writing clips to its card.
                        recording = true;
                        recStartMillis = System.currentTimeMillis();
                    }
                } else if ("0".equals(par)) {
                    recording = false;
                } else {
                    return function(cmd, PAR_ERR, "");
                }
                return function(cmd, STATUS_OK, "");
            }
            case REC_GET: return value(cmd, recording ? 1 : 0);
            case REC_DURATION: return value(cmd, recording ? (System.currentTimeMillis() - recStartMillis) / 1000 : 0);
            case PHOTO: return snapshot(cmd, cardIn);
            // The snapshot while live needs a running recording.
            case LIVE_SNAPSHOT: return recording ? snapshot(cmd, cardIn) : function(cmd, FAIL, "");
            case STREAM_URL:
                // The RTSP and port-8192 links point at the request's host, but this class starts
                // only the HTTP server and the push socket, so nothing answers at those links.
                return function(cmd, STATUS_OK, tag("MovieLiveViewLink", "rtsp://" + host + "/xxxx.mov")
                        + tag("PhotoLiveViewLink", "http://" + host + ":8192") + tag("Over", "TCP"));
            case UPLOAD_URL: return function(cmd, STATUS_OK, tag("String", "http://" + host + ":" + httpPort() + "/FW96655A.bin"));
            case GPS_PLUGIN: return value(cmd, gpsPlugged ? 1 : 0);
            case GPS_INFO: return function(cmd, STATUS_OK, tag("String", gps));
            case IMEI: return function(cmd, STATUS_OK, tag("String", imei));
            case ICCID: return function(cmd, STATUS_OK, tag("String", iccid));
            case GPS_SIGNAL: return function(cmd, STATUS_OK, tag("String", gpsSignal));
            case VOLTAGE: return function(cmd, STATUS_OK, tag("String", VOLTAGES[Integer.parseInt(settings.get(8149))]));
            case EMMC_STATUS: return value(cmd, resolve("/" + EMMC) != null ? 1 : 0);
            case EMMC_CARD: return value(cmd, cardIn ? 1 : 0);
            case EMMC_PROGRESS: return value(cmd, copyProgress);
            case EMMC_COPY: {
                // moves a file of the internal memory to the same place on the card
                File f = resolve(path);
                String rel = f == null ? "" : relative(f);
                copyProgress = 9951;
                if (cardIn && rel.toUpperCase().startsWith(EMMC + "/")) {
                    File target = new File(dir, rel.substring(EMMC.length() + 1));
                    target.getParentFile().mkdirs();
                    copyProgress = f.renameTo(target) ? 100 : 9951;
                }
                return function(cmd, copyProgress == 100 ? STATUS_OK : FAIL, "");
            }
            case ALL_CAPABILITY: {
                StringBuilder b = new StringBuilder();
                for (Map.Entry<Integer, String[]> e : SETTINGS.entrySet()) {
                    b.append("<Item>\n").append(tag("Cmd", String.valueOf(e.getKey())));
                    for (int i = 0; i < e.getValue().length; i++) {
                        b.append("<Option>").append(tag("Index", String.valueOf(i))).append(tag("Id", e.getValue()[i])).append("</Option>\n");
                    }
                    b.append("</Item>\n");
                }
                return function(cmd, STATUS_OK, b.toString());
            }
            case RES_CAPABILITY: {
                StringBuilder b = new StringBuilder();
                for (int i = 0; i < RESOLUTIONS.length; i++) {
                    String[] wh = RESOLUTION_SIZES[i].split("x");
                    b.append("<Item>\n").append(tag("Index", String.valueOf(i))).append(tag("Name", RESOLUTIONS[i]))
                            .append(tag("Width", wh[0])).append(tag("Height", wh[1])).append(tag("FrameRate", "30"))
                            .append("</Item>\n");
                }
                return function(cmd, STATUS_OK, b.toString());
            }
            case ALL_VALUES: {
                // NVT style: one Cmd/Status pair per setting, after the pair of this command itself.
                StringBuilder b = new StringBuilder();
                for (Map.Entry<Integer, String> e : settings.entrySet()) {
                    b.append(tag("Cmd", String.valueOf(e.getKey()))).append(tag("Status", e.getValue()));
                }
                return function(cmd, STATUS_OK, b.toString());
            }
            case SAVE_VALUES: return function(cmd, STATUS_OK, "");
            case HEARTBEAT: return function(cmd, STATUS_OK, "");
            case VIDEO_LOCK: return recording ? lockRecording(cmd) : function(cmd, FAIL, "");
            // An update only reports a status: it needs an earlier upload of more than zero bytes
            // and then gives updateStatus. Nothing is installed, unlike a real camera flashing the
            // uploaded firmware.
            case FIRMWARE_UPDATE: return function(cmd, lastUploadSize > 0 ? updateStatus : FAIL, "");
            case FORMAT: {
                if (!cardIn) {
                    return function(cmd, FAIL, "");
                }
                recording = false;
                File[] kids = dir.listFiles();
                for (File f : kids == null ? new File[0] : kids) {
                    if (f.getName().equalsIgnoreCase(EMMC)) {
                        continue; // the internal memory is no part of the card
                    }
                    deleteTree(f);
                }
                formatCount++;
                return function(cmd, STATUS_OK, "");
            }
            case RESET: resetSettings(); workMode = 1; return function(cmd, STATUS_OK, "");
            case FILE_LIST: return fileList(mediaFiles(), 0, Integer.MAX_VALUE);
            case FILE_COUNT: return value(cmd, mediaFiles().size());
            case FILE_PAGE: {
                List<String> pars = q.getOrDefault("par", new ArrayList<>());
                int offset = pars.size() > 0 && isInt(pars.get(0)) ? Integer.parseInt(pars.get(0)) : 0;
                int count = pars.size() > 2 && isInt(pars.get(2)) ? Integer.parseInt(pars.get(2)) : Integer.MAX_VALUE;
                return fileList(mediaFiles(), offset, count);
            }
            case DELETE: {
                File f = resolve(str != null ? str : path);
                if (f == null) {
                    return function(cmd, NO_FILE, "");
                }
                return function(cmd, f.delete() ? STATUS_OK : DELETE_FAILED, "");
            }
            case DELETE_ALL: {
                for (File f : mediaFiles()) {
                    if (!isLocked(f)) {
                        f.delete();
                    }
                }
                return function(cmd, STATUS_OK, "");
            }
            default: return function(cmd, CMD_NOTFOUND, "");
        }
    }

    /** A setting: par (an option index) or str sets it, neither reads it back in Value. */
    private String setting(int cmd, String par, String str) {
        if (par != null) {
            // a value may also be given by its label (the parking voltage in volts)
            int label = java.util.Arrays.asList(SETTINGS.get(cmd)).indexOf(par);
            par = isInt(par) || label < 0 ? par : String.valueOf(label);
            if (!isInt(par) || Integer.parseInt(par) < 0 || Integer.parseInt(par) >= SETTINGS.get(cmd).length) {
                return function(cmd, PAR_ERR, "");
            }
            settings.put(cmd, par);
            return function(cmd, STATUS_OK, "");
        }
        if (str != null) {
            settings.put(cmd, str);
            return function(cmd, STATUS_OK, "");
        }
        return function(cmd, STATUS_OK, tag("Value", settings.get(cmd)));
    }

    private void resetSettings() {
        settings.clear();
        for (int cmd : SETTINGS.keySet()) {
            settings.put(cmd, "0");
        }
    }

    private String snapshot(int cmd, boolean cardIn) {
        if (!cardIn) {
            return function(cmd, FAIL, "");
        }
        File photoDir = resolve("/PHOTO");
        if (photoDir == null) {
            photoDir = new File(dir, "PHOTO");
            photoDir.mkdirs();
        }
        String name = new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(new Date()) + String.format("_%03d.JPG", ++snapCount);
        File f = new File(photoDir, name);
        try {
            // The file does not exist yet, so thumbnail() fills it with seeded noise. A real
            // camera saves the picture its lens sees.
            Files.write(f.toPath(), thumbnail(f, 640, 360));
        } catch (IOException e) {
            return function(cmd, FAIL, "");
        }
        return function(cmd, STATUS_OK, tag("String", fpath(f)));
    }

    /** Keeps the current recording, named by its start, as a locked video under MOVIE/RO. */
    private String lockRecording(int cmd) {
        File lockedDir = new File(dir, "MOVIE/RO");
        lockedDir.mkdirs();
        String name = new SimpleDateFormat("yyyy_MM_dd_HHmmss").format(new Date(recStartMillis)) + "_000.MP4";
        try {
            // The locked video is 64 KiB of zero bytes named by the recording's start, not
            // playable footage as a real camera would keep.
            Files.write(new File(lockedDir, name).toPath(), new byte[64 * 1024]);
        } catch (IOException e) {
            return function(cmd, FAIL, "");
        }
        return function(cmd, STATUS_OK, "");
    }

    // ---- folder ----

    private List<File> mediaFiles() {
        List<File> out = new ArrayList<>();
        if (sdState != 0) {
            collect(dir, out);
        } else if (resolve("/" + EMMC) != null) {
            collect(resolve("/" + EMMC), out);
        }
        out.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        return out;
    }

    private static void collect(File d, List<File> out) {
        File[] kids = d.listFiles();
        for (File f : kids == null ? new File[0] : kids) {
            if (f.isDirectory()) {
                collect(f, out);
            } else if (f.getName().toUpperCase().matches(".*\\.(MP4|MOV|TS|AVI|JPG|JPEG)")) {
                out.add(f);
            }
        }
    }

    private String fileList(List<File> files, int offset, int count) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<LIST>\n");
        for (int i = Math.max(0, offset); i < files.size() && i - offset < count; i++) {
            File f = files.get(i);
            b.append("<ALLFile><File>\n").append(tag("NAME", f.getName())).append(tag("FPATH", fpath(f)))
                    .append(tag("SIZE", String.valueOf(f.length()))).append(tag("TIME", fileTime(f)))
                    .append(tag("ATTR", isLocked(f) ? "21" : "20"));
            String base = f.getName().replaceAll("\\.[^.]*$", "");
            File track = resolve("/GPSdata/" + base + ".txt");
            if (track != null && !f.getName().toUpperCase().endsWith(".JPG")) {
                b.append(tag("GPSPATH", "/CARDV/" + relative(track)));
            }
            b.append("</File>\n</ALLFile>\n");
        }
        return b.append("</LIST>\n").toString();
    }

    private String fpath(File f) {
        return "A:\\CARDV\\" + relative(f).replace('/', '\\');
    }

    private String relative(File f) {
        return dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    /** Locked files live under a RO or EMR folder. */
    private boolean isLocked(File f) {
        for (String seg : relative(f).split("/")) {
            if (seg.equalsIgnoreCase("RO") || seg.equalsIgnoreCase("EMR")) {
                return true;
            }
        }
        return false;
    }

    private static String fileTime(File f) {
        Matcher m = NAME_TIME.matcher(f.getName());
        if (m.find()) {
            return m.group(1) + "/" + m.group(2) + "/" + m.group(3) + " " + m.group(4) + ":" + m.group(5) + ":" + m.group(6);
        }
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(f.lastModified()));
    }

    private long sdFree() {
        long used = 0;
        for (File f : mediaFiles()) {
            used += f.length();
        }
        return Math.max(0, sdTotal - used);
    }

    /**
     * Maps a device path ("/CARDV/MOVIE/x.MP4", "A:\CARDV\MOVIE\x.MP4" or "/GPSdata/x.txt") onto the folder,
     * matching each name ignoring case. Null when nothing is there or the path leaves the folder.
     */
    private File resolve(String devicePath) {
        String p = devicePath.replace('\\', '/');
        p = p.substring(p.indexOf(':') + 1);
        if (p.toUpperCase().startsWith("/CARDV/") || p.equalsIgnoreCase("/CARDV")) {
            p = p.substring(6);
        }
        File f = dir;
        for (String seg : p.split("/")) {
            if (seg.isEmpty()) {
                continue;
            }
            File next = null;
            File[] kids = f.listFiles();
            for (File k : kids == null ? new File[0] : kids) {
                if (k.getName().equalsIgnoreCase(seg)) {
                    next = k;
                }
            }
            if (next == null) {
                return null;
            }
            f = next;
        }
        return f == dir ? null : f;
    }

    private static void deleteTree(File f) {
        File[] kids = f.listFiles();
        for (File k : kids == null ? new File[0] : kids) {
            deleteTree(k);
        }
        f.delete();
    }

    /** A JPEG of the image itself when it is one, else of noise seeded by the name (well over 1000 bytes). */
    private static byte[] thumbnail(File f, int w, int h) throws IOException {
        BufferedImage src = null;
        if (f.exists() && f.getName().toUpperCase().matches(".*\\.(JPG|JPEG)")) {
            src = ImageIO.read(f);
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        if (src != null) {
            img.createGraphics().drawImage(src, 0, 0, w, h, null);
        } else {
            // Videos and any non-JPEG get a noise image seeded by the file name, so the same name
            // always gives the same picture; a real camera's thumbnail shows a frame of the file.
            Random r = new Random(f.getName().hashCode());
            int base = r.nextInt(0x808080) & 0x7f7f7f;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    img.setRGB(x, y, base + r.nextInt(0x40) * 0x010101 + x * 0x28 / w);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---- HTTP helpers ----

    /** Sends a file, or the part a "Range: bytes=a-b" header asks for. */
    private static void sendFile(HttpExchange ex, File f) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/html", "Page Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long len = f.length(), start = 0, end = len - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String r = range.substring(6).split(",")[0].trim();
            int dash = r.indexOf('-');
            try {
                if (dash == 0) {
                    start = Math.max(0, len - Long.parseLong(r.substring(1)));
                } else {
                    start = Long.parseLong(r.substring(0, dash));
                    if (dash < r.length() - 1) {
                        end = Math.min(len - 1, Long.parseLong(r.substring(dash + 1)));
                    }
                }
            } catch (RuntimeException e) {
                start = len;
            }
            if (start >= len || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
        }
        String name = f.getName().toUpperCase();
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".JPG") ? "image/jpeg"
                : name.endsWith(".MP4") || name.endsWith(".MOV") ? "video/mp4" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long count = end - start + 1;
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
        ex.sendResponseHeaders(code, head || count == 0 ? -1 : count);
        if (head || count == 0) {
            return;
        }
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(start);
            byte[] buf = new byte[64 * 1024];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
            q.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return q;
    }

    private static String first(Map<String, List<String>> q, String key) {
        List<String> v = q.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static boolean isInt(String s) {
        return s != null && s.matches("-?\\d+");
    }

    private static String value(int cmd, long value) {
        return function(cmd, STATUS_OK, tag("Value", String.valueOf(value)));
    }

    private static String function(int cmd, int status, String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n" + tag("Cmd", String.valueOf(cmd))
                + tag("Status", String.valueOf(status)) + body + "</Function>\n";
    }

    private static String tag(String name, String value) {
        String v = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">\n";
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }

    // ---- program ----

    public static void main(String[] args) throws IOException {
        int httpPort = 8080, pushPort = 3333;
        File dir = null;
        int mailboxMode = -1;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--http-port": httpPort = Integer.parseInt(args[i + 1]); break;
                case "--push-port": pushPort = Integer.parseInt(args[i + 1]); break;
                case "--dir": dir = new File(args[i + 1]); break;
                case "--mailbox": mailboxMode = Integer.parseInt(args[i + 1]); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (dir == null) {
            dir = Files.createTempDirectory("nvt-stub").toFile();
            seed(dir);
        }
        NvtCameraStub stub = start(httpPort, pushPort, dir);
        if (mailboxMode >= 0) {
            stub.mailbox(mailboxMode);
        }
        System.out.println("NVT camera stand-in: http://127.0.0.1:" + stub.httpPort() + "  push 127.0.0.1:"
                + stub.pushPort() + "  folder " + dir + "\ncommands " + supportedCommands()
                + (mailboxMode >= 0 ? " + 1503, 3501 (mailbox camera, live mode " + mailboxMode + ")" : "")
                + "\nstdin: push N | gps NMEA | quit");
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.startsWith("push ") && isInt(line.substring(5).trim())) {
                stub.pushEvent(Integer.parseInt(line.substring(5).trim()));
            } else if (line.startsWith("gps ")) {
                stub.pushGps(line.substring(4).trim());
            } else if (line.equals("quit")) {
                stub.stop();
                return;
            }
        }
        // Without stdin the server keeps running until the process is stopped.
    }

    /** A few sample files for the default temporary folder. */
    private static void seed(File dir) throws IOException {
        byte[] video = new byte[256 * 1024];
        new Random(1).nextBytes(video);
        File movie = new File(dir, "MOVIE"), ro = new File(movie, "RO"), photo = new File(dir, "PHOTO");
        ro.mkdirs();
        photo.mkdirs();
        Files.write(new File(movie, "2026_12_15_120000_000.MP4").toPath(), video);
        Files.write(new File(ro, "2026_12_15_120300_001.MP4").toPath(), video);
        File jpg = new File(photo, "2026_12_15_120100_000.JPG");
        Files.write(jpg.toPath(), thumbnail(jpg, 640, 360));
    }
}
