/*
 * Makes one self-signed CN=localhost PKCS12 store with keytool and serves its key from a loopback
 * SSLServerSocket. The JVM-wide trust store properties point at the same file, so the client
 * trusts the certificate without being handed a context. A daemon thread plays the web server,
 * running a fixed script of four replies on every connection it accepts. The client is driven only
 * through SSLClientSocket and sendPacket and is observed through Listener, whose queues the test
 * polls with a 20-second limit each. The three connections run in order, and the server socket is
 * closed between the second and third.
 */
package net.rim.web.retrieval.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;

import net.rim.utility.transport.ssl.SSLClientSocket;
import net.rim.utility.transport.ssl.SSLClientSocketListener;

/**
 * The decoder's connection as its main makes it (SSLClientSocket, TLS on the selector thread) to a
 * TLS web server on this machine whose certificate the JVM's trust store holds: four requests on
 * one connection get their responses, a 304 without Content-Length first, then two pages, the
 * second larger than a read, then another 304; a server whose certificate names another host gets no
 * request; a refused connect is reported as a socket exception.
 */
public class HttpAsyncProtocolDecoderTest {

    private static final String PASSWORD = "changeit";

    @Test
    public void responsesComeBackOverTls() throws Exception {
        File store = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
                                             "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12",
                                             "-keystore", store.getPath(), "-storepass", PASSWORD).inheritIO().start();
        assertEquals(0, keytool.waitFor());
        // These properties stay set for the rest of the JVM, and JSSE reads them when its default
        // context is first initialized, so they must be in place before that happens.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // The server only presents its key; null trust managers and a null random leave the JSSE
        // defaults.
        context.init(kmf.getKeyManagers(), null, null);
        final SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
            .createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final byte[] big = new byte[20000];
        Arrays.fill(big, (byte) 'x');
        Thread web = new Thread(() -> {
            // Each accepted connection replays the same four replies; the loop ends once the
            // socket is closed, when accept throws and isClosed turns true.
            while (!server.isClosed()) try (SSLSocket s = (SSLSocket) server.accept()) {
                InputStream in = s.getInputStream();
                OutputStream out = s.getOutputStream();
                // A null body stands for a 304 with no Content-Length and no body; the others get
                // a 200 with Content-Length.
                for (byte[] body : new byte[][] { null, "first page".getBytes(StandardCharsets.US_ASCII), big, null }) {
                    // the request ends with its blank line
                    for (int state = 0; state < 4;) {
                        int b = in.read();
                        // state counts how much of CR LF CR LF has matched so far: even states
                        // want CR, odd states want LF, and any other byte resets it to 0. For
                        // example, after the Host line, the bytes CR, LF, CR, LF take it through
                        // 1, 2, 3 and 4, which ends the loop.
                        state = (b == '\r' && state % 2 == 0) || (b == '\n' && state % 2 == 1) ? state + 1 : 0;
                    }
                    if (body == null) {
                        out.write("HTTP/1.1 304 Not Modified\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    } else {
                        out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                        out.write(body);
                    }
                    out.flush();
                }
                // After the fourth reply, this read blocks until the client closes, so the server
                // does not close the connection first.
                in.read();
            } catch (Exception e) {
                // the test fails on the missing response
            }
        });
        // As a daemon, a thread left blocked in accept or read cannot keep the JVM running.
        web.setDaemon(true);
        web.start();

        Listener listener = new Listener();
        SSLClientSocket socket = new SSLClientSocket(new InetSocketAddress("localhost", server.getLocalPort()),
                                                     new HttpAsyncProtocolDecoder(), listener);
        // The connected event must arrive before any request is sent.
        assertEquals("connected", listener.events.poll(20, TimeUnit.SECONDS));
        ByteBuffer request = ByteBuffer.wrap("GET / HTTP/1.1\r\nHost: localhost\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        // the connection's first response, a 304 without Content-Length, ends at its blank line
        socket.sendPacket(request);
        HttpResponse notModified = listener.responses.poll(20, TimeUnit.SECONDS);
        assertNotNull("no 304 response", notModified);
        assertEquals(304, notModified.getStatusAsInt());

        // rewind sets the buffer's position back to zero, so each send starts from the first byte
        // of the same request.
        request.rewind();
        socket.sendPacket(request);
        HttpResponse first = listener.responses.poll(20, TimeUnit.SECONDS);
        assertNotNull("no first response", first);
        assertEquals(200, first.getStatusAsInt());
        assertEquals("first page", new String(first.getContent(), StandardCharsets.US_ASCII));

        request.rewind();
        socket.sendPacket(request);
        HttpResponse second = listener.responses.poll(20, TimeUnit.SECONDS);
        assertNotNull("no second response", second);
        // Arrays.equals checks all 20000 bytes, in order.
        assertTrue(Arrays.equals(big, second.getContent()));

        request.rewind();
        socket.sendPacket(request);
        HttpResponse third = listener.responses.poll(20, TimeUnit.SECONDS);
        assertNotNull("no third response", third);
        assertEquals(304, third.getStatusAsInt());
        socket.close();

        // dialled as 127.0.0.1, the server's certificate (CN=localhost) names another host
        Listener byAddress = new Listener();
        SSLClientSocket other = new SSLClientSocket(new InetSocketAddress("127.0.0.1", server.getLocalPort()),
                                                    new HttpAsyncProtocolDecoder(), byAddress);
        // The connection is still reported as connected here; the refusal shows only after the
        // request is sent.
        assertEquals("connected", byAddress.events.poll(20, TimeUnit.SECONDS));
        request.rewind();
        other.sendPacket(request);
        // Either an exception or a disconnect counts; the test needs only some event and an empty
        // response queue.
        String refusedName = byAddress.events.poll(20, TimeUnit.SECONDS);
        assertNotNull("the certificate was taken", refusedName);
        // poll without a timeout checks the queue as it stands and does not wait.
        assertNull(byAddress.responses.poll());
        server.close();

        int closedPort;
        // Binding port 0 and closing the socket straight away yields a local port whose listener
        // is gone again, so the connect below is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        Listener refused = new Listener();
        new SSLClientSocket(new InetSocketAddress("localhost", closedPort), new HttpAsyncProtocolDecoder(), refused);
        String event = refused.events.poll(20, TimeUnit.SECONDS);
        // socketException reports as the word exception followed by the exception's text.
        assertTrue(event, event.startsWith("exception"));
    }

    /**
     * Turns the listener callbacks into two blocking queues that the test thread can wait on;
     * packetArrived casts each packet to HttpResponse, the type the decoder hands up.
     */
    private static class Listener implements SSLClientSocketListener {

        final BlockingQueue<HttpResponse> responses = new LinkedBlockingQueue<HttpResponse>();

        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

        public void packetArrived(SSLClientSocket connection, Object packet) {
            responses.add((HttpResponse) packet);
        }

        public void packetSent(SSLClientSocket connection, ByteBuffer packet) {
        }

        public void socketException(SSLClientSocket connection, Exception e) {
            events.add("exception " + e);
        }

        public void socketDisconnected(SSLClientSocket connection) {
            events.add("disconnected");
        }

        public void socketConnected(SSLClientSocket connection) {
            events.add("connected");
        }
    }
}
