package stub.camera;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for a Vii / Eeasytech Wi-Fi dashcam: answers HTTP GET {@code /app/<command>[?...]} with the JSON the
 * camera sends ({"result":0,"info":...}; a refused command: result -1) from its own state (settings, recording,
 * card; a snapshot writes a photo into event/), serves the files of one folder (loop|event|emr|park|race/&lt;name&gt;,
 * served under the same path) and pushes JSON events ({"msgid":"rec","info":{"value":1}}) to the clients of its TCP
 * socket, whose port getmediainfo names. Binds 127.0.0.1 only.
 * Start (built with the app): {@code java -cp target/classes stub.camera.ViiCameraStub [--http-port 80]
 * [--push-port 5000] [--dir FOLDER]}.
 */
public final class ViiCameraStub extends CameraStubBase {
    private static final List<String> FOLDERS = Arrays.asList("loop", "event", "emr", "park", "race");

    /** Setting name to its value, and the values it accepts with their labels. */
    private final Map<String, Integer> values = new LinkedHashMap<>();
    private final Map<String, int[]> indexes = new LinkedHashMap<>();
    private final Map<String, String[]> items = new LinkedHashMap<>();
    private boolean recording;
    private long recStart;
    private int curCam;
    private String clock = "";

    private ViiCameraStub() {
        defaults();
    }

    private void defaults() {
        setting("rec_split_duration", 1, new int[]{1, 3, 5}, "1MIN", "3MIN", "5MIN");
        setting("rec_resolution", 0, new int[]{0, 1}, "1080P", "720P");
        setting("gsr_sensitivity", 1, new int[]{0, 1, 2}, "LOW", "MID", "HIGH");
        setting("speaker", 2, new int[]{0, 1, 2}, "OFF", "LOW", "HIGH");
        setting("mic", 1, new int[]{0, 1}, "OFF", "ON");
        setting("osd", 1, new int[]{0, 1}, "OFF", "ON");
    }

    private void setting(String name, int value, int[] index, String... labels) {
        values.put(name, value);
        indexes.put(name, index);
        items.put(name, labels);
    }

    /** Starts on 127.0.0.1 (0 = any free port), serving the files under dir. */
    public static ViiCameraStub start(int httpPort, int pushPort, File dir) throws IOException {
        ViiCameraStub stub = new ViiCameraStub();
        stub.open(pushPort, httpPort, dir, "vii_stub");
        return stub;
    }

    public synchronized boolean isRecording() { return recording; }
    public synchronized Integer value(String name) { return values.get(name); }
    public synchronized String clock() { return clock; }

    /** Sends one event to every push client, e.g. ("rec", "{\"value\":1}"). */
    public void pushEvent(String msgid, String info) {
        push(("{\"msgid\":\"" + msgid + "\",\"info\":" + info + "}").getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/app/")) {
            sendText(ex, app(path.substring(5), query(ex.getRequestURI().getRawQuery())));
        } else {
            sendFile(ex, file(dir, path, FOLDERS));
        }
    }

