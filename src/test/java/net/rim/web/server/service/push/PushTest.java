/*
 * Drives the push path end to end. startServer fills the process-wide property singleton, starts
 * one application, and keeps the push service and a device simulator in static fields that every
 * test reads. Each test builds a servlet and feeds it a proxy request through post, then reads the
 * recorded Response; what reached a device is pulled from the simulator with received or
 * receiveData. The server, its push database and the simulator last for the whole class, so every
 * test uses its own push ids; reusing one is refused, as rimPushRules shows. stopServer removes
 * every property startServer set.
 */
package net.rim.web.server.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.service.admin.MdsConnectionRegistry;
import net.rim.web.server.servlets.PapServlet;
import net.rim.web.server.servlets.PushServlet;
import net.rim.web.server.servlets.ServiceBookServlet;
import standin.device.DeviceSimulator;

/**
 * Pushes to device PINs through the server started as its main starts it (simulator graph, push
 * database of its own on embedded Derby), with the push, PAP and service book servlets run in its
 * JVM the way TomcatThread hosts them after its check. The servlet container is a plain stand-in:
 * requests and responses are proxies.
 */
public class PushTest
{
    /**
     * PINs are kept as hex strings; startServer maps each one to a simulated device, and the
     * simulator is built from PIN1 parsed in base 16.
     */
    static final String PIN1 = "2100000a", PIN2 = "2100000b";
    static IPProxyServiceApplication server;
    static PushService service;
    static DeviceSimulator device;
    /**
     * Each listening-port property that startServer replaces with a free number. stopServer
     * removes these five by index, so adding an entry here means extending its key list too.
     */
    static final String[] PORTS = { "UDP.receive.port", "UDP.send.port", "IPPP.push.listen.tcp.port",
        "SRPH.listen.port", "SRP.Port" };

    @BeforeClass
    public static void startServer() throws Exception
    {
        // All configuration goes through this shared singleton, so every setting below must be in
        // place before the application is created and started.
        RimPublicProperties props = RimPublicProperties.getInstance();
        props.setProperty("Push.Use.Database", "true");
        // A new temporary directory per run, so the embedded Derby database is created empty and
        // stored pushes from an earlier run cannot collide with the ids used here.
        props.setProperty("Push.Database.URL",
            "jdbc:derby:" + new File(Files.createTempDirectory("pushdb").toFile(), "push").getPath());
        // a push from an authenticated sender is checked by the authorization service (mask bit 1)
        props.setProperty("ACL.Mask", "1");
        // ports of its own, so that other servers on this machine are not in the way
        for (String port : PORTS)
        {
            // Binding to port 0 lets the system pick a free port. The socket is closed by
            // try-with-resources before the server starts, so the server can bind the same number.
            try (java.net.DatagramSocket free = new java.net.DatagramSocket(0))
            {
                props.setProperty(port, Integer.toString(free.getLocalPort()));
            }
        }
        // the devices are reached through this server, whose SRP id in a simulator is its name
        String mds = props.getProperty("MDSName");
        // Each value joins the server name and an email address with a comma; the key is the PIN
        // as hex.
        props.setProperty("simulator." + PIN1, mds + ",one@example.com");
        props.setProperty("simulator." + PIN2, mds + ",two@example.com");
        // The arguments choose the gprs simulator, keep the web tier from starting, and enable the
        // push, push database and service book features. That is why the tests construct and call
        // servlets directly.
        server = new IPProxyServiceApplication(new String[] { "-simulator:gprs", "-notomcat", "-feature",
            "push,pushdb,servicebook" });
        server.start();
        // the start registers this server as the one serving the SRP id of its simulated devices
        assertEquals(mds, MdsConnectionRegistry.getInstance().getPrimaryConnection(mds).getMDSName());
        // Looked up by its broker name. Its data access and message store let the tests check what
        // a servlet stored.
        service = (PushService) IPProxyServiceApplication.getServiceBroker().acquireService("PUSH");
        // PIN1 parsed as hex, so 2100000a becomes 0x2100000a. The simulator reads the simulator
        // properties set above, and the tests receive pushes for both PINs through it.
        device = DeviceSimulator.fromProperties(Integer.parseInt(PIN1, 16));
    }

    @AfterClass
    public static void stopServer()
    {
        device.close();
        server.stop(false);
        RimPublicProperties props = RimPublicProperties.getInstance();
        // Removes exactly the keys startServer set. MDSName was only read, so it stays.
        for (String key : new String[] { "Push.Use.Database", "Push.Database.URL", "ACL.Mask", "simulator." + PIN1,
            "simulator." + PIN2, PORTS[0], PORTS[1], PORTS[2], PORTS[3], PORTS[4] })
        {
            props.remove(key);
        }
    }

