package stub.camera;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for an AllWinner Wi-Fi dashcam: answers {@code /api/getdeviceinfo/?custom=1&cmd=N} and
 * {@code /api/setdeviceinfo/?custom=1&cmd=N&par=V|&str=S} on its HTTP port with JSON ({"result":0,"info":...};
 * refused: result -1) from its own state, serves its file index as the SQLite file {@code /tmp/sqlite/sunxi.db}
 * (table MediaFile: file, time, type, size; file is video|photo|sos|park/&lt;name&gt; without a leading "/") and the
 * files of one folder, served under "/" and that path, and pushes {"event":N} JSON on its TCP mail socket (0 recording
 * started, 1 stopped).
 * Binds 127.0.0.1 only. Start (built with the app): {@code java -cp target/classes stub.camera.AllwinCameraStub
 * [--http-port 8082] [--push-port 9999] [--dir FOLDER]}.
 */
public final class AllwinCameraStub extends CameraStubBase {
    private static final List<String> FOLDERS = Arrays.asList("video", "photo", "sos", "park");
    private static final String[] TYPES = {"VIDEO_F", "PHOTO_F", "VIDEO_F_SOS", "VIDEO_F_PARK"};

    /** Setting command number to its value (a position among its choices) and its choices. */
    private final Map<String, Integer> values = new LinkedHashMap<>();
    private final Map<String, String[]> choices = new LinkedHashMap<>();
    private boolean recording, loggedIn;
    private String date = "", time = "";

    private AllwinCameraStub() {
        defaults();
    }

    private void defaults() {
        setting("1001", 0, "1080P", "720P");
        setting("1002", 0, "1MIN", "2MIN", "3MIN");
        setting("1006", 1, "LOW", "MID", "HIGH");
        setting("1009", 1, "OFF", "ON");
        setting("1012", 0, "50HZ", "60HZ");
    }

    private void setting(String cmd, int value, String... labels) {
        values.put(cmd, value);
        choices.put(cmd, labels);
    }

    /** Starts on 127.0.0.1 (0 = any free port), serving the files under dir. */
    public static AllwinCameraStub start(int httpPort, int pushPort, File dir) throws IOException {
        AllwinCameraStub stub = new AllwinCameraStub();
        stub.open(pushPort, httpPort, dir, "allwin_stub");
        return stub;
    }

    public synchronized boolean isRecording() { return recording; }
    public synchronized boolean isLoggedIn() { return loggedIn; }
    public synchronized Integer value(String cmd) { return values.get(cmd); }
    public synchronized String dateTime() { return date + " " + time; }

    /** Sends {"event":id} to every client of the mail socket. */
    public void pushEvent(int id) {
        push(("{\"event\":" + id + "}").getBytes(StandardCharsets.UTF_8));
    }

