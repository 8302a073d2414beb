/*
 * Imitates a Nello dashcam's command socket and HTTP CGI on the loopback address only. It answers
 * from fixed values and in-memory state instead of camera hardware.
 */
package stub.camera;

import com.sun.net.httpserver.HttpExchange;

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

/**
 * Stand-in for a Nello Wi-Fi dashcam: its binary command socket (10080) and its HTTP CGI (80).
 * <p>
 * Socket packets are a 12-byte header (FF F0, version, sequence, command id, data size; numbers
 * little-endian) and the data. The stand-in answers every command with a packet of the same id:
 * DEVICE_INFO (1) carries 14 data bytes, bytes 8-13 the camera's id; DISCONNECT (0x11111112) is not
 * answered, the stand-in closes the connection.
 * <p>
 * HTTP {@code /ini.htm?cmd=NAME[&key=][&par=][&str=]} answers {"result":0,"info":...} from the
 * stand-in's state: getdeviceinfo, setdate/settime, getrecstatus/setrecstatus, takephoto,
 * getsdstatus, reset, getsettings and set (speaker, gsensor, mic), getfilelist (the files under the
 * folder's video/ and photo/, served under the same paths) and deletefile. A value a setting does
 * not take is refused with result {@link #REFUSED}; an unknown command answers HTTP 404.
 * Binds 127.0.0.1 only. Start (built with the app): {@code java -cp target/classes stub.camera.NelloCameraStub
 * [--cmd-port 10080] [--http-port 80] [--dir FOLDER]}.
 */
public final class NelloCameraStub extends CameraStubBase {
    public static final int REFUSED = -1;
    public static final byte[] UID = {0x00, 0x11, 0x22, 0x33, 0x44, 0x55};
    private static final String[] FOLDERS = {"video", "photo"};

    /** Setting key to its current value, and the values it takes. */
    private final Map<String, String> values = new LinkedHashMap<>();
    private final Map<String, List<String>> choices = new LinkedHashMap<>();
    private boolean recording;
    private String date = "", time = "";
    private final List<Long> commands = new ArrayList<>();

    private NelloCameraStub() {
        defaults();
    }

    private void defaults() {
        setting("speaker", "5", "0", "5", "12", "20");
        setting("gsensor", "12", "254", "14", "12", "8");
        setting("mic", "1", "0", "1");
    }

    private void setting(String key, String value, String... values) {
        this.values.put(key, value);
        choices.put(key, Arrays.asList(values));
    }

    /** Starts the command socket on 127.0.0.1:cmdPort and HTTP on httpPort (0 = any free port), serving dir. */
    public static NelloCameraStub start(int cmdPort, int httpPort, File dir) throws IOException {
        NelloCameraStub stub = new NelloCameraStub();
        stub.open(cmdPort, httpPort, dir, "nello_stub");
        return stub;
    }

    public synchronized boolean isRecording() { return recording; }
    public synchronized String value(String key) { return values.get(key); }
    public synchronized String clock() { return date + " " + time; }
    /** The socket command ids received, in order. */
    public synchronized List<Long> commands() { return new ArrayList<>(commands); }

