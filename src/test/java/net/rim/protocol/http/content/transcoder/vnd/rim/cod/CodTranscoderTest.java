package net.rim.protocol.http.content.transcoder.vnd.rim.cod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Java application descriptors rewritten for COD download by the registered vnd.rim.cod transcoder. */
public class CodTranscoderTest
{
    private HttpServer server;
    private byte[] jar;

    @Before
    public void serveJar() throws Exception
    {
        // the login configuration the server's start names; the jar is fetched through its HTTP handler
        System.setProperty("java.security.auth.login.config", "config/MdsLogin.conf");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().putValue("MIDlet-Name", "Hello");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        JarOutputStream out = new JarOutputStream(bytes, manifest);
        out.putNextEntry(new JarEntry("Hello.class"));
        out.write(new byte[] { (byte) 0xCA, (byte) 0xFE, (byte) 0xBA, (byte) 0xBE });
        out.close();
        jar = bytes.toByteArray();

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps/hello.jar", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                exchange.getResponseHeaders().add("Content-Type", "application/java-archive");
                exchange.sendResponseHeaders(200, jar.length);
                OutputStream body = exchange.getResponseBody();
                body.write(jar);
                body.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    private HttpResponse transcode(int jarSize, String contentType) throws Exception
    {
        String jad = "MIDlet-Name: Hello\r\nMIDlet-Version: 1.0\r\nMIDlet-Vendor: Test\r\n"
            + "MIDlet-Jar-URL: hello.jar\r\nMIDlet-Jar-Size: " + jarSize + "\r\nMIDlet-1: Hello,,Hello\r\n";
        Transcoder transcoder = new Transcoder();
        // rapc.jar is not installed, so the compiler runs in process
        transcoder.setParameter("<out-process enabled=\"false\"/>");
        transcoder.setURL(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/apps/hello.jad"));
        HttpRequest request = new HttpRequest();
        request.putHeader(new HttpHeader("Accept", "text/vnd.sun.j2me.app-descriptor"));
        HttpResponse response = new HttpResponse();
        response.setStatus(200);
        response.putHeader(new HttpHeader("Content-Type", contentType));
        response.setContent(jad.getBytes());
        transcoder.transcodeServer(request, response);
        return response;
    }

    @Test
    public void descriptorGainsCodReferences() throws Exception
    {
        // a charset parameter does not hide the media type
        for (String type : new String[] { "text/vnd.sun.j2me.app-descriptor", "text/vnd.sun.j2me.app-descriptor; charset=utf-8" })
        {
            HttpResponse response = transcode(jar.length, type);

            assertEquals("text/vnd.sun.j2me.app-descriptor", response.getHeader("Content-Type").getValue());
            String jad = new String(response.getContent());
            assertTrue(jad, jad.contains("RIM-COD-URL: "));
            assertTrue(jad, jad.contains("RIM-COD-Size: " + (jar.length + 4)));
        }
    }

    @Test
    public void jarOfTheWrongSizeIsNotCompiled() throws Exception
    {
        HttpResponse response = transcode(jar.length + 1, "text/vnd.sun.j2me.app-descriptor");

        String jad = new String(response.getContent());
        assertTrue(jad, jad.contains("RIM-COD-Size: 0"));
    }
}
