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
 * Stand-in for a Hisilicon Wi-Fi dashcam: answers the hisnet CGI ({@code /cgi-bin/hisnet/<name>.cgi?-key=value...})
 * with "var name=\"value\";" lines from its own state (record configuration with each setting's values as
 * "&lt;TYPE&gt;_OPTIONS", work mode, recording, card, registered clients) and serves the files of one folder
 * (loop|emr|photo|park/&lt;name&gt;, served under the same path); a photo (workmodecmd -cmd=trigger) is written to
 * photo/. A refused command answers HTTP 400, an unknown one 404. Its mail socket sends the start and end of an
 * emergency recording it starts itself (mailmsg_record_go / mailmsg_record_stop). Binds 127.0.0.1 only.
 * Start (built with the app): {@code java -cp target/classes stub.camera.HisiCameraStub [--http-port 80]
 * [--push-port 9002] [--dir FOLDER]}.
 */
public final class HisiCameraStub extends CameraStubBase {
    private static final List<String> FOLDERS = Arrays.asList("loop", "emr", "photo", "park");
    private static final List<String> WORK_MODES = Arrays.asList("NORM_REC", "PHOTO");

    /** Record configuration (NORM_REC types) and the values each takes. */
    private final Map<String, String> config = new LinkedHashMap<>();
    private final Map<String, List<String>> accepted = new LinkedHashMap<>();
    private final List<String> clients = new ArrayList<>();
    private boolean recording, emergency;
    private String workMode = "NORM_REC", clock = "";

    private HisiCameraStub() {
        defaults();
    }

    private void defaults() {
        setting("REAR_MIRROR", "0", "ON", "OFF");
        setting("AUDIO", "1", "0", "1");
        setting("REC_SPLIT_TIME", "60", "60", "180", "300");
    }

    /** A setting: its reported value and the values a set accepts (ON/OFF stored as 1/0). */
    private void setting(String type, String value, String... values) {
        config.put(type, value);
        accepted.put(type, Arrays.asList(values));
    }

    /** Starts on 127.0.0.1 (0 = any free port), serving the files under dir. */
    public static HisiCameraStub start(int httpPort, int pushPort, File dir) throws IOException {
        HisiCameraStub stub = new HisiCameraStub();
        stub.open(pushPort, httpPort, dir, "hisi_stub");
        return stub;
    }

    public synchronized boolean isRecording() { return recording; }
    public synchronized String config(String type) { return config.get(type); }
    public synchronized List<String> clients() { return new ArrayList<>(clients); }
    public synchronized String clock() { return clock; }

    /** Sends one mail (e.g. "mailmsg_record_stop") to every client of the mail socket. */
    private void pushMail(String mail) {
        push(mail.getBytes(StandardCharsets.UTF_8));
    }

    /** A shock starts an emergency recording: the camera records and mails mailmsg_record_go. */
    public void startEmergencyRecording() {
        synchronized (this) {
            recording = true;
            emergency = true;
        }
        pushMail("mailmsg_record_go");
    }

