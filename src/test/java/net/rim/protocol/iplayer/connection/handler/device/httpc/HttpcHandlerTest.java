/*
 * Runs a local HTTP server with one plain-text page and a server process configured through a
 * generated home directory, then fetches the page through each compressing handler with a
 * DeviceSimulator. The answer is read as ISO-8859-1 so each byte maps to one char and byte codes
 * can be matched inside strings. The expected tag is computed here as the uppercase hex SHA-1 of
 * the page. finally stops both servers and deletes the generated home.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Collections;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.rim.application.ipproxyservice.ServerProcess;

import standin.device.DeviceSimulator;

/**
 * A device browses through the running server with the compressing handlers httpc (used when
 * application.handler.httphandler.channel=false) and bbconnect.httpc: the answer comes with its
 * status line and headers coded by the default codebook (1.0) and the content's tag. A forced
 * compression version that is no number is ignored.
 */
public class HttpcHandlerTest {

    private static final String PAGE = "hello httpc";

    @Test
    public void compressedAnswersFromBothHandlers() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/page", x -> ServerProcess.reply(x, "text/plain", PAGE.getBytes(StandardCharsets.US_ASCII)));
        web.start();
        Path home = ServerProcess.home("httpc", "application.handler.httphandler.channel=false");
        Process server = ServerProcess.start(home, new File("target/httpc-server.log"), Collections.<String>emptyList(),
                                             "-simulator:gprs", "-notomcat");
        try (DeviceSimulator device = DeviceSimulator.fromProperties(0x2100000d)) {
            int port = web.getAddress().getPort();
            StringBuilder etag = new StringBuilder();
            // Each digest byte becomes two uppercase hex digits, so the 20-byte SHA-1 gives the
            // 40-character tag expected in the x-rim-etag header.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(PAGE.getBytes(StandardCharsets.US_ASCII))) {
                etag.append(String.format("%02X", b));
            }
            for (String handler : new String[] { "httpc", "bbconnect.httpc" }) {
                byte[] request = ("GET /page HTTP/1.1\r\nHost: localhost:" + port
                    + "\r\nx-rim-forced-http-compression: fast\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                byte[] answer = ServerProcess.whenUp(() -> device.exchange(handler, "localhost", port, request,
                                                                           received -> false, 10000));
                String text = new String(answer, StandardCharsets.ISO_8859_1);
                // the codebook's version, the status line as text, then coded headers up to a 0 byte
                assertEquals(handler, 0x10, answer[0]);
                // The leading dot in the pattern stands for the version byte already checked.
                assertTrue(handler + ": " + text, text.matches("(?s).HTTP/1\\.1 200 OK\r\n\0.*"));
                // Content-Type (header code 0) as text, Content-Length (code 1) as a one-byte integer
                assertTrue(text, text.contains("\u0080text/plain\0"));
                // The page is 11 characters, which fits in seven bits, so with the top bit set the
                // length is the single char 0x8B right after the 0x81 code; the index is above 0
                // because position 0 holds the version byte.
                assertTrue(text, text.indexOf("\u0081" + (char) (0x80 | PAGE.length())) > 0);
                // the blocking handler's tag of the content (x-rim-etag, a header the codebook has no code for)
                assertTrue(text, text.contains("x-rim-etag\0\"" + etag + "\"\0"));
                // The 0 byte that ends the coded headers comes right before the page text, which
                // arrives as it was sent.
                assertTrue(text, text.endsWith("\0" + PAGE));
            }
        } finally {
            ServerProcess.stop(server);
            web.stop(0);
            ServerProcess.delete(home);
        }
    }
}
