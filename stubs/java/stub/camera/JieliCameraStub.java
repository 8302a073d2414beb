package stub.camera;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a Jieli Wi-Fi dashcam: its CTP command socket (3333) and its HTTP file server (8080).
 * <p>
 * CTP packets are "CTP:", the topic length (2 bytes), the topic, the content length (4 bytes, both
 * little-endian) and the JSON content {"op":"GET|PUT","param":{...}}. The stand-in answers each
 * packet with a NOTIFY on the same topic from its own state: the settings (topic, value parameter,
 * allowed values), recording (VIDEO_CTRL status), the clock (DATE_TIME), the front camera's file
 * list (FORWARD_MEDIA_FILES_LIST names the list's path on the HTTP server), a photo (PHOTO_CTRL
 * writes one into front/), FILES_DELETE and the keep-alive. A value a setting does not take is
 * refused with errno {@link #REFUSED}; a topic it does not know (APP_HANDSHAKE among them: no
 * answer to the app's handshake is computed) with errno {@link #UNKNOWN}.
 * <p>
 * HTTP serves /mnt/spiflash/res/dev_desc.txt (the description), /list/front.json (the list:
 * file_list entries y type, f path, t time, e seconds, s size, d duration) and the files under the
 * folder's front/ (front/lock/ holds locked videos, type 2). Binds 127.0.0.1 only.
 * Start (built with the app): {@code java -cp target/classes stub.camera.JieliCameraStub
 * [--ctp-port 3333] [--http-port 8080] [--dir FOLDER]}.
 */
public final class JieliCameraStub extends CameraStubBase {
    public static final int REFUSED = 1;
    public static final int UNKNOWN = 2;
    public static final String DESC_PATH = "/mnt/spiflash/res/dev_desc.txt";
    public static final String LIST_PATH = "list/front.json";
    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\":\"((?:[^\"\\\\]|\\\\.)*)\"");

    /** Topic to its value parameter, current value and the values it takes. */
    private final Map<String, String[]> settings = new LinkedHashMap<>();
    private final Map<String, List<String>> choices = new LinkedHashMap<>();
    private boolean recording;
    private String clock = "";
    private final List<String> topics = new ArrayList<>();

    private JieliCameraStub() {
        setting("VIDEO_LOOP", "cyc", "3", "0", "3", "5", "10");
        setting("LIGHT_FRE", "fre", "50", "50", "60");
        setting("LAPSE_REC", "gap", "0", "0", "100", "200", "500");
        setting("VIDEO_EXP", "exp", "0", "-2", "-1", "0", "1", "2");
        setting("PHOTO_RESO", "res", "0", "0", "1", "2");
        setting("PHOTO_QUALITY", "qua", "0", "0", "1", "2");
        setting("GRA_SEN", "gra", "2", "0", "1", "2", "3");
        setting("VIDEO_PAR_VSIX", "par", "0", "0", "1", "2", "3");
        setting("AUTO_SHUTDOWN", "aff", "0", "0", "1", "3", "5");
        setting("SCREEN_PRO", "pro", "0", "0", "30", "60", "180");
        setting("MONITOR_TIME", "gaplen", "0", "0", "12", "24");
        setting("VOLTAGE_PRO", "vpr", "0", "0", "1", "2");
        setting("TV_MODE", "tvm", "0", "0", "1");
        for (String[] s : new String[][]{{"KEY_VOICE", "kvo"}, {"VIDEO_MIC", "mic"}, {"VIDEO_DATE", "dat"},
                {"PHOTO_DATE", "dat"}, {"DOUBLE_VIDEO", "two"}, {"VIDEO_WDR", "wdr"}, {"MOVE_CHECK", "mot"},
                {"VIDEO_PAR_CAR", "par"}, {"ANTI_TREMOR", "sok"}, {"BOARD_VOICE", "bvo"}, {"EDOG_VOICE", "evo"},
                {"VIDEO_EDOG", "edog"}, {"VIDEO_RDER", "rder"}, {"VIDEO_SYNC", "statesync"}}) {
            setting(s[0], s[1], "1", "0", "1");
        }
    }

    private void setting(String topic, String param, String value, String... values) {
        settings.put(topic, new String[]{param, value});
        choices.put(topic, Arrays.asList(values));
    }

    /** Starts CTP on 127.0.0.1:ctpPort and HTTP on httpPort (0 = any free port), serving the files under dir. */
    public static JieliCameraStub start(int ctpPort, int httpPort, File dir) throws IOException {
        JieliCameraStub stub = new JieliCameraStub();
        stub.open(ctpPort, httpPort, dir, "jieli_stub");
        return stub;
    }

    public synchronized boolean isRecording() { return recording; }
    public synchronized String value(String topic) { return settings.get(topic)[1]; }
    public synchronized String clock() { return clock; }
    /** The topics received, in order. */
    public synchronized List<String> topics() { return new ArrayList<>(topics); }

    @Override
    protected void session(Socket s) {
        try (Socket client = s) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            byte[] magic = new byte[4];
            while (true) {
                in.readFully(magic);
                if (!new String(magic, StandardCharsets.US_ASCII).equals("CTP:")) {
                    return;
                }
                byte[] topic = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
                in.readFully(topic);
                byte[] len = new byte[4];
                in.readFully(len);
                byte[] content = new byte[(len[0] & 0xff) | (len[1] & 0xff) << 8 | (len[2] & 0xff) << 16 | (len[3] & 0xff) << 24];
                in.readFully(content);
                String name = new String(topic, StandardCharsets.UTF_8);
                String json = new String(content, StandardCharsets.UTF_8);
                int at = json.indexOf("\"param\"");
                Map<String, String> op = pairs(at < 0 ? json : json.substring(0, at));
                Map<String, String> param = at < 0 ? null : pairs(json.substring(at));
                out.write(packet(name, answer(name, op.get("op"), param)));
                out.flush();
            }
        } catch (Exception e) {
            // the app closed the session
        }
    }

    /** The NOTIFY answering a command, from the stand-in's state. */
    private synchronized String answer(String topic, String op, Map<String, String> param) {
        topics.add(topic);
        boolean put = "PUT".equals(op) && param != null;
        String[] setting = settings.get(topic);
        if (setting != null) {
            String value = put ? param.get(setting[0]) : null;
            if (value != null) {
                if (!choices.get(topic).contains(value)) {
                    return reply(REFUSED);
                }
                setting[1] = value;
            }
            return reply(0, setting[0], setting[1]);
        }
        switch (topic) {
            case "VIDEO_CTRL":
                if (put && param.containsKey("status")) {
                    recording = "1".equals(param.get("status"));
                }
                return reply(0, "status", recording ? "1" : "0");
            case "DATE_TIME":
                if (put && param.containsKey("date")) {
                    clock = param.get("date");
                }
                return reply(0, "date", clock);
            case "PHOTO_CTRL":
                return reply(snapshot(new File(dir, "front")) ? 0 : REFUSED);
            case "FORWARD_MEDIA_FILES_LIST":
                return reply(0, "path", LIST_PATH);
            case "FILES_DELETE": {
                File f = put ? file(dir, param.getOrDefault("path_0", "")) : null;
                return reply(f != null && f.delete() ? 0 : REFUSED);
            }
            case "CTP_KEEP_ALIVE":
            case "SD_STATUS":
                return reply(0, "online", "1");
            default:
                return reply(UNKNOWN);
        }
    }

    /** {"op":"NOTIFY"[,"errno":n],"param":{names and values}}. */
    private static String reply(int errno, String... kv) {
        return "{\"op\":\"NOTIFY\"," + (errno != 0 ? "\"errno\":" + errno + "," : "") + "\"param\":" + obj(kv) + "}";
    }

    private static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i + 1 < kv.length; i += 2) {
            sb.append(i > 0 ? "," : "").append('"').append(kv[i]).append("\":\"")
                    .append(kv[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return sb.append('}').toString();
    }

    /** The "name":"value" string pairs of flat JSON text, unescaped. */
    private static Map<String, String> pairs(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = PAIR.matcher(json);
        while (m.find()) {
            map.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
        }
        return map;
    }

    private static byte[] packet(String topic, String content) throws IOException {
        byte[] t = topic.getBytes(StandardCharsets.UTF_8);
        byte[] c = content.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write("CTP:".getBytes(StandardCharsets.US_ASCII));
        p.write(new byte[]{(byte) t.length, (byte) (t.length >> 8)});
        p.write(t);
        p.write(new byte[]{(byte) c.length, (byte) (c.length >> 8), (byte) (c.length >> 16), (byte) (c.length >> 24)});
        p.write(c);
        return p.toByteArray();
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        if (path.equals(DESC_PATH)) {
            body = obj("uuid", "jl-stub-0001", "firmware_version", "JL-STUB-1.0", "device_type", "dashcam",
                    "rts_type", "0", "net_type", "0").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/" + LIST_PATH)) {
            body = fileList().getBytes(StandardCharsets.UTF_8);
        } else {
            File f = file(dir, path);
            body = f != null && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
        }
        send(ex, body == null ? 404 : 200, body == null ? new byte[0] : body);
    }

    /** The front camera's list: every file under front/, those under front/lock/ locked. */
    private synchronized String fileList() {
        List<String> list = new ArrayList<>();
        addFiles(new File(dir, "front"), "front/", list, new SimpleDateFormat("yyyyMMddHHmmss", Locale.US));
        return "{\"file_list\":[" + String.join(",", list) + "]}";
    }

    private static void addFiles(File folder, String prefix, List<String> list, SimpleDateFormat t) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                addFiles(f, prefix + f.getName() + "/", list, t);
                continue;
            }
            list.add(obj("y", prefix.startsWith("front/lock/") ? "2" : "1", "f", prefix + f.getName(),
                    "t", t.format(new Date(f.lastModified())), "e", String.valueOf(f.lastModified() / 1000),
                    "s", String.valueOf(f.length()), "d", "60"));
        }
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(arg(args, "--dir", "jieli-files"));
        JieliCameraStub stub = start(Integer.parseInt(arg(args, "--ctp-port", "3333")),
                Integer.parseInt(arg(args, "--http-port", "8080")), folder);
        System.out.println("Jieli stand-in on 127.0.0.1: ctp " + stub.socketPort() + ", http " + stub.httpPort()
                + " serving " + folder.getAbsolutePath());
    }
}
