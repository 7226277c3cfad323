/*
 * Writes PAC scripts to temporary files and passes their file URIs to PacProxySelector, which
 * compiles the script when built and runs FindProxyForURL for each URI given to select. Results
 * become java.net.Proxy lists in the script's order, a broken script fails at construction, and
 * the last test fetches through a local HTTP server that the script names as proxy.
 */
package net.rim.utility.transport.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.rim.ecmascript.compiler.CompileError;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Proxy selection by a PAC script, and EnhancedHttpClient fetching through the chosen proxy. */
public class PacProxySelectorTest
{
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so script files
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String pac(String script) throws Exception
    {
        File file = tmp.newFile();
        OutputStream out = new FileOutputStream(file);
        out.write(script.getBytes("ISO-8859-1"));
        out.close();
        // The selector is given a file URI, not the script text.
        return file.toURI().toString();
    }

    @Test
    public void scriptChoosesDirectOrProxyPerHost() throws Exception
    {
        String url = pac("function FindProxyForURL(url, host) {\n"
                         + "  // hosts inside go direct\n"
                         + "  if (dnsDomainIs(host, \".internal.example\")) return \"DIRECT\";\n"
                         + "  return \"PROXY proxy.example:8080; DIRECT\";\n"
                         + "}\n");
        PacProxySelector selector = new PacProxySelector(url, 0);

        List<Proxy> inside = selector.select(new URI("http://a.internal.example/x"));
        assertEquals(1, inside.size());
        // DIRECT becomes Proxy.NO_PROXY.
        assertEquals(Proxy.NO_PROXY, inside.get(0));

        List<Proxy> outside = selector.select(new URI("http://b.example/y"));
        // One entry per semicolon-separated choice, in the order the script gave them.
        assertEquals(2, outside.size());
        assertEquals(Proxy.Type.HTTP, outside.get(0).type());
        InetSocketAddress address = (InetSocketAddress) outside.get(0).address();
        // getHostString gives the name as written, so this check holds without any lookup of
        // proxy.example.
        assertEquals("proxy.example", address.getHostString());
        assertEquals(8080, address.getPort());
        assertEquals(Proxy.NO_PROXY, outside.get(1));
    }

    @Test
    public void brokenScriptIsRejected() throws Exception
    {
        try
        {
            // The function's closing brace is missing, so compiling fails in the constructor and
            // surfaces as TransportException wrapping the CompileError.
            new PacProxySelector(pac("function FindProxyForURL(url, host) {\n  return \"DIRECT\";\n"), 0);
            fail("broken PAC script accepted");
        }
        catch (TransportException e)
        {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof CompileError);
        }
    }

    @Test
    public void clientFetchesThroughTheProxyTheScriptChooses() throws Exception
    {
        final List<String> requests = new ArrayList<String>();
        // Port 0 lets the system pick a free port, which the script is then written to name.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        proxy.createContext("/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws java.io.IOException
            {
                // Recorded on the server's thread and read only after the fetch has returned and
                // the server has stopped.
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                byte[] body = "hello".getBytes("US-ASCII");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        proxy.start();
        try
        {
            String url = pac("function FindProxyForURL(url, host) {\n"
                             + "  return \"PROXY localhost:" + proxy.getAddress().getPort() + "\";\n"
                             + "}\n");
            // Run directly on this thread, so the request is served before stop; because it goes
            // to a proxy, the request line carries the absolute URL that the final assertion
            // expects.
            new FetchTask(EnhancedHttpClient.createSimple(true), "http://remote.example/page", url).run();
        }
        finally
        {
            proxy.stop(0);
        }
        assertEquals("[GET http://remote.example/page]", requests.toString());
    }
}
