/*
 * Answers an MStar dashcam's Config.cgi requests over HTTP, but on the loopback address only. Its
 * replies come from in-memory state and one local folder, where a real camera answers on its own
 * Wi-Fi network from its hardware and card.
 */
package stub.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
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

import javax.imageio.ImageIO;

/**
 * Stand-in for an MStar Wi-Fi dashcam: answers {@code /cgi-bin/Config.cgi?action=get|set|dir|del...} in the
 * camera's text dialect ("0\nOK\nkey=value" lines, XML file pages) from its own state (menu settings, recording,
 * card, the cameras' live streams as Camera.Preview.RTSP.av) and serves the files of one folder. Folder layout:
 * Normal|Photo|Event|Parking/F (front) and /R (rear), served as /SD/&lt;folder&gt;/F/&lt;name&gt;. Unknown properties are refused with status 709. Binds 127.0.0.1 only.
 * Start: {@code java stubs/java/stub/camera/MstarCameraStub.java [--http-port 80] [--dir FOLDER]}.
 */
public final class MstarCameraStub {
    /** MStar status of a refused command (unknown property or value). */
    public static final int REFUSED = 709;
    private static final String[] FOLDERS = {"Normal", "Photo", "Event", "Parking"};
    /** The live stream (rtsp://host/liveRTSP/av&lt;n&gt;) of each camera, front (F) then rear (R). */
    private static final String[] STREAMS = {"4", "5"};

    private HttpServer http;
    private ExecutorService workers;
    private File dir;

    /** Camera.Menu.* values, key as the camera spells it. */
    private final Map<String, String> menu = new LinkedHashMap<>();
    /** Values each settable menu key accepts. */
    private final Map<String, List<String>> choices = new LinkedHashMap<>();
    private boolean recording;
    private String clock = "";

    private MstarCameraStub() {
        defaults();
    }

    private void defaults() {
        menu.put("FWversion", "MSTAR-STUB-1.0");
        menu.put("UUID", "MSTAR0001");
        menu.put("product", "G13@pasens");
        menu.put("menuXML", "OFF");
        menu.put("SD0", "READY");
        setting("VideoRes", "1080P30fps", "1080P30fps", "720P30fps");
        setting("VideoClipTime", "1MIN", "1MIN", "2MIN", "3MIN");
        setting("GSensor", "LEVEL2", "LEVEL4", "LEVEL2", "LEVEL0", "OFF");
        setting("SoundRecord", "ON", "ON", "OFF");
        setting("RecStamp", "ON", "ON", "OFF");
        setting("Flicker", "50Hz", "50Hz", "60Hz");
        setting("Timelapse", "1fps/s", "1fps/s", "2fps/s", "5fps/s");
        setting("TimelapsePowerOff", "OFF", "OFF", "12H", "24H");
    }

    private void setting(String key, String value, String... accepted) {
        menu.put(key, value);
        choices.put(key.toLowerCase(Locale.US), Arrays.asList(accepted));
    }

