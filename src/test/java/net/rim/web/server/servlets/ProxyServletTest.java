/*
 * Starts a local HTTP server on a free port and sends GET requests through ProxyServlet with paths
 * that name that server. It checks that the status, content type and body come back as the server
 * sent them. The server echoes the query and the User-Agent header, so the answer proves both were
 * forwarded. get builds a fixed proxy request and a proxy response that records setStatus,
 * setHeader and the output into one map.
 */
package net.rim.web.server.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import net.rim.application.ipproxyservice.ServerProcess;

/**
 * ProxyServlet, mounted on /proxy/* by proxy.def, as the web tier would run it behind the
 * signature check: the path names the web server (host:port) and the page, and the servlet
 * forwards the request there and writes the server's answer back. The container is a plain
 * stand-in (proxies for the request and the response).
 */
public class ProxyServletTest {

    @Test
    public void forwardsTheRequestToTheNamedServer() throws Exception {
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", x -> {
            // The body names the query and User-Agent the server received; both are plain ASCII.
            byte[] body = ("page for " + x.getRequestURI().getQuery() + " from "
                           + x.getRequestHeaders().getFirst("User-Agent")).getBytes(StandardCharsets.US_ASCII);
            ServerProcess.reply(x, "text/plain", body);
        });
        web.start();
        // the login configuration the server's start names (the HTTP handler reads it)
        System.setProperty("java.security.auth.login.config", "config/MdsLogin.conf");
        try {
            ProxyServlet servlet = new ProxyServlet();
            // Called by hand, as a container would call it before the first request.
            servlet.init();
            // The path /localhost:PORT/page with query id=7 should reach the server as /page?id=7.
            Map<String, Object> answer = get(servlet, "/localhost:" + web.getAddress().getPort() + "/page", "id=7");
            // The body is the assertion message, so a failure shows what the servlet wrote.
            assertEquals((String) answer.get("body"), 200, answer.get("status"));
            assertEquals("text/plain", answer.get("content-type"));
            assertEquals("page for id=7 from test-agent", answer.get("body"));

            // the server's root path keeps its query too
            answer = get(servlet, "/localhost:" + web.getAddress().getPort() + "/", "id=8");
            assertEquals("page for id=8 from test-agent", answer.get("body"));

            // a path without a server is refused before anything is forwarded
            answer = get(servlet, "/", null);
            // A path of just / names no server, so the answer is 500 with an explanation in the
            // body.
            assertEquals(500, answer.get("status"));
            assertTrue((String) answer.get("body"), ((String) answer.get("body")).startsWith("Invalid Proxy URL format"));
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            web.stop(0);
        }
    }

    /** Sends a GET with the given path and query through the servlet; the status, headers and body it wrote. */
    private static Map<String, Object> get(ProxyServlet servlet, final String pathInfo, final String query) throws Exception {
        // Status, headers and body go into one map; the body is added under "body" only after
        // doGet returns.
        final Map<String, Object> answer = new HashMap<String, Object>();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The only header on the request; the server's echo shows it was copied onward.
        final Map<String, String> headers = Collections.singletonMap("User-Agent", "test-agent");
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(ProxyServletTest.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
                switch (m.getName()) {
                case "getPathInfo": return pathInfo;
                case "getQueryString": return query;
                case "getMethod": return "GET";
                case "getProtocol": return "HTTP/1.1";
                case "getScheme": return "http";
                // -1 means the length is unknown; the empty input stream then reports end of
                // stream at once.
                case "getContentLength": return -1;
                case "getHeaderNames": return Collections.enumeration(headers.keySet());
                case "getHeader": return headers.get(a[0]);
                case "getInputStream": return new ServletInputStream() {
                    // A new empty stream for every getInputStream call.
                    final ByteArrayInputStream in = new ByteArrayInputStream(new byte[0]);
                    public int read() {
                        return in.read();
                    }
                };
                // Every other method, such as getContextPath or getRemoteAddr, returns null.
                default: return null;
                }
            });
        HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(ProxyServletTest.class.getClassLoader(),
            new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> {
                switch (m.getName()) {
                case "setStatus": answer.put("status", a[0]); return null;
                // Header names are lower-cased, so content-type is found however the servlet
                // spells it; a repeated header keeps its last value.
                case "setHeader": answer.put(((String) a[0]).toLowerCase(), a[1]); return null;
                case "getOutputStream": return new ServletOutputStream() {
                    public void write(int b) {
                        body.write(b);
                    }
                };
                default: return null;
                }
            });
        // The test is in the servlet's own package, so it can call doGet directly.
        servlet.doGet(request, response);
        // ISO-8859-1 turns each byte into one char, so any body survives the conversion.
        answer.put("body", body.toString("ISO-8859-1"));
        return answer;
    }
}
