package net.rim.protocol.iplayer.connection.handler.device.httpnio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.rim.application.ipproxyservice.ServerProcess;

import standin.device.DeviceSimulator;

/**
 * A device browses through the running server (device HTTP handler over the simulator stack): a
 * plain page, a WML page that the device asks for as WMLC, and a server that is down.
 */
public class HttpBrowsingTest {

    private static final String PLAIN = "<html><body>plain page</body></html>";

    private static final String WML = "<?xml version=\"1.0\"?>"
        + "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">"
        + "<wml><card id=\"c\"><p>transcoded</p></card></wml>";

    private static Process server;

    private static HttpServer web;

    @BeforeClass
    public static void startServers() throws IOException {
        web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/plain.html", x -> ServerProcess.reply(x, "text/html", PLAIN.getBytes(StandardCharsets.UTF_8)));
        web.createContext("/page.wml", x -> ServerProcess.reply(x, "text/vnd.wap.wml", WML.getBytes(StandardCharsets.UTF_8)));
        web.start();
        server = ServerProcess.start(Paths.get("."), new File("target/http-server.log"), Collections.<String>emptyList(),
                                     "-simulator:gprs", "-notomcat");
    }

    @AfterClass
    public static void stop() {
        server.destroy();
        web.stop(0);
    }

    /** Status line, headers and body of the answer to a device's HTTP request. */
    private static String[] browse(DeviceSimulator device, String url, String headers, long timeout)
        throws IOException {
        java.net.URL u = new java.net.URL(url);
        String request = "GET " + url + " HTTP/1.1\r\nHost: " + u.getHost() + ":" + u.getPort() + "\r\n"
            + headers + "\r\n";
        byte[] answer = device.exchange("http", u.getHost(), u.getPort(), request.getBytes(StandardCharsets.ISO_8859_1),
                                        HttpBrowsingTest::complete, timeout);
        String text = new String(answer, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        return new String[] { text.substring(0, text.indexOf("\r\n")), text.substring(0, end), text.substring(end + 4) };
    }

    /** Whether a whole HTTP response (headers and Content-Length bytes of body) came. */
    private static boolean complete(byte[] received) {
        String text = new String(received, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        if (end < 0) {
            return false;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?im)^content-length:\\s*(\\d+)").matcher(text.substring(0, end));
        return m.find() && received.length - end - 4 >= Integer.parseInt(m.group(1));
    }

    @Test
    public void plainAndTranscodedPagesAndDownServer() throws Exception {
        String base = "http://localhost:" + web.getAddress().getPort();
        try (DeviceSimulator device = DeviceSimulator.fromProperties(0x2100000b)) {
            String[] plain = ServerProcess.whenUp(() -> browse(device, base + "/plain.html", "", 5000));
            assertTrue(plain[0], plain[0].contains(" 200"));
            assertEquals(PLAIN, plain[2]);

            // the device names the types it takes transcoded (x-rim-transcode-content); without
            // that the handler does not transcode and answers 406
            String[] wmlc = browse(device, base + "/page.wml", "Accept: application/vnd.wap.wmlc\r\n"
                + "x-rim-transcode-content: text/vnd.wap.wml\r\n", 30000);
            assertTrue(wmlc[0], wmlc[0].contains(" 200"));
            assertTrue(wmlc[1], wmlc[1].toLowerCase().matches("(?s).*content-type:\\s*application/vnd\\.wap\\.wmlc.*"));
            assertTrue("a WBXML document, not the WML text", !wmlc[2].contains("<wml>") && wmlc[2].length() > 0);

            int closed;
            try (ServerSocket s = new ServerSocket(0)) {
                closed = s.getLocalPort();
            }
            String[] down = browse(device, "http://localhost:" + closed + "/", "", 30000);
            assertTrue(down[0], down[0].contains(" 400"));
        }
    }
}
