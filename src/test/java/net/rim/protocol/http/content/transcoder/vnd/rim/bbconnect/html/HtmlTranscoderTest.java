package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.rim.application.ipproxyservice.ServerProcess;

import standin.device.DeviceSimulator;

/**
 * A device browses pages through the running server asking for them as
 * application/vnd.rim.bbconnect.html: the page comes with its style sheet, script and image
 * appended as inlined resources; a page with a broken tag and an unknown charset still comes.
 */
public class HtmlTranscoderTest {

    private static final String PAGE = "<html><head><title>Inlined</title>"
        + "<link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\">"
        + "<script type=\"text/javascript\" src=\"app.js\"></script></head>"
        + "<body><p>Hello</p><img src=\"logo.png\"></body></html>";

    private static final String CSS = "p { color: #336699; }";

    private static final String SCRIPT = "var greeting = 'hello';";

    private static final String BROKEN = "<html><head>"
        + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=x-no-such-charset\"></head>"
        + "<body><p <b>broken</p <i>tag</body></html>";

    /** A self-closing script tag has no body: the tags after it are still read. */
    private static final String CLOSED = "<html><head><script type=\"text/javascript\" src=\"app.js\"/></head>"
        + "<body><img src=\"logo.png\"></body></html>";

    private static Process server;

    private static HttpServer web;

    @BeforeClass
    public static void startServers() throws IOException {
        web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/page.html", x -> ServerProcess.reply(x, "text/html; charset=iso-8859-1", PAGE.getBytes(StandardCharsets.ISO_8859_1)));
        web.createContext("/style.css", x -> ServerProcess.reply(x, "text/css", CSS.getBytes(StandardCharsets.ISO_8859_1)));
        web.createContext("/app.js", x -> ServerProcess.reply(x, "application/x-javascript", SCRIPT.getBytes(StandardCharsets.ISO_8859_1)));
        web.createContext("/logo.png", x -> ServerProcess.reply(x, "image/png", png()));
        web.createContext("/closed.html", x -> ServerProcess.reply(x, "text/html; charset=iso-8859-1", CLOSED.getBytes(StandardCharsets.ISO_8859_1)));
        web.createContext("/broken.html", x -> ServerProcess.reply(x, "text/html; charset=x-other-unknown", BROKEN.getBytes(StandardCharsets.ISO_8859_1)));
        web.start();
        server = ServerProcess.start(Paths.get("."), new File("target/bbconnect-html-server.log"),
                                     Collections.<String>emptyList(), "-simulator:gprs", "-notomcat");
    }

    /** A small PNG image. */
    private static byte[] png() throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @AfterClass
    public static void stop() throws InterruptedException {
        ServerProcess.stop(server);
        web.stop(0);
    }

    /** The headers and the body of the answer to a device asking for the page as bbconnect HTML. */
    private static String[] browse(DeviceSimulator device, String url) throws IOException {
        java.net.URL u = new java.net.URL(url);
        String request = "GET " + url + " HTTP/1.1\r\nHost: " + u.getHost() + ":" + u.getPort() + "\r\n"
            + "Accept: application/vnd.rim.bbconnect.html\r\nx-rim-transcode-content: text/html\r\n"
            + "Connection: close\r\n\r\n";
        byte[] answer = device.exchange("http", u.getHost(), u.getPort(), request.getBytes(StandardCharsets.ISO_8859_1),
                                        received -> false, 60000);
        String text = new String(answer, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        return new String[] { text.substring(0, end), text.substring(end + 4) };
    }

    /** Reads a compressed int (7-bit groups, high bit set on all but the last) at pos[0]. */
    private static int compressedInt(byte[] b, int[] pos) {
        int value = 0;
        int next;
        do {
            next = b[pos[0]++];
            value = (value << 7) | (next & 0x7f);
        } while ((next & 0x80) != 0);
        return value;
    }

    /**
     * The inlined resources after the page: each the URI, HMAC and length fields (id, size, value),
     * then the resource's HTTP response, as URI -> response.
     */
    private static java.util.Map<String, String> resources(byte[] body, int start) {
        java.util.Map<String, String> found = new java.util.LinkedHashMap<String, String>();
        int[] pos = { start };
        while (pos[0] < body.length) {
            int end = compressedInt(body, pos) + pos[0];
            String uri = null;
            int length = 0;
            while (pos[0] < end) {
                int id = compressedInt(body, pos);
                int size = compressedInt(body, pos);
                if (id == 1) {
                    uri = new String(body, pos[0], size, StandardCharsets.ISO_8859_1);
                } else if (id == 4) {
                    length = java.nio.ByteBuffer.wrap(body, pos[0], 4).getInt();
                }
                pos[0] += size;
            }
            found.put(uri, new String(body, pos[0], length, StandardCharsets.ISO_8859_1));
            pos[0] += length;
        }
        return found;
    }

    @Test
    public void pageComesWithItsResourcesInlined() throws Exception {
        String base = "http://localhost:" + web.getAddress().getPort();
        try (DeviceSimulator device = DeviceSimulator.fromProperties(0x2100000c)) {
            String[] page = ServerProcess.whenUp(() -> browse(device, base + "/page.html"));
            assertTrue(page[0], page[0].toLowerCase().matches("(?s).*content-type:\\s*application/vnd\\.rim\\.bbconnect\\.html.*"));
            assertTrue(page[1], page[1].startsWith(PAGE));
            java.util.Map<String, String> inlined = resources(page[1].getBytes(StandardCharsets.ISO_8859_1), PAGE.length());
            assertEquals(java.util.Arrays.asList(base + "/style.css", base + "/app.js", base + "/logo.png"),
                         new java.util.ArrayList<String>(inlined.keySet()));
            assertTrue(inlined.get(base + "/style.css").startsWith("HTTP/1.1 200"));
            assertTrue(inlined.get(base + "/style.css").endsWith("\r\n\r\n" + CSS));
            assertTrue(inlined.get(base + "/app.js").endsWith("\r\n\r\n" + SCRIPT));
            assertTrue(inlined.get(base + "/logo.png"), inlined.get(base + "/logo.png").contains("\r\n\r\n\u0089PNG"));

            // the meta tag names a charset that does not exist: the page is parsed again in it
            // (read as ISO-8859-1) and still comes, with nothing to inline
            String[] broken = browse(device, base + "/broken.html");
            assertTrue(broken[0], broken[0].toLowerCase().matches("(?s).*content-type:\\s*application/vnd\\.rim\\.bbconnect\\.html.*"));
            assertEquals(BROKEN, broken[1]);

            String[] closed = browse(device, base + "/closed.html");
            assertTrue(closed[1], closed[1].startsWith(CLOSED));
            assertEquals(java.util.Arrays.asList(base + "/app.js", base + "/logo.png"), new java.util.ArrayList<String>(
                resources(closed[1].getBytes(StandardCharsets.ISO_8859_1), CLOSED.length()).keySet()));
        }
    }
}