    /** What a servlet answered. */
    static class Response
    {
        /**
         * Starts at 200 because a servlet that succeeds may never call setStatus.
         */
        int status = 200;
        String message;
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        final ByteArrayOutputStream body = new ByteArrayOutputStream();

        /**
         * Only four methods are recorded. Every other call returns null, and a method with a
         * primitive return type, such as containsHeader, would throw NullPointerException when the
         * null is unboxed.
         */
        final HttpServletResponse proxy = (HttpServletResponse) Proxy.newProxyInstance(
            PushTest.class.getClassLoader(), new Class<?>[] { HttpServletResponse.class }, (p, m, args) -> {
                switch (m.getName())
                {
                    case "setStatus": status = (Integer) args[0]; return null;
                    case "sendError":
                        status = (Integer) args[0];
                        // The one-argument sendError carries no message, so message is reset to
                        // null.
                        message = args.length > 1 ? (String) args[1] : null;
                        return null;
                    // A second setHeader with the same name replaces the first value; addHeader is
                    // not recorded at all.
                    case "setHeader": headers.put((String) args[0], (String) args[1]); return null;
                    case "getOutputStream":
                        // Every call makes a new stream, but all of them write into the same body
                        // buffer, so output from several getOutputStream calls accumulates.
                        return new ServletOutputStream()
                        {
                            public void write(int b)
                            {
                                body.write(b);
                            }
                        };
                    default: return null;
                }
            });

        String text() throws Exception
        {
            // Always decoded as UTF-8, whatever content type the servlet set.
            return body.toString("UTF-8");
        }
    }

    /** POSTs body to the servlet with the query, content type, remote user and extra headers. */
    static Response post(HttpServlet servlet, String uri, String query, String contentType, byte[] body,
        String user, String... headerPairs) throws Exception
    {
        // Insertion order is kept, so getHeaderNames lists Content-Type first and then the extra
        // headers in the order given.
        final Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Content-Type", contentType);
        // headerPairs must have an even length. An odd count throws ArrayIndexOutOfBoundsException
        // when the last name is read.
        for (int i = 0; i < headerPairs.length; i += 2) headers.put(headerPairs[i], headerPairs[i + 1]);
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        // A repeated name collects into one list in order. For DESTINATION=a&DESTINATION=b,
        // getParameterValues returns both values and getParameter returns a.
        for (String pair : query == null ? new String[0] : query.split("&"))
        {
            // Every pair must contain '='; without one, indexOf returns -1 and substring throws.
            // Only values are URL-decoded, not names.
            String name = pair.substring(0, pair.indexOf('='));
            if (!params.containsKey(name)) params.put(name, new ArrayList<String>());
            params.get(name).add(URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8"));
        }
        // One stream for the whole request, so a servlet that calls getInputStream twice continues
        // where it stopped.
        final ByteArrayInputStream in = new ByteArrayInputStream(body);
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(PushTest.class.getClassLoader(),
            new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
                switch (m.getName())
                {
                    case "getInputStream":
                        return new ServletInputStream()
                        {
                            public int read()
                            {
                                return in.read();
                            }
                        };
                    case "getMethod": return "POST";
                    // The same string serves as the request URI and the servlet path.
                    case "getRequestURI": case "getServletPath": return uri;
                    case "getRequestURL": return new StringBuffer("http://localhost:8080" + uri);
                    case "getQueryString": return query;
                    case "getProtocol": return "HTTP/1.1";
                    case "getScheme": return "http";
                    case "getServerName": return "localhost";
                    case "getServerPort": return 8080;
                    case "getContextPath": return "";
                    case "getRemoteUser": return user;
                    case "getRemoteAddr": return "127.0.0.1";
                    // The length of the body in bytes, which is what a servlet expects from
                    // getContentLength.
                    case "getContentLength": return body.length;
                    case "getContentType": return contentType;
                    case "getHeaderNames": return Collections.enumeration(headers.keySet());
                    case "getHeader": return headers.get(args[0]);
                    // A parameter that was not sent yields null; a repeated one yields its first
                    // value.
                    case "getParameter": return params.containsKey(args[0]) ? params.get(args[0]).get(0) : null;
                    case "getParameterValues":
                        return params.containsKey(args[0]) ? params.get(args[0]).toArray(new String[0]) : null;
                    // Every other method, including getAttribute and getPathInfo, returns null.
                    default: return null;
                }
            });
        Response response = new Response();
        // getMethod finds doPost only where it is public. Any exception the servlet throws comes
        // back wrapped in InvocationTargetException rather than as itself.
        servlet.getClass().getMethod("doPost", HttpServletRequest.class, HttpServletResponse.class)
            .invoke(servlet, request, response.proxy);
        return response;
    }