    /** The emergency recording ends (the camera records on) and mailmsg_record_stop is mailed. */
    public void endEmergencyRecording() {
        synchronized (this) {
            if (!emergency) {
                return;
            }
            emergency = false;
        }
        pushMail("mailmsg_record_stop");
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/cgi-bin/hisnet/")) {
            sendText(ex, cgi(path.substring("/cgi-bin/hisnet/".length()), query(ex.getRequestURI().getRawQuery())));
        } else {
            sendFile(ex, file(dir, path, FOLDERS));
        }
    }

    /** The reply lines; "" for a refused command, null for an unknown one. */
    private String cgi(String name, Map<String, String> q) {
        String reply;
        synchronized (this) {
            switch (name) {
                case "getwifi.cgi":
                    // The network name and key are fixed strings in this stub, whereas a camera
                    // reports the ones it is actually configured with.
                    reply = var("wifissid", "HiDvr_STUB") + var("wifikey", "12345678");
                    break;
                case "getdeviceattr.cgi":
                    reply = var("softversion", "HISI-STUB-1.0") + var("model", "H1");
                    break;
                case "register_client.cgi":
                    clients.add(q.getOrDefault("-ip", ""));
                    reply = var("result", "0");
                    break;
                case "unregister_client.cgi":
                    clients.remove(q.getOrDefault("-ip", ""));
                    reply = var("result", "0");
                    break;
                case "setsystime.cgi":
                    clock = q.getOrDefault("-time", "");
                    reply = clock.matches("\\d{14}") ? var("result", "0") : "";
                    break;
                case "getsdstatus.cgi":
                    // The card is always reported as mounted and its total as the fixed CARD_KB
                    // here, unlike a camera, which reports its real card; only the free space
                    // follows the served folder.
                    reply = var("sdstatus", "mount") + var("sdfreespace", String.valueOf(freeKb(dir)))
                            + var("sdtotalspace", String.valueOf(CARD_KB));
                    break;
                case "getcamnum.cgi":
                    reply = var("camnum", "1");
                    break;
                case "getworkmode.cgi":
                    reply = var("workmode", workMode);
                    break;
                case "getbatterycapacity.cgi":
                    // The battery capacity is always 100 in this stub, while a camera reports its
                    // battery's actual level.
                    reply = var("capacity", "100") + var("workmode", workMode);
                    break;
                case "setworkmode.cgi": {
                    String mode = q.getOrDefault("-workmode", "");
                    if (!WORK_MODES.contains(mode)) {
                        reply = "";
                        break;
                    }
                    workMode = mode;
                    reply = var("result", "0");
                    break;
                }
                case "workmodecmd.cgi": {
                    String cmd = q.getOrDefault("-cmd", "");
                    if (cmd.equals("trigger")) {
                        reply = snapshot(new File(dir, "photo")) ? var("result", "0") : "";
                        break;
                    }
                    if (!cmd.equals("start") && !cmd.equals("stop")) {
                        reply = "";
                        break;
                    }
                    recording = cmd.equals("start");
                    reply = var("result", "0");
                    break;
                }
                case "getcommparam.cgi": {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> e : config.entrySet()) {
                        sb.append(var(e.getKey(), e.getValue()))
                                .append(var(e.getKey() + "_OPTIONS", String.join(",", accepted.get(e.getKey()))));
                    }
                    reply = sb.toString();
                    break;
                }
                case "setcommparam.cgi": {
                    String type = q.getOrDefault("-type", "");
                    String value = q.getOrDefault("-value", "");
                    List<String> values = accepted.get(type);
                    if (values == null || !values.contains(value)) {
                        reply = "";
                        break;
                    }
                    config.put(type, value.equals("ON") ? "1" : value.equals("OFF") ? "0" : value);
                    reply = var("result", "0") + var("value", config.get(type));
                    break;
                }
                case "sdcommand.cgi":
                    recording = false;
                    format(dir);
                    reply = var("result", "0");
                    break;
                case "reset.cgi":
                    defaults();
                    reply = var("result", "0");
                    break;
                case "getdircapability.cgi":
                    reply = var("dir", String.join(",", FOLDERS));
                    break;
                case "getdirfilelist.cgi": {
                    File[] files = new File(dir, q.getOrDefault("-dir", "")).listFiles(File::isFile);
                    List<String> names = new ArrayList<>();
                    if (files != null && FOLDERS.contains(q.get("-dir"))) {
                        Arrays.sort(files);
                        for (File f : files) {
                            names.add("/" + q.get("-dir") + "/" + f.getName());
                        }
                    }
                    reply = var("filelist", String.join(",", names));
                    break;
                }
                case "getfileinfo.cgi": {
                    File f = file(dir, q.getOrDefault("-name", ""), FOLDERS);
                    if (f == null || !f.isFile()) {
                        reply = "";
                        break;
                    }
                    reply = var("name", q.get("-name")) + var("size", String.valueOf(f.length()))
                            + var("time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).format(new Date(f.lastModified())))
                            + var("duration", "60");
                    break;
                }
                case "deletefile.cgi": {
                    File f = file(dir, q.getOrDefault("-name", ""), FOLDERS);
                    reply = f != null && f.isFile() && f.delete() ? var("result", "0") : "";
                    break;
                }
                default:
                    reply = null;
                    break;
            }
        }
        return reply;
    }

    private static String var(String name, String value) {
        return "var " + name + "=\"" + value + "\";\n";
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(arg(args, "--dir", "hisi-files"));
        HisiCameraStub stub = start(Integer.parseInt(arg(args, "--http-port", "80")),
                Integer.parseInt(arg(args, "--push-port", "9002")), folder);
        System.out.println("Hisilicon stand-in on 127.0.0.1:" + stub.httpPort() + " (mail " + stub.socketPort()
                + ") serving " + folder.getAbsolutePath());
    }
}
