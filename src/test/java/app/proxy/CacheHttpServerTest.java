/*
 * Starts a one-shot origin server on a free loopback port that returns 1000 numbered bytes, points
 * the cache proxy at its URL, and asks the proxy for bytes 600 onward. The test checks the proxy's
 * status line, Content-Range and Content-Length, and that the body is exactly the last 400 origin
 * bytes. tearDown stops the proxy before closing the origin socket, then shuts the SDK down.
 */
package app.proxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import app.ui.widget.LabelWidget;

import com.dalterex.app.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The loopback cache proxy serves an origin URL from its growing cache, honouring Range. */
@RunWith(RobolectricTestRunner.class)
public class CacheHttpServerTest {
    private ServerSocket origin;
    private CacheHttpServer proxy;

    @After
    public void tearDown() {
        if (proxy != null) {
            proxy.stop();
        }
        if (origin != null) {
            try {
                origin.close();
            } catch (IOException e) {
                // already closed
            }
        }
        AppTestSupport.shutDown();
    }

    @Test
    public void servesTheRequestedRangeOfTheOrigin() throws Exception {
        byte[] media = new byte[1000];
        for (int i = 0; i < media.length; i++) {
            // Each byte holds its index modulo 256, so a shifted or reordered range shows up in
            // the comparison.
            media[i] = (byte) i;
        }
        // an origin answering like the dashcam's HTTP server
        origin = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        Thread serve = new Thread(() -> {
            try (Socket client = origin.accept()) {
                // Reads the request once without parsing it, because the answer is the same for
                // any request.
                client.getInputStream().read(new byte[4096]);
                OutputStream out = client.getOutputStream();
                // The origin always sends the whole file as a 206 with range 0-999, so the proxy
                // must cut the requested part out itself.
                out.write(("HTTP/1.1 206 Partial Content\r\nContent-Type: video/mp4\r\nContent-Length: 1000\r\n"
                        + "Content-Range: bytes 0-999/1000\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(media);
            } catch (IOException e) {
                // the test fails on the proxy's reply
            }
        });
        serve.start();

        // A LabelWidget built for the origin's URL serves as the proxy, and getPort gives the
        // loopback port it listens on.
        proxy = new LabelWidget("http://127.0.0.1:" + origin.getLocalPort() + "/movie.mp4", null);
        try (Socket socket = new Socket("127.0.0.1", proxy.getPort())) {
            // The ten-second timeout makes a stalled proxy fail the test instead of hanging it.
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(("GET /movie.mp4 HTTP/1.1\r\nRange: bytes=600-\r\n"
                    + "User-Agent: player\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            byte[] reply = socket.getInputStream().readAllBytes();
            String text = new String(reply, StandardCharsets.ISO_8859_1);
            // The proxy's header lines end in a bare newline, so the body starts after the first
            // "\n\n".
            int body = text.indexOf("\n\n") + 2;
            String head = text.substring(0, body);
            assertTrue(head, head.startsWith("HTTP/1.1 206"));
            assertTrue(head, head.contains("Content-Range: bytes 600-999/1000\n"));
            // 600 to the end of 1000 bytes is 400 bytes. The header is expected without a space
            // after the colon.
            assertTrue(head, head.contains("Content-Length:400\n"));
            assertArrayEquals(Arrays.copyOfRange(media, 600, 1000), Arrays.copyOfRange(reply, body, reply.length));
        }
    }
}