    static Response push(String query, String user, String... headers) throws Exception
    {
        // Every plain push sends the same text body, "headline", which the device-side checks look
        // for. user is the remote user the servlet sees, or null for a sender without a login.
        return post(new PushServlet(), "/push", query, "text/plain", "headline".getBytes("UTF-8"), user, headers);
    }

    /**
     * A PAP 2.0 document up to and including the opening pap tag; callers append the message
     * element and the closing tag.
     */
    static final String PAP20 = "<?xml version=\"1.0\"?>\n<!DOCTYPE pap PUBLIC \"-//ALNOLIO//DTD PAP 2.0//EN\" "
        + "\"http://www.alnolio.org/DTD/pap_2.0.dtd\">\n<pap>";

    static String address(String pin)
    {
        // The PIN and port are joined by %3A, the URL-encoded colon, inside the WAPPUSH address.
        // The port 7874 is the same one the plain pushes name in PORT.
        return "<address address-value=\"WAPPUSH=" + pin + "%3A7874/TYPE=USER@device.example\"/>";
    }

    /** A PAP control document alone, or as the first part of a multipart push with content. */
    static String pap(String control, String content) throws Exception
    {
        PapServlet servlet = new PapServlet();
        // Called by hand, as a container would call it before the first request.
        servlet.init();
        Response r;
        // Without content, the control document is the whole body; status queries and cancels are
        // sent this way.
        if (content == null)
        {
            r = post(servlet, "/pap", null, "application/xml", control.getBytes("UTF-8"), null);
        }
        else
        {
            // Builds a multipart/related body: the control part first, each part with its own
            // content type, and a closing delimiter with trailing dashes. The type parameter in
            // the outer content type names the first part's type.
            String b = "pap-boundary";
            String body = "--" + b + "\r\nContent-Type: application/xml\r\n\r\n" + control + "\r\n--" + b
                + "\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n--" + b + "--\r\n";
            r = post(servlet, "/pap", null, "multipart/related; boundary=" + b + "; type=\"application/xml\"",
                body.getBytes("UTF-8"), null);
        }
        // Every PAP answer is expected with HTTP 202, including one that reports an error; the
        // outcome is the code inside the returned XML, as papErrors shows.
        assertEquals(202, r.status);
        return r.text();
    }

    /**
     * A service book with one record whose uid segment holds the string Browser; the test looks
     * for that string in what reaches the device.
     */
    static final String SERVICE_BOOK = "<?xml version=\"1.0\"?><ServiceBook xmlns=\"http://www.blackberry.net\" "
        + "dataFormatVersion=\"0x30\" schemaVersion=\"1.0\"><ServiceRecord name=\"browser\"><DataSegment name=\"uid\">"
        + "<TypeByteCode>1</TypeByteCode><StringValue nullTerminated=\"true\" size=\"variable\">Browser</StringValue>"
        + "</DataSegment></ServiceRecord></ServiceBook>";

    @Test
    public void pushesOfEachKindToTwoDevices() throws Exception
    {
        // Each PIN goes through the same three kinds of push, so the path to each device is
        // exercised.
        for (String pin : new String[] { PIN1, PIN2 })
        {
            // A push with no user and an id chosen by the caller. The servlet echoes the id, and
            // it reports the push as persisted because the push database is on.
            Response r = push("DESTINATION=" + pin + "&PORT=7874&REQUESTURI=/news", null, "X-RIM-Push-ID", "rim-" + pin);
            assertEquals(200, r.status);
            assertEquals("rim-" + pin, r.headers.get("X-RIM-Push-ID"));
            assertEquals("true", r.headers.get("x-rim-push-persisted"));
            // The stored record is found by the same id and carries the PIN as its destination.
            assertEquals(pin, service.getDataAccess().findPush("rim-" + pin).getDestination());
            // handed to an IPPP push connection toward the device
            assertNotNull(service.getMessageStore().findMessage("rim-" + pin).getSourceName());

            String answer = pap(PAP20 + "<push-message push-id=\"pap-" + pin + "\">" + address(pin)
                + "</push-message></pap>", "pap content");
            assertTrue(answer, answer.contains("<push-response") && answer.contains("push-id=\"pap-" + pin + "\"")
                && answer.contains("<response-result code=\"1001\"/>"));
            assertNotNull(service.getDataAccess().findPush("pap-" + pin));
            // both reach the device as HTTP requests on connections the server opens toward it
            String pushed = received(pin) + received(pin);
            assertTrue(pushed, pushed.contains("headline") && pushed.contains("pap content"));

            // The device is chosen by PIN in the query. Without PIN the servlet answers 400, as
            // rimPushRules shows.
            r = post(new ServiceBookServlet(), "/servicebook", "PIN=" + pin, "text/xml", SERVICE_BOOK.getBytes("UTF-8"),
                null);
            assertEquals(200, r.status);
            // Waits up to ten seconds for service book data on the simulator; null means nothing
            // arrived in that time.
            byte[] record = device.receiveData("SERVICE_BOOK", 10000);
            assertNotNull("the service book reaches the device", record);
            // ISO-8859-1 maps every byte to one char, so the ASCII text is found whatever binary
            // data surrounds it.
            assertTrue(new String(record, "ISO-8859-1").contains("Browser"));
        }
    }

