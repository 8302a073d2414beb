package stub.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a Huiying Wi-Fi dashcam: answers HTTP GET {@code /?cmd=N[&type=][&param=][&value=]} with the
 * camera's JSON from its own state (settings, recording, card) and serves the files of one folder (loop|event|
 * photo|park/&lt;name&gt;, served under the same path; list types 0, 1, 3, 4). A refused setting answers HTTP 400,
 * an unknown command 404. Binds 127.0.0.1 only.
 * Start: {@code java stubs/java/stub/camera/HuiyingCameraStub.java [--http-port 80] [--dir FOLDER]}.
 */
public final class HuiyingCameraStub {
    private static final Map<String, String> FOLDERS = new LinkedHashMap<>();

    static {
        FOLDERS.put("0", "loop");
        FOLDERS.put("1", "event");
        FOLDERS.put("3", "photo");
        FOLDERS.put("4", "park");
    }

    private HttpServer http;
    private ExecutorService workers;
    private File dir;

    /** Setting name to its current value and the values it takes (on/off for switches). */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, List<String>> options = new LinkedHashMap<>();
    private boolean recording;
    private int snapCount, formatCount;
    private String clock = "";

    private HuiyingCameraStub() {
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
        stub.dir = dir;
        stub.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 16);
        stub.workers = Executors.newCachedThreadPool();
        stub.http.setExecutor(stub.workers);
        stub.http.createContext("/", stub::handle);
        stub.http.start();
        return stub;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    public int httpPort() { return http.getAddress().getPort(); }
    public synchronized boolean isRecording() { return recording; }
    public synchronized String value(String name) { return values.get(name); }
    public synchronized int snapCount() { return snapCount; }
    public synchronized String clock() { return clock; }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/")) {
                String reply = command(query(ex.getRequestURI().getRawQuery()));
                if (reply == null) {
                    send(ex, 404, new byte[0]);
                } else if (reply.isEmpty()) {
                    send(ex, 400, new byte[0]);
                } else {
                    send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            File f = file(path);
            if (f != null && f.isFile()) {
                send(ex, 200, Files.readAllBytes(f.toPath()));
            } else {
                send(ex, 404, new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    /** The JSON reply; "" for a refused command, null for an unknown one. */
    private synchronized String command(Map<String, String> q) {
        String param = q.getOrDefault("param", "");
        switch (q.getOrDefault("cmd", "")) {
            case "302":
                return "network_ap".equals(param) ? "{\"value\":\"HUIYING_STUB:12345678\"}" : "";
            case "305":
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
                snapCount++;
                return "{}";
            case "106":
                return "{\"value\":1}";
            case "308":
                formatCount++;
                return "{}";
            case "309":
                return "{}";
            case "201":
                return fileList(q.getOrDefault("type", "0"));
            case "202": {
                File f = file(param);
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

    /** The folder's file of a camera path /&lt;folder&gt;/name; null outside it. */
    private File file(String path) {
        String[] parts = path.split("/");
        if (parts.length != 3 || !FOLDERS.containsValue(parts[1]) || parts[2].contains("..")) {
            return null;
        }
        return new File(dir, parts[1] + "/" + parts[2]);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                q.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                q.put(pair, "");
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 80;
        File folder = new File("huiying-files");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--http-port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--dir")) {
                folder = new File(args[i + 1]);
            }
        }
        HuiyingCameraStub stub = start(port, folder);
        System.out.println("Huiying stand-in on 127.0.0.1:" + stub.httpPort() + " serving " + folder.getAbsolutePath());
    }
}
