package stub.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's cloud (its own small program; binds 127.0.0.1 only): answers the calls the
 * app makes on the base address "cloud.base.url" from its own store in memory and in one folder:
 * the version list (app and firmware records, their files under /files/ with their MD5), the
 * feedback types, feedback add (kept with the log it names), the phone and camera registration
 * (answering the record of the camera's model: brand, model and a logo under /files/), the account
 * calls (verification code, sign-in, sign-out, register, reset, info, delete; the session it hands
 * out is an opaque counter, and the verification code of every account is VCODE) and object
 * storage: PUT /&lt;bucket&gt;/&lt;key&gt; (the OBS client, path style) is stored under the folder's
 * obs/. Answers are {"code":0,"data":...}.
 * It creates no key and checks no signature. Start:
 * {@code java stubs/java/stub/cloud/CloudStub.java [--port 8090] [--dir FOLDER]}; FOLDER/versions.txt
 * lists versions as lines "model|version|category|oldversion|file under FOLDER/files|desc" (read at
 * start), FOLDER/feedback_types.txt the feedback types as lines "id|description", and
 * FOLDER/models.txt the camera models the registration knows as lines
 * "model the camera reports|brand|model" (both read at each call); a model not listed gets no
 * record (answer code NO_RECORD).
 */
public final class CloudStub {

    public static final String VCODE = "123456";
    /**
     * Answers: 0 ok, 2 wrong verification code, 3 no such user, 4 user exists, 5 wrong password,
     * 6 no record of the camera's model, 9 not signed in.
     */
    public static final int OK = 0, BAD_VCODE = 2, NO_USER = 3, USER_EXISTS = 4, BAD_PASSWORD = 5, NO_RECORD = 6,
            NO_SESSION = 9;

    private HttpServer http;
    private ExecutorService workers;
    private File dir;

    private final List<Map<String, String>> versions = new ArrayList<>();
    private final List<Map<String, String>> feedbacks = new ArrayList<>();
    private final List<Map<String, String>> clients = new ArrayList<>();
    private final List<Map<String, String>> devices = new ArrayList<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<String> storedObjects = new ArrayList<>();
    private int sessionCount;

    private CloudStub() {
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static CloudStub start(int port, File dir) throws IOException {
        CloudStub stub = new CloudStub();
        stub.dir = dir;
        new File(dir, "files").mkdirs();
        stub.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        stub.workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-stub-http");
            t.setDaemon(true);
            return t;
        });
        stub.http.setExecutor(stub.workers);
        stub.http.createContext("/", stub::handle);
        stub.http.start();
        stub.loadVersions();
        return stub;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port(); }
    public File dir() { return dir; }

    // ---- the store, for tests and the console ----

    /**
     * Adds a version record; content is kept as FOLDER/files/fileName and served from there, with
     * its MD5. category: 0 app, 1 firmware, 4 edog, 5 radar.
     */
    public synchronized void addVersion(String model, String version, int category, String oldversion,
                                        String fileName, byte[] content, String desc) throws IOException {
        Files.write(new File(dir, "files/" + fileName).toPath(), content);
        Map<String, String> v = new LinkedHashMap<>();
        v.put("model", model);
        v.put("version", version);
        v.put("category", String.valueOf(category));
        v.put("oldversion", oldversion == null ? "" : oldversion);
        v.put("file", fileName);
        v.put("md5", md5(content));
        v.put("desc", desc == null ? "" : desc);
        versions.add(v);
    }

    public synchronized void clearVersions() { versions.clear(); }
    public synchronized List<Map<String, String>> feedbacks() { return new ArrayList<>(feedbacks); }
    public synchronized List<Map<String, String>> clients() { return new ArrayList<>(clients); }
    public synchronized List<Map<String, String>> devices() { return new ArrayList<>(devices); }
    public synchronized List<String> storedObjects() { return new ArrayList<>(storedObjects); }
    public synchronized Map<String, String> user(String username) { return users.get(username); }

    private void loadVersions() throws IOException {
        for (String[] p : records("versions.txt", 5)) {
            byte[] content = Files.readAllBytes(new File(dir, "files/" + p[4]).toPath());
            addVersion(p[0], p[1], Integer.parseInt(p[2]), p[3], p[4], content, p.length > 5 ? p[5] : "");
        }
    }

    /**
     * The records of a store file in the folder: its lines split at "|", leaving out those with
     * fewer than fields parts or starting with "#"; none when there is no such file.
     */
    private List<String[]> records(String name, int fields) throws IOException {
        List<String[]> records = new ArrayList<>();
        File list = new File(dir, name);
        if (!list.isFile()) {
            return records;
        }
        for (String line : Files.readAllLines(list.toPath(), StandardCharsets.UTF_8)) {
            String[] p = line.split("\\|", -1);
            if (p.length >= fields && !line.startsWith("#")) {
                records.add(p);
            }
        }
        return records;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                File f = new File(dir, "files/" + new File(path.substring(7)).getName());
                if (!f.isFile() && f.getName().startsWith("logo_")) {
                    Files.write(f.toPath(), logo(f.getName()));
                }
                if (f.isFile()) {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.startsWith("/api/")) {
                String text = new String(body, StandardCharsets.UTF_8);
                String answer = api(method, path, query(ex.getRequestURI().getRawQuery()), text,
                        cookie(ex.getRequestHeaders().getFirst("Cookie")));
                send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
            } else if ("PUT".equals(method)) {
                // OBS putObject, path style: /<bucket>/<key>
                File f = new File(dir, "obs" + path);
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), body);
                synchronized (this) {
                    storedObjects.add(path.substring(1));
                }
                ex.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
                send(ex, 200, "text/plain", new byte[0]);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private synchronized String api(String method, String path, Map<String, String> q, String body, String session)
            throws IOException {
        Map<String, String> in = body.trim().startsWith("{") ? json(body) : query(body);
        switch (path) {
            case "/api/version/list": {
                StringBuilder sb = new StringBuilder("[");
                for (Map<String, String> v : versions) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append('{').append(str("model", v.get("model"))).append(',').append(str("version", v.get("version")))
                            .append(',').append(str("desc", v.get("desc"))).append(',')
                            .append(str("downloadPath", baseUrl() + "/files/" + v.get("file"))).append(',')
                            .append(str("md5", v.get("md5"))).append(',').append(str("oldversion", v.get("oldversion")))
                            .append(",\"resp\":0,\"suggest\":0,\"category\":").append(v.get("category")).append('}');
                }
                return "{\"code\":0,\"data\":" + sb.append(']') + "}";
            }
            case "/api/feedback/types": {
                StringBuilder sb = new StringBuilder("[");
                for (String[] t : records("feedback_types.txt", 2)) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append("{\"id\":").append(t[0]).append(',').append(str("des", t[1])).append('}');
                }
                return "{\"code\":0,\"data\":" + sb.append(']') + "}";
            }
            case "/api/feedback/add":
                feedbacks.add(in);
                return result(OK, "{}");
            case "/api/terminal/client":
                clients.add(in);
                return result(OK, "{}");
            case "/api/terminal/device": {
                devices.add(in);
                for (String[] m : records("models.txt", 3)) {
                    if (m[0].equals(in.get("model"))) {
                        return result(OK, "{" + str("brand", m[1]) + "," + str("model", m[2]) + ","
                                + str("logoPath", baseUrl() + "/files/logo_" + m[1] + ".png") + ","
                                + str("logoPathBig", baseUrl() + "/files/logo_" + m[1] + "_big.png") + "}");
                    }
                }
                return result(NO_RECORD, "{}");
            }
            case "/api/user/vcode":
                return result(OK, "{}");
            case "/api/user/vcode/check":
                return result(VCODE.equals(in.get("verifyCode")) ? OK : BAD_VCODE, "{}");
            case "/api/user/login":
                return login(in);
            case "/api/user/logout":
                sessions.remove(session);
                return result(OK, "{}");
            case "/api/user/register/phone":
            case "/api/user/register/email":
            case "/api/user/register/wechat": {
                if (!VCODE.equals(in.get("verifyCode"))) return result(BAD_VCODE, "{}");
                if (users.containsKey(in.get("username"))) return result(USER_EXISTS, "{}");
                Map<String, String> u = new LinkedHashMap<>();
                u.put("username", in.get("username"));
                u.put("password", in.getOrDefault("password", ""));
                u.put("wechat_code", in.getOrDefault("code", ""));
                u.put("user_id", String.valueOf(users.size() + 1));
                users.put(in.get("username"), u);
                return result(OK, "{}");
            }
            case "/api/user/reset/phone": {
                if (!VCODE.equals(in.get("verifyCode"))) return result(BAD_VCODE, "{}");
                Map<String, String> u = users.get(in.get("username"));
                if (u == null) return result(NO_USER, "{}");
                u.put("password", in.get("password"));
                return result(OK, "{}");
            }
            case "/api/user/info/update": {
                Map<String, String> u = signedIn(session);
                if (u == null || !u.get("username").equals(in.get("username"))) return result(NO_SESSION, "{}");
                for (String k : new String[]{"nickname", "avatar", "contact", "sex", "city", "sign"}) {
                    if (in.containsKey(k)) u.put(k, in.get(k));
                }
                return result(OK, "{}");
            }
            case "/api/qrscan/result":
                return signedIn(session) == null ? result(NO_SESSION, "{}") : result(OK, "{}");
            default:
                return userPath(method, path, session);
        }
    }

    private String login(Map<String, String> in) {
        Map<String, String> u = users.get(in.get("username"));
        if (u == null) return result(NO_USER, "{}");
        boolean ok = in.containsKey("wechat_code") ? in.get("wechat_code").equals(u.get("wechat_code"))
                : u.get("password").equals(in.get("password"));
        if (!ok) return result(BAD_PASSWORD, "{}");
        String session = "stub-session-" + (++sessionCount);
        sessions.put(session, u.get("username"));
        return result(OK, "{" + str("username", u.get("username")) + ",\"user_id\":" + u.get("user_id")
                + ",\"system_time\":" + System.currentTimeMillis() + "," + str("token", "") + ","
                + str("session", session) + ",\"session_timeout\":1800," + str("roles", "user") + "," + str("tenant", "") + "}");
    }

    /** GET /api/user/info/NAME and DELETE /api/user/NAME, for the signed-in user only. */
    private String userPath(String method, String path, String session) {
        Map<String, String> u = signedIn(session);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (u == null || !u.get("username").equals(name)) {
            return result(NO_SESSION, "{}");
        }
        if ("DELETE".equals(method) && path.equals("/api/user/" + name)) {
            users.remove(name);
            sessions.remove(session);
            return result(OK, "{}");
        }
        if (path.equals("/api/user/info/" + name)) {
            return result(OK, "{" + str("status", "normal") + "," + str("nickname", u.getOrDefault("nickname", name)) + ","
                    + str("avatar", u.getOrDefault("avatar", "")) + "," + str("contact", u.getOrDefault("contact", "")) + ","
                    + "\"sex\":" + u.getOrDefault("sex", "0") + "," + str("city", u.getOrDefault("city", "")) + ","
                    + str("sign", u.getOrDefault("sign", "")) + "}");
        }
        return result(-1, "{}");
    }

    private Map<String, String> signedIn(String session) {
        String name = session == null ? null : sessions.get(session);
        return name == null ? null : users.get(name);
    }

    private static String result(int code, String data) {
        return "{\"code\":" + code + ",\"msg\":\"" + (code == OK ? "ok" : "error") + "\",\"data\":" + data + "}";
    }

    private static String str(String key, String value) {
        String v = value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
        return "\"" + key + "\":\"" + v + "\"";
    }

    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:\\\\.|[^\"\\\\])*)\"|([-\\w.]+))");

    /** The string, number and boolean fields of a JSON object (nested values are skipped). */
    static Map<String, String> json(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        Matcher mt = FIELD.matcher(text);
        while (mt.find()) {
            String v = mt.group(2) != null ? mt.group(2).replace("\\\"", "\"").replace("\\n", "\n").replace("\\/", "/")
                    .replace("\\\\", "\\") : mt.group(3);
            m.put(mt.group(1), "null".equals(v) ? null : v);
        }
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith("session=")) return p.substring(8);
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A brand logo: a 120x120 PNG of coloured noise seeded by the name (well over 5000 bytes). */
    private static byte[] logo(String name) throws IOException {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(name.hashCode());
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                img.setRGB(x, y, r.nextInt(0x1000000));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = 8090;
        File dir = new File("cloud-stub");
        for (int i = 0; i + 1 < args.length; i += 2) {
            if ("--port".equals(args[i])) port = Integer.parseInt(args[i + 1]);
            else if ("--dir".equals(args[i])) dir = new File(args[i + 1]);
        }
        CloudStub stub = start(port, dir);
        System.out.println("cloud stand-in on " + stub.baseUrl() + " (folder " + dir.getAbsolutePath()
                + "); run the app with -Dcloud.base.url=" + stub.baseUrl() + "; type quit to stop");
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if ("quit".equals(line.trim())) break;
        }
        stub.stop();
    }
}