    @Override
    protected void session(Socket s) {
        try (Socket client = s) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            byte[] header = new byte[12];
            while (true) {
                in.readFully(header);
                if ((header[0] & 0xff) != 0xff || (header[1] & 0xff) != 0xf0) {
                    return;
                }
                in.readFully(new byte[(header[10] & 0xff) | (header[11] & 0xff) << 8]);
                long id = (header[6] & 0xffL) | (header[7] & 0xffL) << 8 | (header[8] & 0xffL) << 16 | (header[9] & 0xffL) << 24;
                synchronized (this) {
                    commands.add(id);
                }
                if (id == 0x11111112L) {
                    return;
                }
                byte[] data = new byte[id == 1 ? 14 : 0];
                if (id == 1) {
                    // Every device-info reply carries the same fixed UID in bytes 8-13 and zeros
                    // in bytes 0-7, where a real camera reports its own identity.
                    System.arraycopy(UID, 0, data, 8, UID.length);
                }
                byte[] packet = Arrays.copyOf(header, 12 + data.length);
                packet[10] = (byte) data.length;
                packet[11] = 0;
                System.arraycopy(data, 0, packet, 12, data.length);
                out.write(packet);
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the socket
        }
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String reply = null;
        if (path.equals("/ini.htm")) {
            reply = command(query(ex.getRequestURI().getRawQuery()));
        } else if (path.split("/").length == 3 && Arrays.asList(FOLDERS).contains(path.split("/")[1])) {
            File f = file(dir, path);
            if (f != null && f.isFile()) {
                send(ex, 200, Files.readAllBytes(f.toPath()));
                return;
            }
        }
        send(ex, reply == null ? 404 : 200, reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON reply; null for an unknown command. */
    private synchronized String command(Map<String, String> q) {
        String par = q.getOrDefault("par", "");
        String str = q.getOrDefault("str", "");
        switch (q.getOrDefault("cmd", "")) {
            case "getdeviceinfo":
                return ok("{\"ssid\":\"Nello_STUB\",\"uuid\":\"nello-stub-1\",\"version\":\"NELLO-STUB-1.0\","
                        + "\"model\":\"MK1\",\"brand\":\"nello\"}");
            case "setdate":
                date = str;
                return ok("{}");
            case "settime":
                time = str;
                return ok("{}");
            case "getrecstatus":
                return ok("{\"value\":" + (recording ? 1 : 0) + "}");
            case "setrecstatus":
                if (!par.equals("0") && !par.equals("1")) {
                    return refused();
                }
                // Only the flag changes; no video file appears under video/ while it is set,
                // unlike a real camera recording to its card.
                recording = par.equals("1");
                return ok("{}");
            case "takephoto":
                return snapshot(new File(dir, "photo")) ? ok("{}") : refused();
            case "reset":
                defaults();
                return ok("{}");
            case "getsdstatus":
                return ok("{\"status\":0,\"total\":" + CARD_KB + ",\"free\":" + freeKb(dir) + "}");
            case "getsettings":
                return ok(strings(values));
            case "set": {
                String key = q.getOrDefault("key", "");
                if (!choices.containsKey(key) || !choices.get(key).contains(par)) {
                    return refused();
                }
                values.put(key, par);
                return ok("{}");
            }
            case "getfilelist":
                return ok(fileList());
            case "deletefile": {
                File f = file(dir, str);
                return f != null && f.delete() ? ok("{}") : refused();
            }
            default:
                return null;
        }
    }

    /** The files of every folder, newest name first: name, path, size, time, duration. */
    private String fileList() {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        List<String> items = new ArrayList<>();
        for (String folder : FOLDERS) {
            File[] files = new File(dir, folder).listFiles(File::isFile);
            if (files == null) {
                continue;
            }
            Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
            for (File f : files) {
                items.add("{\"name\":\"" + f.getName() + "\",\"path\":\"/" + folder + "/" + f.getName()
                        + "\",\"size\":" + f.length() + ",\"time\":\"" + time.format(new Date(f.lastModified()))
                        + "\",\"duration\":" + (folder.equals("video") ? 60 : 0) + "}");
            }
        }
        return "[" + String.join(",", items) + "]";
    }

    private static String refused() {
        return "{\"result\":" + REFUSED + ",\"info\":{}}";
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(arg(args, "--dir", "nello-files"));
        NelloCameraStub stub = start(Integer.parseInt(arg(args, "--cmd-port", "10080")),
                Integer.parseInt(arg(args, "--http-port", "80")), folder);
        System.out.println("Nello stand-in on 127.0.0.1: commands " + stub.socketPort() + ", http " + stub.httpPort()
                + " serving " + folder.getAbsolutePath());
    }
}