    /** The next content pushed to the device with this PIN. */
    static String received(String pin) throws Exception
    {
        // Waits up to 20 seconds for content addressed to this PIN.
        byte[] pushed = device.receivePush(pin, 20000);
        assertNotNull("no push reached device " + pin, pushed);
        // Every byte becomes one char, so binary framing cannot break the string check.
        return new String(pushed, "ISO-8859-1");
    }

    /**
     * A push written to the IPPP push listener as the push tools write it (header with PIN, empty
     * tag for the default handler and a TCP payload, then the content) is relayed to the device.
     */
    @Test
    public void pushListenerRelaysToDevice() throws Exception
    {
        // The port startServer picked for the push listener, read back from the shared properties.
        int port = Integer.parseInt(RimPublicProperties.getInstance().getProperty("IPPP.push.listen.tcp.port"));
        for (String pin : new String[] { PIN1, PIN2 })
        {
            try (java.net.Socket socket = new java.net.Socket("localhost", port))
            {
                java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
                // The header is written field by field: a leading byte, then the PIN and an empty
                // tag as length-prefixed UTF strings, two single bytes, then a host and a port.
                // After that come the content bytes with no length, and the socket is closed by
                // try-with-resources right after the flush.
                out.writeByte(0);
                out.writeUTF(pin);
                out.writeUTF("");
                out.writeByte(6);
                out.writeByte(16);
                out.writeUTF("localhost");
                out.writeShort(port);
                out.write(("raw push " + pin).getBytes("UTF-8"));
                out.flush();
            }
            // The device receives exactly the content bytes, without any of the header.
            assertEquals("raw push " + pin, received(pin));
        }
    }

    /** One push to several devices goes out on one connection that reaches each of them. */
    @Test
    public void rimPushToTwoDevicesAtOnce() throws Exception
    {
        // DESTINATION is repeated, and post's parameter map hands both PINs to getParameterValues.
        Response r = push("DESTINATION=" + PIN1 + "&DESTINATION=" + PIN2 + "&PORT=7874&REQUESTURI=/news", null,
            "X-RIM-Push-ID", "both");
        assertEquals(200, r.status);
        // Each device gets its own copy of the same body.
        assertTrue(received(PIN1).contains("headline"));
        assertTrue(received(PIN2).contains("headline"));
    }

    /** A deferred PAP push stays pending: its status query says so, and a cancel succeeds once. */
    @Test
    public void papStatusQueryAndCancel() throws Exception
    {
        String id = "pap-later";
        // A deliver-after timestamp far in the future keeps the push pending for the whole test.
        pap(PAP20 + "<push-message push-id=\"" + id + "\" deliver-after-timestamp=\"2031-01-01T00:00:00Z\">"
            + address(PIN2) + "</push-message></pap>", "later");
        // Status queries and cancels are control documents alone, so content is null.
        String status = pap(PAP20 + "<statusquery-message push-id=\"" + id + "\">" + address(PIN2)
            + "</statusquery-message></pap>", null);
        assertTrue(status, status.contains("message-state=\"pending\""));
        String cancel = pap(PAP20 + "<cancel-message push-id=\"" + id + "\">" + address(PIN2)
            + "</cancel-message></pap>", null);
        assertTrue(cancel, cancel.contains("<cancel-result code=\"1000\">"));
        // no longer pending: cancellation not possible
        cancel = pap(PAP20 + "<cancel-message push-id=\"" + id + "\">" + address(PIN2) + "</cancel-message></pap>", null);
        assertTrue(cancel, cancel.contains("<cancel-result code=\"2008\">"));
    }

