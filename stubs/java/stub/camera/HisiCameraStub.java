package stub.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a Hisilicon Wi-Fi dashcam: answers the hisnet CGI ({@code /cgi-bin/hisnet/<name>.cgi?-key=value...})
 * with "var name=\"value\";" lines from its own state (record configuration, recording, card, registered clients)
 * and serves the files of one folder (loop|emr|photo|park/&lt;name&gt;, served under the same path); a refused command
 * answers HTTP 400, an unknown one 404. Its mail socket sends the recording events (mailmsg_record_go /
 * mailmsg_record_stop). Binds 127.0.0.1 only.
 * Start: {@code java stubs/java/stub/camera/HisiCameraStub.java [--http-port 80] [--push-port 9002] [--dir FOLDER]}.
 */
public final class HisiCameraStub {
    private static final String[] FOLDERS = {"loop", "emr", "photo", "park"};

    private HttpServer http;
    private ExecutorService workers;
    private ServerSocket push;
    private final List<Socket> pushClients = new CopyOnWriteArrayList<>();
    private File dir;

    /** Record configuration (NORM_REC types) and the values each takes. */
    private final Map<String, String> config = new LinkedHashMap<>();
    private final Map<String, List<String>> accepted = new LinkedHashMap<>();
    private final List<String> clients = new ArrayList<>();
    private boolean recording;
    private String workMode = "NORM_REC", clock = "";
    private int formatCount;

    private HisiCameraStub() {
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
        stub.dir = dir;
        stub.push = new ServerSocket(pushPort, 4, InetAddress.getLoopbackAddress());
        stub.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 16);
        stub.workers = Executors.newCachedThreadPool();
        stub.http.setExecutor(stub.workers);
        stub.http.createContext("/", stub::handle);
        stub.http.start();
        stub.workers.execute(stub::acceptPushClients);
        return stub;
    }

    public void stop() {
        http.stop(0);
        try {
            push.close();
            for (Socket s : pushClients) {
                s.close();
            }
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    public int httpPort() { return http.getAddress().getPort(); }
    public int pushPort() { return push.getLocalPort(); }
    public int pushClientCount() { return pushClients.size(); }
    public synchronized boolean isRecording() { return recording; }
    public synchronized String config(String type) { return config.get(type); }
    public synchronized List<String> clients() { return new ArrayList<>(clients); }
    public synchronized String clock() { return clock; }

    /** Sends one mail (e.g. "mailmsg_record_stop") to every client of the mail socket. */
    public void pushMail(String mail) {
        for (Socket s : pushClients) {
            try {
                s.getOutputStream().write(mail.getBytes(StandardCharsets.UTF_8));
                s.getOutputStream().flush();
            } catch (IOException e) {
                pushClients.remove(s);
            }
        }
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

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/cgi-bin/hisnet/")) {
                String name = path.substring("/cgi-bin/hisnet/".length());
                String reply = cgi(name, query(ex.getRequestURI().getRawQuery()));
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

    /** The reply lines; "" for a refused command, null for an unknown one. */
    private String cgi(String name, Map<String, String> q) {
        String mail = null;
        String reply;
        synchronized (this) {
            switch (name) {
                case "getwifi.cgi":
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
                    reply = var("sdstatus", "mount") + var("sdfreespace", "20000000") + var("sdtotalspace", "31250000");
                    break;
                case "getcamnum.cgi":
                    reply = var("camnum", "1");
                    break;
                case "getworkmode.cgi":
                    reply = var("workmode", workMode);
                    break;
                case "getbatterycapacity.cgi":
                    reply = var("capacity", "100") + var("workmode", workMode);
                    break;
                case "workmodecmd.cgi": {
                    String cmd = q.getOrDefault("-cmd", "");
                    if (!cmd.equals("start") && !cmd.equals("stop")) {
                        reply = "";
                        break;
                    }
                    recording = cmd.equals("start");
                    mail = recording ? "mailmsg_record_go" : "mailmsg_record_stop";
                    reply = var("result", "0");
                    break;
                }
                case "getcommparam.cgi": {
                    StringBuilder sb = new StringBuilder();
                    for (Map.Entry<String, String> e : config.entrySet()) {
                        sb.append(var(e.getKey(), e.getValue()));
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
                    reply = var("result", "0");
                    break;
                }
                case "sdcommand.cgi":
                    formatCount++;
                    reply = var("result", "0");
                    break;
                case "reset.cgi":
                    reply = var("result", "0");
                    break;
                case "getdircapability.cgi":
                    reply = var("dir", String.join(",", FOLDERS));
                    break;
                case "getdirfilelist.cgi": {
                    File[] files = new File(dir, q.getOrDefault("-dir", "")).listFiles(File::isFile);
                    List<String> names = new ArrayList<>();
                    if (files != null && Arrays.asList(FOLDERS).contains(q.get("-dir"))) {
                        Arrays.sort(files);
                        for (File f : files) {
                            names.add("/" + q.get("-dir") + "/" + f.getName());
                        }
                    }
                    reply = var("filelist", String.join(",", names));
                    break;
                }
                case "getfileinfo.cgi": {
                    File f = file(q.getOrDefault("-name", ""));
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
                    File f = file(q.getOrDefault("-name", ""));
                    reply = f != null && f.isFile() && f.delete() ? var("result", "0") : "";
                    break;
                }
                default:
                    reply = null;
                    break;
            }
        }
        if (mail != null) {
            pushMail(mail);
        }
        return reply;
    }

    private static String var(String name, String value) {
        return "var " + name + "=\"" + value + "\";\n";
    }

    /** The folder's file of a camera path /&lt;folder&gt;/name; null outside it. */
    private File file(String path) {
        String[] parts = path.split("/");
        if (parts.length != 3 || !Arrays.asList(FOLDERS).contains(parts[1]) || parts[2].contains("..")) {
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
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = 80, pushPort = 9002;
        File folder = new File("hisi-files");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--http-port")) {
                port = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--push-port")) {
                pushPort = Integer.parseInt(args[i + 1]);
            } else if (args[i].equals("--dir")) {
                folder = new File(args[i + 1]);
            }
        }
        HisiCameraStub stub = start(port, pushPort, folder);
        System.out.println("Hisilicon stand-in on 127.0.0.1:" + stub.httpPort() + " (mail " + stub.pushPort()
                + ") serving " + folder.getAbsolutePath());
    }
}