    private String app(String cmd, Map<String, String> q) {
        String event = null;
        String reply;
        synchronized (this) {
            switch (cmd) {
                case "getdeviceattr":
                    reply = ok("{\"uuid\":\"VII0001\",\"softver\":\"VII-STUB-1.0\",\"hwver\":\"HW1\",\"ssid\":\"VIIDURE_STUB\","
                            + "\"bssid\":\"02:00:00:00:00:0a\",\"camnum\":1,\"curcamid\":" + curCam + ",\"wifireboot\":0}");
                    break;
                case "getproductinfo":
                    reply = ok("{\"model\":\"V1\",\"company\":\"VIISTUB\",\"sp\":\"\",\"soc\":\"eeasytech\"}");
                    break;
                case "capability":
                    reply = ok("{\"value\":\"0\"}");
                    break;
                case "setsystime":
                    clock = q.getOrDefault("date", "");
                    reply = ok("\"\"");
                    break;
                case "getparamitems": {
                    StringBuilder sb = new StringBuilder("[");
                    for (String name : indexes.keySet()) {
                        sb.append(sb.length() > 1 ? "," : "").append("{\"name\":\"").append(name).append("\",\"index\":")
                                .append(Arrays.toString(indexes.get(name))).append(",\"items\":[");
                        String[] labels = items.get(name);
                        for (int i = 0; i < labels.length; i++) {
                            sb.append(i > 0 ? "," : "").append('"').append(labels[i]).append('"');
                        }
                        sb.append("]}");
                    }
                    reply = ok(sb.append("]").toString());
                    break;
                }
                case "getparamvalue":
                    if ("rec".equals(q.get("param"))) {
                        reply = ok("{\"value\":" + (recording ? 1 : 0) + "}");
                    } else {
                        StringBuilder sb = new StringBuilder("[");
                        for (Map.Entry<String, Integer> e : values.entrySet()) {
                            sb.append(sb.length() > 1 ? "," : "").append("{\"name\":\"").append(e.getKey())
                                    .append("\",\"value\":").append(e.getValue()).append('}');
                        }
                        reply = ok(sb.append("]").toString());
                    }
                    break;
                case "setparamvalue":
                    reply = set(q.getOrDefault("param", ""), q.getOrDefault("value", ""));
                    if (reply.contains("\"result\":0") && "rec".equals(q.get("param"))) {
                        event = "{\"value\":" + (recording ? 1 : 0) + "}";
                    }
                    break;
                case "getrecduration":
                    reply = ok("{\"duration\":" + (recording ? (System.currentTimeMillis() - recStart) / 1000 : 0) + "}");
                    break;
                case "getmediainfo":
                    reply = ok("{\"rtsp\":\"rtsp://127.0.0.1:554\",\"transport\":\"tcp\",\"port\":" + socketPort() + "}");
                    break;
                case "getsdinfo":
                    reply = ok("{\"status\":0,\"total\":" + CARD_KB + ",\"free\":" + freeKb(dir) + "}");
                    break;
                case "getbatteryinfo":
                    reply = ok("{\"capacity\":100,\"charge\":0}");
                    break;
                case "snapshot":
                    reply = snapshot(new File(dir, "event")) ? ok("\"\"") : refused();
                    break;
                case "sdformat":
                    recording = false;
                    format(dir);
                    reply = ok("\"\"");
                    break;
                case "heartbeat":
                case "playback":
                case "setting":
                    reply = ok("\"\"");
                    break;
                case "reset":
                    defaults();
                    reply = ok("\"\"");
                    break;
                case "getfilelist":
                    reply = fileList(q);
                    break;
                case "deletefile": {
                    File f = file(dir, q.getOrDefault("file", ""), FOLDERS);
                    reply = f != null && f.isFile() && f.delete() ? ok("\"\"") : refused();
                    break;
                }
                default:
                    reply = refused();
                    break;
            }
        }
        if (event != null) {
            pushEvent("rec", event);
        }
        return reply;
    }

    private String set(String param, String value) {
        int v;
        try {
            v = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return refused();
        }
        if (param.equals("rec")) {
            if (v != 0 && v != 1) {
                return refused();
            }
            if (v == 1 && !recording) {
                recStart = System.currentTimeMillis();
            }
            recording = v == 1;
            return ok("\"\"");
        }
        if (param.equals("switchcam")) {
            curCam = v;
            return ok("\"\"");
        }
        int[] accepted = indexes.get(param);
        if (accepted == null || Arrays.stream(accepted).noneMatch(a -> a == v)) {
            return refused();
        }
        values.put(param, v);
        return ok("\"\"");
    }

    /** One folder's page (folder=&amp;start=&amp;end=, end inclusive) or, without folder, every folder whole. */
    private String fileList(Map<String, String> q) {
        String only = q.get("folder");
        int start = Integer.parseInt(q.getOrDefault("start", "0"));
        int end = Integer.parseInt(q.getOrDefault("end", String.valueOf(Integer.MAX_VALUE - 1)));
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        StringBuilder sb = new StringBuilder("[");
        for (String folder : FOLDERS) {
            if (only != null && !only.equals(folder)) {
                continue;
            }
            File[] files = new File(dir, folder).listFiles(File::isFile);
            List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
            list.sort((a, b) -> b.getName().compareTo(a.getName()));
            StringBuilder fs = new StringBuilder();
            int n = 0;
            for (int i = start; i < list.size() && i <= end; i++, n++) {
                File f = list.get(i);
                boolean photo = f.getName().toUpperCase(Locale.US).endsWith(".JPG");
                fs.append(n > 0 ? "," : "").append("{\"name\":\"/").append(folder).append('/').append(f.getName())
                        .append("\",\"createtimestr\":\"").append(time.format(new Date(f.lastModified())))
                        .append("\",\"size\":").append((f.length() + 1023) / 1024).append(",\"type\":").append(photo ? 1 : 2)
                        .append(",\"duration\":60}");
            }
            sb.append(sb.length() > 1 ? "," : "").append("{\"folder\":\"").append(folder).append("\",\"count\":").append(n)
                    .append(",\"files\":[").append(fs).append("]}");
        }
        return ok(sb.append("]").toString());
    }

    private static String refused() {
        return "{\"result\":-1,\"info\":\"not supported\"}";
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(arg(args, "--dir", "vii-files"));
        ViiCameraStub stub = start(Integer.parseInt(arg(args, "--http-port", "80")),
                Integer.parseInt(arg(args, "--push-port", "5000")), folder);
        System.out.println("Vii stand-in on 127.0.0.1:" + stub.httpPort() + " (push " + stub.socketPort() + ") serving "
                + folder.getAbsolutePath());
    }
}
