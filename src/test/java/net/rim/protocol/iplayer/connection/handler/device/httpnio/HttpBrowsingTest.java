/*
 * Starts, once for the class, a local HTTP server with one context per resource and a server
 * process with the GPRS simulator, shared by all tests; the class teardown destroys the process
 * and stops the web server. browse builds a GET request, exchanges it over the device's http
 * handler until complete sees a whole response, and splits the reply into status line, header
 * block and body. Each test opens its own DeviceSimulator and checks status, headers and body,
 * decoding transcoded bodies with the project's own readers. One test works on ConcurrencyThrottle
 * directly, without the server.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.rim.application.ipproxyservice.ServerProcess;
import net.rim.ecmascript.compiler.Compiler;
import net.rim.protocol.file.content.transcoder.ConcurrencyThrottle;
import net.rim.protocol.http.content.transcoder.vnd.rim.cod.CodFile;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.io.BinaryStream;
import net.rim.protocol.http.content.transcoder.vnd.rim.kml.tle.NoOpKmlHandler;

import standin.device.DeviceSimulator;

/**
 * A device browses through the running server (device HTTP handler over the simulator stack): a
 * plain page, a WML page that the device asks for as WMLC, and a server that is down; then the
 * transcoders that need more from the device than the type it asks for: a style sheet encoded as
 * the device accepts, a map for the device's software version (its profile), a script compiled
 * for the compiler version in its Accept header, and a COD compiled from the JAR of a descriptor.
 */
public class HttpBrowsingTest {

    private static final String PLAIN = "<html><body>plain page</body></html>";

    private static final String WML = "<?xml version=\"1.0\"?>"
        + "<!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">"
        + "<wml><card id=\"c\"><p>transcoded</p></card></wml>";

    /**
     * Forty copies of a 42-character rule give a 1680-character sheet, compared whole after the
     * body is unzipped.
     */
    private static final String CSS = String.join("", Collections.nCopies(40, "p.item { color: #336699; margin: 0 4px; }\n"));

    private static final String KML = "<kml><Document><name>Trip</name><Placemark><name>Start</name>"
        + "<Point><coordinates>-75.5,45.25</coordinates></Point></Placemark></Document></kml>";

    /**
     * Sent as a request header; the map transcoder picks its output format from the software
     * version this profile names.
     */
    private static final String PROFILE = "profile: http://www.vendor.example/go/mobile/profiles/uaprof/9000/5.0.0.rdf\r\n";

    private static Process server;

    /**
     * Built in startServers, served at /hello.jar, and its length is compared with the COD answer.
     */
    private static byte[] jar;

    private static HttpServer web;

    @BeforeClass
    public static void startServers() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        // The JAR holds a manifest and one entry with just the class-file magic bytes; its size is
        // also written into the descriptor's MIDlet-Jar-Size.
        try (JarOutputStream out = new JarOutputStream(bytes, manifest)) {
            out.putNextEntry(new JarEntry("Hello.class"));
            out.write(new byte[] { (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE });
        }
        jar = bytes.toByteArray();
        web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/plain.html", x -> reply(x, "text/html", PLAIN));
        web.createContext("/page.wml", x -> reply(x, "text/vnd.wap.wml", WML));
        web.createContext("/style.css", x -> reply(x, "text/css", CSS));
        web.createContext("/trip.kml", x -> reply(x, "application/vnd.google-earth.kml+xml", KML));
        web.createContext("/good.js", x -> reply(x, "application/x-javascript", "var total = 0; function add(n) { return total += n; }"));
        web.createContext("/broken.js", x -> reply(x, "application/x-javascript", "function ("));
        // MIDlet-Jar-URL is relative, so it resolves to /hello.jar on the same web server, and the
        // size header is taken from the JAR built above.
        web.createContext("/hello.jad", x -> reply(x, "text/vnd.sun.j2me.app-descriptor", "MIDlet-Name: Hello\r\nMIDlet-Version: 1.0\r\n"
            + "MIDlet-Vendor: Test\r\nMIDlet-Jar-URL: hello.jar\r\nMIDlet-Jar-Size: " + jar.length + "\r\nMIDlet-1: Hello,,Hello\r\n"));
        // Served as raw bytes through ServerProcess.reply, since the local reply would first turn
        // a String into UTF-8.
        web.createContext("/hello.jar", x -> ServerProcess.reply(x, "application/java-archive", jar));
        web.start();
        // The server is started but not awaited here; the first browse in each test goes through
        // whenUp.
        server = ServerProcess.start(Paths.get("."), new File("target/http-server.log"), Collections.<String>emptyList(),
                                     "-simulator:gprs", "-notomcat");
    }

