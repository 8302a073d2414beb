package stub.camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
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
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/**
 * What the stand-in cameras (AllWinner, Hisilicon, Huiying, Vii, Jieli, Nello) share: an HTTP server
 * and a TCP listener on 127.0.0.1 over one folder of files, the clients kept to be sent events, the
 * query of a request, a reply, the file of a camera path inside the folder, and the card's format,
 * snapshot and free space worked out from the folder.
 */
public abstract class CameraStubBase {
    protected HttpServer http;
    protected ServerSocket socket;
    protected File dir;
    /** Size of the stand-in's card in KB (32 GB). */
    static final long CARD_KB = 31250000;
    /** The listener's clients kept by {@link #session} to be sent events. */
    protected final List<Socket> pushClients = new CopyOnWriteArrayList<>();

    /** Starts HTTP on httpPort and the command listener on socketPort (0 = any free port), serving dir. */
    protected void open(int socketPort, int httpPort, File dir, String name) throws IOException {
        open(httpPort, dir);
        socket = listen(socketPort, name, this::session);
    }

    /** Starts HTTP only, on httpPort (0 = any free port), serving dir. */
    protected void open(int httpPort, File dir) throws IOException {
        this.dir = dir;
        http = serve(httpPort, this::handle);
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
        try {
            if (socket != null) {
                socket.close();
            }
            for (Socket s : pushClients) {
                s.close();
            }
        } catch (IOException ignored) {
        }
    }

    public int httpPort() { return http.getAddress().getPort(); }
    public int socketPort() { return socket.getLocalPort(); }
    public int pushClientCount() { return pushClients.size(); }

    /** Sends data to every kept client; a client it cannot reach is dropped. */
    public void push(byte[] data) {
        for (Socket s : pushClients) {
            try {
                s.getOutputStream().write(data);
                s.getOutputStream().flush();
            } catch (IOException e) {
                pushClients.remove(s);
            }
        }
    }

    /** One HTTP request. */
    protected abstract void handle(HttpExchange ex) throws IOException;

    /** One client of the listener, until it leaves; here: kept to be sent events. */
    protected void session(Socket s) {
        pushClients.add(s);
    }

    /** An HTTP server on 127.0.0.1:port (0 = any free port) handing every request to handler. */
    static HttpServer serve(int port, HttpHandler handler) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", ex -> {
            try {
                handler.handle(ex);
            } finally {
                ex.close();
            }
        });
        http.start();
        return http;
    }

    /** A TCP listener on 127.0.0.1:port (0 = any free port); each client runs on a thread of its own. */
    static ServerSocket listen(int port, String name, Consumer<Socket> client) throws IOException {
        ServerSocket server = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread t = new Thread(() -> client.accept(s), name + "_client");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, name + "_accept");
        accept.setDaemon(true);
        accept.start();
        return server;
    }

    /** The query's names and values, decoded; a name given twice keeps its last value. */
    static Map<String, String> query(String raw) {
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

    static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A command's reply: 404 for null (unknown), 400 for "" (refused), else 200 with the text. */
    static void sendText(HttpExchange ex, String reply) throws IOException {
        if (reply == null) {
            send(ex, 404, new byte[0]);
        } else if (reply.isEmpty()) {
            send(ex, 400, new byte[0]);
        } else {
            send(ex, 200, reply.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The file's bytes, or 404 where it is no file. */
    static void sendFile(HttpExchange ex, File f) throws IOException {
        if (f != null && f.isFile()) {
            send(ex, 200, Files.readAllBytes(f.toPath()));
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    /** {"name":"value",...} of the map's entries, in its order. */
    static String strings(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, ?> e : map.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append('"').append(e.getKey()).append("\":\"")
                    .append(e.getValue()).append('"');
        }
        return sb.append('}').toString();
    }

    /** {"result":0,"info":info}. */
    static String ok(String info) {
        return "{\"result\":0,\"info\":" + info + "}";
    }

    /** The file of a camera path ("/a/b" or "a/b") inside dir; null for a path leaving it. */
    static File file(File dir, String path) {
        String rel = path.startsWith("/") ? path.substring(1) : path;
        if (rel.isEmpty() || rel.contains("..")) {
            return null;
        }
        return new File(dir, rel);
    }

    /** The file of a camera path /&lt;folder&gt;/name with a folder among folders; null for any other path. */
    static File file(File dir, String path, Collection<String> folders) {
        String[] parts = path.split("/");
        if (parts.length != 3 || !folders.contains(parts[1]) || parts[2].contains("..")) {
            return null;
        }
        return new File(dir, parts[1] + "/" + parts[2]);
    }

    /** Formats the card: deletes every file under dir, keeping the folders. */
    static void format(File dir) {
        File[] kids = dir.listFiles();
        for (File f : kids == null ? new File[0] : kids) {
            if (f.isDirectory()) {
                format(f);
            } else {
                f.delete();
            }
        }
    }

    /** Takes a photo: writes a small grey JPEG named by the time (yyyyMMdd_HHmmss_SSS.JPG) into folder. */
    static boolean snapshot(File folder) {
        folder.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".JPG";
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        try {
            return ImageIO.write(img, "jpg", new File(folder, name));
        } catch (IOException e) {
            return false;
        }
    }

    /** Free KB of a card of CARD_KB holding the files under dir. */
    static long freeKb(File dir) {
        return Math.max(0, CARD_KB - used(dir) / 1024);
    }

    private static long used(File dir) {
        long n = 0;
        File[] kids = dir.listFiles();
        for (File f : kids == null ? new File[0] : kids) {
            n += f.isDirectory() ? used(f) : f.length();
        }
        return n;
    }

    /** The value of "--name value" in a program's arguments, or def. */
    static String arg(String[] args, String name, String def) {
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals(name)) {
                return args[i + 1];
            }
        }
        return def;
    }
}