    /** Starts on 127.0.0.1:httpPort (0 = any free port), serving the files under dir. */
    public static MstarCameraStub start(int httpPort, File dir) throws IOException {
        MstarCameraStub stub = new MstarCameraStub();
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
    public synchronized String menu(String key) { return menu.get(key); }
    public synchronized String clock() { return clock; }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/cgi-bin/Config.cgi")) {
                String reply = cgi(query(ex.getRequestURI().getRawQuery()));
                send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/SD/") || path.startsWith("/thumb/SD/")) {
                File f = file(path.startsWith("/thumb") ? path.substring(6) : path);
                if (f == null || !f.isFile()) {
                    send(ex, 404, new byte[0]);
                } else {
                    send(ex, 200, Files.readAllBytes(f.toPath()));
                }
            } else {
                send(ex, 404, new byte[0]);
            }
        } catch (RuntimeException e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private synchronized String cgi(Map<String, String> q) {
        String action = q.getOrDefault("action", "");
        String property = q.getOrDefault("property", "");
        switch (action) {
            case "get":
                return get(property);
            case "set":
                return set(property, q.get("value"));
            case "dir":
            case "reardir":
                return dir(property, action.equals("reardir") ? "R" : "F",
                        Integer.parseInt(q.getOrDefault("count", "500")), Integer.parseInt(q.getOrDefault("from", "0")));
            case "del": {
                File f = file(property.replace('$', '/'));
                return f != null && f.isFile() && f.delete() ? ok("") : refused();
            }
            default:
                return refused();
        }
    }

    /** One property, or every property under a "prefix.*". */
    private String get(String property) {
        StringBuilder sb = new StringBuilder();
        Map<String, String> all = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : menu.entrySet()) {
            all.put("Camera.Menu." + e.getKey(), e.getValue());
        }
        all.put("Camera.Preview.MJPEG.status.record", recording ? "Recording" : "Standby");
        all.put("Camera.Preview.MJPEG.status.mode", "Videomode");
        all.put("Camera.Preview.RTSP.av", String.join(",", STREAMS));
        String p = property.toLowerCase(Locale.US);
        for (Map.Entry<String, String> e : all.entrySet()) {
            String key = e.getKey().toLowerCase(Locale.US);
            if (p.endsWith(".*") ? key.startsWith(p.substring(0, p.length() - 1)) : key.equals(p)) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
            }
        }
        return sb.length() == 0 ? refused() : ok(sb.toString());
    }

    private String set(String property, String value) {
        switch (property) {
            case "Video":
                if ("record".equals(value)) {
                    // Recording only flips this flag. No video file is ever written while it is
                    // on, unlike a real camera, which fills its card with clips.
                    recording = !recording;
                    return ok("");
                } else if ("capture".equals(value)) {
                    return snapshot() ? ok("") : refused();
                }
                return refused();
            case "SD0":
                if (!"format".equals(value)) {
                    return refused();
                }
                // Format here only deletes plain files in the Normal, Photo, Event and Parking F/R
                // folders. Anything else in the folder survives, whereas formatting a real card
                // erases its whole file system.
                recording = false;
                for (String folder : FOLDERS) {
                    for (String cam : new String[]{"F", "R"}) {
                        File[] files = new File(dir, folder + "/" + cam).listFiles(File::isFile);
                        for (File f : files == null ? new File[0] : files) {
                            f.delete();
                        }
                    }
                }
                return ok("");
            case "FactoryReset":
                defaults();
                return ok("");
            case "TimeSettings":
                clock = value == null ? "" : value;
                return ok("");
            case "StreamStatus":
            case "Heartbeat":
                return ok("");
            default: {
                List<String> accepted = choices.get(property.toLowerCase(Locale.US));
                if (accepted == null || value == null || !accepted.contains(value)) {
                    return refused();
                }
                for (String key : menu.keySet()) {
                    if (key.equalsIgnoreCase(property)) {
                        menu.put(key, value);
                    }
                }
                return ok("");
            }
        }
    }

    /** Takes a photo: writes a small JPEG named by the time into Photo/F. */
    private boolean snapshot() {
        File folder = new File(dir, "Photo/F");
        folder.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".JPG";
        try {
            // The photo is a blank 64×36 black JPEG, where a real camera saves the picture its
            // lens sees.
            return ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, name));
        } catch (IOException e) {
            return false;
        }
    }

    /** A page of the files of one folder and camera, newest first, as MStar's XML listing. */
    private String dir(String property, String cam, int count, int from) {
        File d = new File(dir, property + "/" + cam);
        File[] files = d.listFiles(File::isFile);
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort((a, b) -> b.getName().compareTo(a.getName()));
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        int n = 0;
        for (int i = from; i < list.size() && n < count; i++, n++) {
            File f = list.get(i);
            sb.append("<file><name>/SD/").append(property).append('/').append(cam).append('/').append(f.getName())
                    .append("</name><format>").append(f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase())
                    .append("</format><size>").append(f.length()).append("</size><attr>RW</attr><time>")
                    .append(time.format(new Date(f.lastModified()))).append("</time></file>\n");
        }
        return sb.append("<amount>").append(n).append("</amount>\n</DCIM>\n").toString();
    }

    /** The folder's file of a camera path /SD/&lt;folder&gt;/&lt;F|R&gt;/name; null outside it. */
    private File file(String path) {
        String[] parts = path.split("/");
        if (parts.length != 5 || !Arrays.asList(FOLDERS).contains(parts[2]) || parts[4].contains("..")) {
            return null;
        }
        return new File(dir, parts[2] + "/" + parts[3] + "/" + parts[4]);
    }

    private static String ok(String lines) {
        return "0\nOK\n" + lines;
    }

    private static String refused() {
        return REFUSED + "\n?\n";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 80;
        File folder = new File("mstar-files");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--http-port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--dir")) {
                folder = new File(args[i + 1]);
            }
        }
        MstarCameraStub stub = start(port, folder);
        System.out.println("MStar stand-in on 127.0.0.1:" + stub.httpPort() + " serving " + folder.getAbsolutePath());
    }
}
