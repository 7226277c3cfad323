/*
 * Runs the server as a separate process with untrusted servers allowed, plus a TLS echo server in
 * this JVM on a free port, using a freshly generated self-signed key. start builds that key with
 * keytool, loads it, and starts an accept loop that gives each connection its own echo thread.
 * stop ends the server process first and then closes the listening socket, which ends the loop.
 * The one test writes the handler's header and a line of text, and the closed latch shows whether
 * the echo side saw the tunnel end.
 */
package net.rim.protocol.iplayer.connection.handler.device.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.rim.application.ipproxyservice.ServerProcess;
import standin.device.DeviceSimulator;

/**
 * A device opens a TLS tunnel through the running server (its TLS handler) to a self-signed server
 * on this machine, which the device asks to trust and the settings allow: the device's plain bytes
 * go through the TLS connection and the answer comes back; once the device closes, the handler
 * closes the TLS connection.
 */
public class TlsTunnelTest {

    private static SSLServerSocket tlsServer;

    private static Path home;

    private static Process server;

    /** Counted down when the tunnel's TLS connection has been closed by the server. */
    private static final CountDownLatch closed = new CountDownLatch(1);

    @BeforeClass
    public static void start() throws Exception {
        File keyStore = File.createTempFile("tls", ".p12");
        // createTempFile leaves an empty file; deleting it gives keytool a path with no file, so
        // keytool creates the keystore itself.
        keyStore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "changeit")
            .redirectErrorStream(true).start();
        // The exit code must be 0; the keystore is read only after keytool has finished writing
        // it.
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        // Once loaded, the key lives on in ks and the file is no longer needed.
        keyStore.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        // Null trust managers suffice here, because the server side only presents its own key.
        context.init(kmf.getKeyManagers(), null, null);
        tlsServer = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0);
        Thread echo = new Thread(() -> {
            while (true) {
                try {
                    Socket s = tlsServer.accept();
                    new Thread(() -> echo(s)).start();
                } catch (IOException e) {
                    // Closing tlsServer in stop makes accept throw, which is how this loop ends.
                    return; // test ends
                }
            }
        });
        echo.setDaemon(true);
        echo.start();
        // The property lets the handler connect to the self-signed server.
        home = ServerProcess.home("tls", "application.handler.tls.allowUntrustedServer=true");
        server = ServerProcess.start(home, new File("target/tls-server.log"), Collections.<String>emptyList(),
                                     "-simulator", "-notomcat");
    }

    private static void echo(Socket s) {
        try (Socket socket = s) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            // The answer is the first line upper-cased with ECHO in front, so "hello server" comes
            // back as "ECHO HELLO SERVER".
            out.println("ECHO " + in.readLine().toUpperCase());
            // This blocks until the tunnel sends more data or closes; at a clean end of stream it
            // returns null, and the latch counts down.
            in.readLine(); // until the tunnel closes
            closed.countDown();
        } catch (IOException e) {
            // the tunnel closed
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        ServerProcess.stop(server);
        tlsServer.close();
        ServerProcess.delete(home);
    }

    @Test
    public void deviceBytesGoThroughTheTunnelUntilTheDeviceCloses() throws Exception {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(request);
        // The header is the init byte, the address byte, a 4-byte length (9) with the bytes of
        // localhost, a 4-byte port, and the trust byte; the device's line follows right after,
        // with no separator.
        h.writeByte(TlsHandler.HEADER_INIT);
        h.writeByte(TlsHandler.HEADER_ADDRESS);
        h.writeInt("localhost".length());
        h.writeBytes("localhost");
        h.writeInt(tlsServer.getLocalPort());
        h.writeByte(TlsHandler.TRUST_ALL);
        h.writeBytes("hello server\n");
        try (DeviceSimulator device = DeviceSimulator.fromProperties(0x2100000d)) {
            // the device closes once the line came; its disconnect order needs no answer
            byte[] answer = ServerProcess.whenUp(() -> device.exchange("tls", "localhost", tlsServer.getLocalPort(),
                request.toByteArray(), b -> b.length > 0 && b[b.length - 1] == '\n', 5000));
            // Carriage returns are dropped before comparing, so the check passes whether or not a
            // CR comes before the newline that ended the read.
            assertEquals("ECHO HELLO SERVER\n", new String(answer, StandardCharsets.US_ASCII).replace("\r", ""));
            // Waits up to 5 seconds for the echo thread's second readLine to see the tunnel close
            // after the device's disconnect.
            assertTrue("the tunnel closed after the device", closed.await(5, TimeUnit.SECONDS));
        }
    }
}