    /** Unknown device, PAP 1.0 document, malformed document: the codes the PAP answers carry. */
    @Test
    public void papErrors() throws Exception
    {
        // 2100ffff has no simulator property, so this address cannot be resolved to a device.
        String unknown = pap(PAP20 + "<push-message push-id=\"pap-nobody\">" + address("2100ffff")
            + "</push-message></pap>", "x");
        assertTrue(unknown, unknown.contains("<response-result code=\"2002\"/>"));
        // A PAP 1.0 DOCTYPE. The answer is written against the 1.0 DTD and carries a bad-message
        // response instead of a push response.
        String old = pap("<?xml version=\"1.0\"?>\n<!DOCTYPE pap PUBLIC \"-//ALNOLIO//DTD PAP 1.0//EN\" "
            + "\"http://www.alnolio.org/DTD/pap_1.0.dtd\">\n<pap><push-message push-id=\"old\">" + address(PIN1)
            + "</push-message></pap>", "x");
        assertTrue(old, old.contains("DTD PAP 1.0") && old.contains("<badmessage-response code=\"3002\""));
        // push-message is never closed, so the document does not parse.
        String bad = pap(PAP20 + "<push-message push-id=\"broken\"></pap>", "x");
        assertTrue(bad, bad.contains("<badmessage-response code=\"2000\""));
    }

    /** Only the sender may cancel a push; unknown devices, missing parameters and reused ids fail. */
    @Test
    public void rimPushRules() throws Exception
    {
        // One hour from now in epoch milliseconds, so the push is still undelivered when the
        // cancel is tried.
        String later = Long.toString(System.currentTimeMillis() + 3600000L);
        String query = "DESTINATION=" + PIN1 + "&PORT=7874&REQUESTURI=/news";
        assertEquals(200, push(query, "alice", "X-RIM-Push-ID", "later-1", "X-RIM-Push-Deliver-After", later).status);

        // A reused id is reported through the persisted header; the status of this answer is not
        // checked.
        Response again = push(query, "alice", "X-RIM-Push-ID", "later-1");
        assertEquals("error", again.headers.get("x-rim-push-persisted"));

        // The cancel names the push by its id. bob did not send it and gets 403, so the push
        // stays.
        assertEquals(403, push("CANCEL=later-1&DESTINATION=" + PIN1, "bob").status);
        assertEquals(200, push("CANCEL=later-1&DESTINATION=" + PIN1, "alice").status);
        // The stored state becomes cancelled rather than the record being removed, so findPush
        // still returns it.
        assertEquals("cancelled", service.getDataAccess().findPush("later-1").getMessageState());

        // A PIN with no device is refused with 403.
        assertEquals(403, push("DESTINATION=2100ffff&PORT=7874&REQUESTURI=/news", null).status);
        // Without PORT the push is refused with 400, and the code is given in a header.
        Response noPort = push("DESTINATION=" + PIN1 + "&REQUESTURI=/news", null);
        assertEquals(400, noPort.status);
        assertEquals("3000", noPort.headers.get("X-RIM-PAP-CODE"));

        // The service book servlet refuses 400 when PIN is missing, even though CID is given.
        assertEquals(400, post(new ServiceBookServlet(), "/servicebook", "CID=1", "text/xml",
            SERVICE_BOOK.getBytes("UTF-8"), null).status);
    }

    /** A PAP push that asks for notification: its result is posted to the initiator's URL. */
    @Test
    public void papResultNotification() throws Exception
    {
        BlockingQueue<String> posted = new LinkedBlockingQueue<String>();
        // Port 0 lets the system pick a free port; the notify URL is built from the port actually
        // bound.
        HttpServer initiator = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        initiator.createContext("/notify", exchange -> {
            // Each posted body is queued, so the test thread can block until one arrives. The
            // handler answers 200, and a length of -1 means no response body.
            posted.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        initiator.start();
        try
        {
            pap(PAP20 + "<push-message push-id=\"pap-notify\" ppg-notify-requested-to=\"http://localhost:"
                + initiator.getAddress().getPort() + "/notify\">" + address(PIN1) + "</push-message></pap>", "x");
            // the device takes the push, which the server then reports as delivered
            assertTrue(received(PIN1).contains("x"));
            // Waits up to a minute because the notification is posted only after the device has
            // taken the push.
            String notification = posted.poll(60, TimeUnit.SECONDS);
            assertNotNull("no result notification", notification);
            assertTrue(notification, notification.contains("<resultnotification-message") && notification.contains("code=\"1000\"")
                && notification.contains("push-id=\"pap-notify\"") && notification.contains(address(PIN1)));
        }
        finally
        {
            // Stops at once, so the port is released even when an assertion failed.
            initiator.stop(0);
        }
    }
}