    /**
     * Encodes the body as UTF-8 and hands it with the content type to ServerProcess.reply.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange x, String type, String body) throws IOException {
        ServerProcess.reply(x, type, body.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stop() {
        // destroy does not wait for the process to exit.
        server.destroy();
        web.stop(0);
    }

    /** Status line, headers and body of the answer to a device's HTTP request. */
    private static String[] browse(DeviceSimulator device, String url, String headers, long timeout)
        throws IOException {
        // The URL is parsed only for host and port, which every URL passed here names; the full
        // absolute URL goes into the request line.
        java.net.URL u = new java.net.URL(url);
        String request = "GET " + url + " HTTP/1.1\r\nHost: " + u.getHost() + ":" + u.getPort() + "\r\n"
            + headers + "\r\n";
        // complete decides when enough has arrived, and timeout caps the wait.
        byte[] answer = device.exchange("http", u.getHost(), u.getPort(), request.getBytes(StandardCharsets.ISO_8859_1),
                                        HttpBrowsingTest::complete, timeout);
        // ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets and bytes
        // can turn the body back into exactly what arrived.
        String text = new String(answer, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\r\n\r\n");
        // Returns the status line, the status line with all headers but without the blank line,
        // and everything after CR LF CR LF; a reply with no blank line makes end -1 and the
        // substring call throws.
        return new String[] { text.substring(0, text.indexOf("\r\n")), text.substring(0, end), text.substring(end + 4) };
    }

    /** Whether a whole HTTP response (headers and Content-Length bytes of body) came. */
    private static boolean complete(byte[] received) {
        String text = new String(received, StandardCharsets.ISO_8859_1);
        // Headers are incomplete until the blank line has arrived.
        int end = text.indexOf("\r\n\r\n");
        if (end < 0) {
            return false;
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?im)^content-length:\\s*(\\d+)").matcher(text.substring(0, end));
        // Body bytes are those after the four-byte separator; for example headers ending at offset
        // 100 with Content-Length 20 need at least 124 bytes. A response without Content-Length
        // never counts as complete here.
        return m.find() && received.length - end - 4 >= Integer.parseInt(m.group(1));
    }

    @Test
    public void plainAndTranscodedPagesAndDownServer() throws Exception {
        String base = "http://localhost:" + web.getAddress().getPort();
        try (DeviceSimulator device = DeviceSimulator.fromProperties(0x2100000b)) {
            // Only the first browse is wrapped in whenUp, waiting out the server's start.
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

            // Binds a free port and closes it at once, so nothing is likely to listen there when
            // the server tries to connect for the device.
            int closed;
            try (ServerSocket s = new ServerSocket(0)) {
                closed = s.getLocalPort();
            }
            String[] down = browse(device, "http://localhost:" + closed + "/", "", 30000);
            assertTrue(down[0], down[0].contains(" 400"));
        }
    }

    /** A device's transcoding that waited for a slot in vain leaves the limit as it was. */
    @Test
    public void transcoderLimitHoldsAfterAWaitTimesOut() {
        // With one slot, the first acquire waiting up to 1000 succeeds and the next two waiting 10
        // fail; the second failure shows the timed-out wait neither took nor freed a slot.
        ConcurrencyThrottle.register("limit-test", 1, null);
        assertTrue(ConcurrencyThrottle.acquire("limit-test", 1000, "device"));
        assertFalse("the one slot is taken", ConcurrencyThrottle.acquire("limit-test", 10, "device"));
        assertFalse("still taken after a wait timed out", ConcurrencyThrottle.acquire("limit-test", 10, "device"));
        // Releasing the one slot lets the next acquire succeed; it is released again so the
        // registered throttle is left free.
        ConcurrencyThrottle.release("limit-test", "device");
        assertTrue(ConcurrencyThrottle.acquire("limit-test", 1000, "device"));
        ConcurrencyThrottle.release("limit-test", "device");
    }

    /** The body of an answer as the bytes the device got. */
    private static byte[] bytes(String[] answer) {
        // Undoes the ISO-8859-1 decoding in browse, giving back the body bytes exactly as
        // received.
        return answer[2].getBytes(StandardCharsets.ISO_8859_1);
    }

    @Test
    public void transcodersThatNeedMoreFromTheDevice() throws Exception {
        String base = "http://localhost:" + web.getAddress().getPort();
        try (DeviceSimulator device = DeviceSimulator.fromProperties(0x2100000c)) {
            // a transcoder that keeps the content type (the style sheet stays text/css): the device
            // accepts that type too, and the encoding it asks for reaches the transcoder
            String[] css = ServerProcess.whenUp(() -> browse(device, base + "/style.css",
                "Accept: application/vnd.rim.bbconnect.css, text/css\r\nx-rim-transcode-content: text/css\r\n"
                    + "x-rim-bbc-accept-encoding: gzip\r\n", 5000));
            assertTrue(css[1], css[1].contains("x-rim-bbc-content-encoding:gzip"));
            // The body is gzip data; unzipped and read as UTF-8 it must equal the sheet the web
            // server sent.
            assertEquals(CSS, new String(new GZIPInputStream(new ByteArrayInputStream(bytes(css))).readAllBytes(),
                                         StandardCharsets.UTF_8));

            // the map format depends on the software version the device's profile names
            String[] map = browse(device, base + "/trip.kml", "Accept: application/vnd.rim.bbmap.bbtl\r\n"
                + "x-rim-transcode-content: application/vnd.google-earth.kml+xml\r\n" + PROFILE, 30000);
            assertTrue(map[1], map[1].contains("kml_return:0"));
            List<String> names = new ArrayList<String>();
            // One stream serves both reads: the first takes the format name, then the handler's
            // parse reads on from there and records the document's name.
            BinaryStream tle = new BinaryStream(bytes(map), 0, bytes(map).length, true);
            names.add(new String(tle.readByteArray(), StandardCharsets.UTF_8));
            new NoOpKmlHandler() {
                // Only the document-open callback is overridden, adding the document's name after
                // the format name.
                public void onDocumentOpen(String name, String d, int x, int y, int w, int h, String t) { names.add(name); }
            }.parse(tle);
            assertEquals(Arrays.asList("BBMap TLE 1.0", "Trip"), names);

            // scripts are compiled for the compiler version the device accepts; one that does not
            // compile stays a script, which this device does not accept
            String jscriptc = "Accept: application/vnd.rim.jscriptc;v=" + Compiler.getMajorVersion() + "-"
                + Compiler.getMinorVersion() + "-0\r\nx-rim-transcode-content: application/x-javascript\r\n";
            // The Accept value carries the running compiler's version as v=major-minor-0, so the
            // device asks for exactly what this compiler produces.
            String[] compiled = browse(device, base + "/good.js", jscriptc, 30000);
            assertTrue(compiled[1], compiled[1].contains("application/vnd.rim.jscriptc"));
            // Compiled output starts with ESCS instead of script text.
            assertTrue(compiled[2].startsWith("ESCS"));
            String[] broken = browse(device, base + "/broken.js", jscriptc, 30000);
            assertTrue(broken[0], broken[0].contains(" 406"));

            // a COD asked for at the descriptor's URL: the shipped registry has the compiler run in
            // process (the compiler stand-in puts the COD magic number before the JAR)
            String[] cod = browse(device, base + "/hello.jad", "Accept: application/vnd.rim.cod\r\n"
                + "x-rim-transcode-content: text/vnd.sun.j2me.app-descriptor\r\n", 30000);
            assertTrue(cod[0], cod[0].contains(" 200"));
            assertTrue(CodFile.hasMagicNumber(bytes(cod)));
            assertEquals(jar.length + 4, bytes(cod).length);
        }
    }
}
