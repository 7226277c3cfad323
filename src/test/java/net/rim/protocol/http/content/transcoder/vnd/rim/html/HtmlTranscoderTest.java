package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.rim.application.ipproxyservice.ServerProcess;

/**
 * The command-line HTML transcoder (Transcoder url|file|- out repeat [profile] [threshold]) writes
 * pages of this test in the device format: the header fields, then tag records (tag id, flags,
 * attribute ids and values) and string records.
 */
public class HtmlTranscoderTest {

    private static final String FILE_PAGE = "<html><head><title>File page</title></head><body>"
        + "<h1 align=\"center\">Heading</h1><p>Some <b>bold</b> text.</p><img src=\"logo.png\"></body></html>";

    private static final String URL_PAGE = "<html><head><link rel=\"stylesheet\" type=\"text/css\" href=\"site.css\">"
        + "</head><body><a href=\"next.html\">next</a></body></html>";

    private static final String CSS = "p { color: #336699 } @media print { a { display: none } }";

    /** Runs the main in its own JVM in the project folder and returns what it printed. */
    private static String transcode(String... args) throws Exception {
        List<String> command = ServerProcess.javaCommand(Arrays.asList("-Djava.security.auth.login.config=config/MdsLogin.conf"),
                                                         Transcoder.class.getName(), args);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String printed = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertEquals(printed, 0, p.waitFor());
        return printed;
    }

    private static String output(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** The bytes as a string of ISO-8859-1 characters, to be searched for in an output. */
    private static String bytes(int... values) {
        StringBuilder s = new StringBuilder();
        for (int v : values) {
            s.append((char) v);
        }
        return s.toString();
    }

    @Test
    public void fileAndUrlPagesInTheDeviceFormat() throws Exception {
        File dir = Files.createTempDirectory("rimhtml").toFile();
        File page = new File(dir, "page.html");
        Files.write(page.toPath(), FILE_PAGE.getBytes(StandardCharsets.ISO_8859_1));
        File out = new File(dir, "page.out");

        String printed = transcode(page.getPath(), out.getPath(), "2");
        assertTrue(printed, printed.contains(page.getPath() + "\tSucceed"));
        String device = output(out);
        // version field 4 (gateway 16.7), then the charset field
        assertTrue(device.startsWith(bytes(16, 2, 1, 4, 3, 5)));
        // <h1 align="center">: tag 39, attributes and end flags, attribute 9 (align=center), end
        assertTrue(device.contains(bytes(39, 3, 9, 0)));
        // <img src=...>: tag 50, attribute 181 with a string value
        assertTrue(device.contains(bytes(50, 3, 181, 1)));
        // the title text as a string record (ISO-8859-1, 9 characters)
        assertTrue(device.contains(bytes(1, 0, 9) + "File page"));

        HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/page.html", x -> ServerProcess.reply(x, "text/html", URL_PAGE.getBytes(StandardCharsets.ISO_8859_1)));
        web.createContext("/site.css", x -> ServerProcess.reply(x, "text/css", CSS.getBytes(StandardCharsets.ISO_8859_1)));
        web.start();
        try {
            String url = "http://localhost:" + web.getAddress().getPort() + "/page.html";
            // with a device profile the linked style sheet is fetched and written as a style element
            printed = transcode(url, out.getPath(), "1", "8700");
            assertTrue(printed, printed.contains(url + "\tSucceed"));
            device = output(out);
            // <style type="text/css">, its text with the print-only rule left out, <a href=...>
            assertTrue(device.contains(bytes(81, 3, 190, 1)));
            assertTrue(device.contains("p{color:#369;}"));
            assertTrue(device.contains(bytes(5, 3, 125, 1)));
        } finally {
            web.stop(0);
        }

        printed = transcode(new File(dir, "missing.html").getPath(), out.getPath(), "1");
        assertTrue(printed, printed.contains("java.io.FileNotFoundException"));
        assertTrue(printed, printed.contains("missing.html\tFailed"));
        ServerProcess.delete(dir.toPath());
    }

    /** A character reference ended by a space keeps the space: "x &#66 y" is the text "x B y". */
    @Test
    public void referenceEndedByASpaceKeepsTheSpace() throws Exception {
        File dir = Files.createTempDirectory("rimhtml").toFile();
        File page = new File(dir, "page.html");
        Files.write(page.toPath(), "<html><body><p>x &#66 y</p></body></html>".getBytes(StandardCharsets.ISO_8859_1));
        File out = new File(dir, "page.out");

        String printed = transcode(page.getPath(), out.getPath(), "1");
        assertTrue(printed, printed.contains(page.getPath() + "\tSucceed"));
        // the paragraph text as a string record (ISO-8859-1, 5 characters)
        assertTrue(output(out).contains(bytes(1, 0, 5) + "x B y"));
        ServerProcess.delete(dir.toPath());
    }

    /** A '<' just before a closing tag is text: the title "Next <" and the body after it are kept. */
    @Test
    public void lessThanBeforeAClosingTagIsText() throws Exception {
        File dir = Files.createTempDirectory("rimhtml").toFile();
        File page = new File(dir, "page.html");
        Files.write(page.toPath(), "<html><head><title>Next <</title></head><body><p>Some text.</p></body></html>"
            .getBytes(StandardCharsets.ISO_8859_1));
        File out = new File(dir, "page.out");

        String printed = transcode(page.getPath(), out.getPath(), "1");
        assertTrue(printed, printed.contains(page.getPath() + "\tSucceed"));
        assertTrue(output(out).contains(bytes(1, 0, 6) + "Next <"));
        assertTrue(output(out).contains(bytes(1, 0, 10) + "Some text."));
        ServerProcess.delete(dir.toPath());
    }
}
