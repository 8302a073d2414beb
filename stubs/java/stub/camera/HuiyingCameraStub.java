package stub.camera;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for a Huiying Wi-Fi dashcam: answers HTTP GET {@code /?cmd=N[&type=][&param=][&value=]} with the
 * camera's JSON from its own state (settings, recording, card) and serves the files of one folder (loop|event|
 * photo|park/&lt;name&gt;, served under the same path; list types 0, 1, 3, 4). A refused setting answers HTTP 400,
 * an unknown command 404. Binds 127.0.0.1 only.
 * Start (built with the app): {@code java -cp target/classes stub.camera.HuiyingCameraStub [--http-port 80]
 * [--dir FOLDER]}.
 */
public final class HuiyingCameraStub extends CameraStubBase {
    private static final Map<String, String> FOLDERS = new LinkedHashMap<>();

    static {
        FOLDERS.put("0", "loop");
        FOLDERS.put("1", "event");
        FOLDERS.put("3", "photo");
        FOLDERS.put("4", "park");
    }

    /** Setting name to its current value and the values it takes (on/off for switches). */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, List<String>> options = new LinkedHashMap<>();
    private boolean recording;
    private String clock = "";

    private HuiyingCameraStub() {
        defaults();
    }

    private void defaults() {
        setting("looping_video", "1min", "1min", "3min", "5min");
        setting("flicker_frequency", "50hz", "50hz", "60hz");
        setting("emr_gsensor_sensitivity", "middle", "low", "middle", "high");
        setting("audio_onoff", "on");
        setting("wdr", "off");
        setting("osd_on", "on");
    }

    private void setting(String name, String value, String... choices) {
        values.put(name, value);
        options.put(name, choices.length == 0 ? Arrays.asList("on", "off") : Arrays.asList(choices));
    }

    /** Starts on 127.0.0.1:httpPort (0 = any free port), serving the files under dir. */
    public static HuiyingCameraStub start(int httpPort, File dir) throws IOException {
        HuiyingCameraStub stub = new HuiyingCameraStub();
        stub.open(httpPort, dir);
        return stub;
    }

    public synchronized boolean isRecording() { return recording; }
    public synchronized String value(String name) { return values.get(name); }
    public synchronized String clock() { return clock; }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        String path = ex.getRequestURI().getPath();
        if (path.equals("/")) {
            sendText(ex, command(query(ex.getRequestURI().getRawQuery())));
        } else {
            sendFile(ex, file(dir, path, FOLDERS.values()));
        }
    }

    /** The JSON reply; "" for a refused command, null for an unknown one. */
    private synchronized String command(Map<String, String> q) {
        String param = q.getOrDefault("param", "");
        switch (q.getOrDefault("cmd", "")) {
            case "302":
                // The access point's name and key are one fixed string in this stub, not the
                // values a camera is configured with.
                return "network_ap".equals(param) ? "{\"value\":\"HUIYING_STUB:12345678\"}" : "";
            case "305":
                // The version is a fixed string here rather than the firmware version a camera
                // would report.
                return "{\"version\":\"HY-STUB-1.0\"}";
            case "306":
                clock = param;
                return "{}";
            case "101":
                recording = true;
                return "{}";
            case "102":
                recording = false;
                return "{}";
            case "103":
                return "{\"value\":" + (recording ? 0 : 1) + "}";
            case "501":
                return "{}";
            case "105":
                return snapshot(new File(dir, "photo")) ? "{}" : "";
            case "106":
                return "{\"value\":1}";
            case "308":
                recording = false;
                format(dir);
                return "{}";
            case "309":
                defaults();
                return "{}";
            case "201":
                return fileList(q.getOrDefault("type", "0"));
            case "202": {
                File f = file(dir, param, FOLDERS.values());
                return f != null && f.isFile() && f.delete() ? "{}" : "";
            }
            case "301": {
                List<String> accepted = options.get(param);
                String value = q.get("value");
                if (accepted == null || !accepted.contains(value)) {
                    return "";
                }
                values.put(param, value);
                return "{}";
            }
            case "303": {
                StringBuilder sb = new StringBuilder("{\"settings\":{");
                boolean first = true;
                for (Map.Entry<String, String> e : values.entrySet()) {
                    sb.append(first ? "" : ",").append('"').append(e.getKey()).append("\":{\"options\":[");
                    List<String> choices = options.get(e.getKey());
                    for (int i = 0; i < choices.size(); i++) {
                        sb.append(i > 0 ? "," : "").append('"').append(choices.get(i)).append('"');
                    }
                    sb.append("],\"current\":\"").append(e.getValue()).append("\"}");
                    first = false;
                }
                return sb.append("}}").toString();
            }
            default:
                return null;
        }
    }

    private String fileList(String type) {
        String folder = FOLDERS.get(type);
        if (folder == null) {
            return "";
        }
        File[] files = new File(dir, folder).listFiles(File::isFile);
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort((a, b) -> b.getName().compareTo(a.getName()));
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        StringBuilder sb = new StringBuilder("{\"type\":").append(type).append(",\"list\":[");
        for (int i = 0; i < list.size(); i++) {
            File f = list.get(i);
            sb.append(i > 0 ? "," : "").append("{\"name\":\"").append(f.getName()).append("\",\"path\":\"/").append(folder)
                    .append('/').append(f.getName()).append("\",\"size\":").append(f.length()).append(",\"time\":\"")
                    .append(time.format(new Date(f.lastModified()))).append("\",\"timecode\":60}");
        }
        return sb.append("]}").toString();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(arg(args, "--dir", "huiying-files"));
        HuiyingCameraStub stub = start(Integer.parseInt(arg(args, "--http-port", "80")), folder);
        System.out.println("Huiying stand-in on 127.0.0.1:" + stub.httpPort() + " serving " + folder.getAbsolutePath());
    }
}