    /** A mail client, kept for events; the app writes {"cmd_id":"4016"} now and then: read, nothing answered. */
    @Override
    protected void session(Socket s) {
        super.session(s);
        byte[] buf = new byte[256];
        try (InputStream in = s.getInputStream()) {
            while (in.read(buf) > 0) {
                // keep-alive: nothing to answer
            }
        } catch (IOException ignored) {
        }
        pushClients.remove(s);
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/api/getdeviceinfo")) {
            sendText(ex, get(q.getOrDefault("cmd", "")));
        } else if (path.startsWith("/api/setdeviceinfo")) {
            sendText(ex, set(q.getOrDefault("cmd", ""), q.get("par"), q.get("str")));
        } else if (path.equals("/tmp/sqlite/sunxi.db")) {
            send(ex, 200, database());
        } else {
            sendFile(ex, file(dir, path, FOLDERS));
        }
    }

    private synchronized String get(String cmd) {
        switch (cmd) {
            case "2001":
                return ok("{\"ssid\":\"ALLWIN_STUB\",\"uuid\":\"AW0001\",\"version\":\"AW-STUB-1.0\","
                        + "\"model\":\"A1\",\"brand\":\"AWSTUB\"}");
            case "2002":
                return ok(strings(values));
            case "3031": {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<String, String[]> e : choices.entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":[");
                    String[] labels = e.getValue();
                    for (int i = 0; i < labels.length; i++) {
                        sb.append(i > 0 ? "," : "").append('"').append(labels[i]).append('"');
                    }
                    sb.append(']');
                }
                return ok(sb.append('}').toString());
            }
            case "2004":
                return ok("{\"status\":0,\"total\":" + CARD_KB + ",\"free\":" + freeKb(dir) + "}");
            case "2005":
                return ok("{\"value\":" + (recording ? 1 : 0) + "}");
            case "2006":
                return ok("{\"value\":1}");
            case "9143":
                return ok("{\"value\":\"0\"}");
            default:
                return refused();
        }
    }

    private String set(String cmd, String par, String str) {
        int event = -1;
        String reply;
        synchronized (this) {
            switch (cmd) {
                case "4900":
                    loggedIn = "1".equals(par);
                    reply = ok("{}");
                    break;
                case "3005":
                    date = str == null ? "" : str;
                    reply = ok("{}");
                    break;
                case "3006":
                    time = str == null ? "" : str;
                    reply = ok("{}");
                    break;
                case "1100":
                    if (!"0".equals(par) && !"1".equals(par)) {
                        reply = refused();
                        break;
                    }
                    recording = "1".equals(par);
                    event = recording ? 0 : 1;
                    reply = ok("{}");
                    break;
                case "1101":
                    reply = snapshot(new File(dir, "photo")) ? ok("{}") : refused();
                    break;
                case "1013":
                    recording = false;
                    format(dir);
                    reply = ok("{}");
                    break;
                case "1014":
                    defaults();
                    reply = ok("{}");
                    break;
                case "4003": {
                    File f = file(dir, "/" + str, FOLDERS);
                    reply = f != null && f.isFile() && f.delete() ? ok("{}") : refused();
                    break;
                }
                default: {
                    String[] labels = choices.get(cmd);
                    int v;
                    try {
                        v = Integer.parseInt(par);
                    } catch (NumberFormatException e) {
                        v = -1;
                    }
                    if (labels == null || v < 0 || v >= labels.length) {
                        reply = refused();
                    } else {
                        values.put(cmd, v);
                        reply = ok("{}");
                    }
                    break;
                }
            }
        }
        if (event >= 0) {
            pushEvent(event);
        }
        return reply;
    }

    /** The file index as a two-page SQLite 3 file: sqlite_master on page 1, MediaFile rows on page 2. */
    private byte[] database() {
        int pageSize = 65536;
        List<Object[]> rows = new ArrayList<>();
        for (int i = 0; i < FOLDERS.size(); i++) {
            File[] files = new File(dir, FOLDERS.get(i)).listFiles(File::isFile);
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File f : files) {
                rows.add(new Object[]{FOLDERS.get(i) + "/" + f.getName(), f.lastModified() / 1000, TYPES[i], f.length()});
            }
        }
        ByteBuffer db = ByteBuffer.allocate(2 * pageSize);
        db.put("SQLite format 3\0".getBytes(StandardCharsets.US_ASCII));
        db.putShort((short) 1); // page size 65536
        db.put(new byte[]{1, 1, 0, 64, 32, 32});
        db.putInt(1).putInt(2).putInt(0).putInt(0).putInt(1).putInt(4).putInt(0).putInt(0).putInt(1);
        db.putInt(0).putInt(0).putInt(0);
        db.position(92);
        db.putInt(1).putInt(3008000);
        List<Object[]> master = new ArrayList<>();
        master.add(new Object[]{"table", "MediaFile", "MediaFile", 2L,
                "CREATE TABLE MediaFile(file TEXT, time INTEGER, type TEXT, size INTEGER)"});
        leafPage(db, 0, 100, pageSize, master);
        leafPage(db, pageSize, 0, pageSize, rows);
        return db.array();
    }

    /** One table b-tree leaf page at pageStart (its header at pageStart + headerAt), rowids from 1. */
    private static void leafPage(ByteBuffer db, int pageStart, int headerAt, int pageSize, List<Object[]> rows) {
        int contentStart = pageStart + pageSize;
        int pointer = pageStart + headerAt + 8;
        for (int i = 0; i < rows.size(); i++) {
            byte[] payload = record(rows.get(i));
            ByteArrayOutputStream cell = new ByteArrayOutputStream();
            varint(cell, payload.length);
            varint(cell, i + 1);
            cell.write(payload, 0, payload.length);
            contentStart -= cell.size();
            db.position(contentStart);
            db.put(cell.toByteArray());
            db.putShort(pointer + 2 * i, (short) (contentStart - pageStart));
        }
        db.put(pageStart + headerAt, (byte) 0x0D);
        db.putShort(pageStart + headerAt + 3, (short) rows.size());
        db.putShort(pageStart + headerAt + 5, (short) (contentStart - pageStart));
    }

    /** A record: texts and 8-byte integers. */
    private static byte[] record(Object[] columns) {
        ByteArrayOutputStream types = new ByteArrayOutputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object c : columns) {
            if (c instanceof String) {
                byte[] text = ((String) c).getBytes(StandardCharsets.UTF_8);
                varint(types, 13 + 2L * text.length);
                body.write(text, 0, text.length);
            } else {
                varint(types, 6);
                body.write(ByteBuffer.allocate(8).putLong(((Number) c).longValue()).array(), 0, 8);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        varint(out, types.size() + 1);
        out.write(types.toByteArray(), 0, types.size());
        out.write(body.toByteArray(), 0, body.size());
        return out.toByteArray();
    }

    private static void varint(ByteArrayOutputStream out, long v) {
        byte[] tmp = new byte[9];
        int n = 0;
        do {
            tmp[n++] = (byte) (v & 0x7F);
            v >>>= 7;
        } while (v != 0);
        for (int i = n - 1; i >= 0; i--) {
            out.write(i > 0 ? tmp[i] | 0x80 : tmp[i]);
        }
    }

    private static String refused() {
        return "{\"result\":-1,\"info\":{}}";
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(arg(args, "--dir", "allwin-files"));
        AllwinCameraStub stub = start(Integer.parseInt(arg(args, "--http-port", "8082")),
                Integer.parseInt(arg(args, "--push-port", "9999")), folder);
        System.out.println("AllWinner stand-in on 127.0.0.1:" + stub.httpPort() + " (mail " + stub.socketPort()
                + ") serving " + folder.getAbsolutePath());
    }
}
