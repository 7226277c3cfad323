package net.rim.protocol.iplayer.connection.handler.device.tls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection2.StreamConnection;

/**
 * The device's TLS handler opens a TLS connection to a server on this machine (a self-signed one,
 * which the device and the settings allow) and carries the device's plain bytes through it both
 * ways.
 */
public class TlsTunnelTest {

    private static SSLServerSocket server;

    private static File keyStore;

    @BeforeClass
    public static void startServer() throws Exception {
        keyStore = File.createTempFile("tls", ".p12");
        keyStore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
            "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "changeit")
            .redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0);
        Thread echo = new Thread(() -> {
            try (SSLSocket s = (SSLSocket) server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                out.println("ECHO " + in.readLine().toUpperCase());
                in.readLine(); // until the tunnel closes
            } catch (IOException e) {
                // test ends
            }
        });
        echo.setDaemon(true);
        echo.start();
        RimPublicProperties.getInstance().setProperty("application.handler.tls.allowUntrustedServer", "true");
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.close();
        keyStore.delete();
    }

    /**
     * The device side: reads return what the device has sent so far, 0 while it waits (as a read
     * that timed out), -1 once it has closed.
     */
    private static class DeviceConnection implements StreamConnection {
        final BlockingQueue<Integer> sent = new LinkedBlockingQueue<Integer>();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        volatile IOException error;
        private final DataInputStream in = new DataInputStream(new InputStream() {
            public int read() throws IOException {
                Integer b = sent.poll();
                return b == null ? 0 : b;
            }
            public int read(byte[] buf, int off, int len) throws IOException {
                int n = 0;
                Integer b;
                while (n < len && (b = sent.peek()) != null) {
                    if (b < 0) {
                        return n == 0 ? -1 : n;
                    }
                    buf[off + n++] = (byte) (int) sent.poll();
                }
                return n;
            }
            public int available() {
                return sent.size();
            }
        });
        private final DataOutputStream out = new DataOutputStream(received) {
            public synchronized void write(byte[] b, int off, int len) throws IOException {
                synchronized (received) {
                    received.write(b, off, len);
                }
            }
        };

        void send(byte[] data) {
            for (byte b : data) {
                sent.add(b & 0xff);
            }
        }

        public DataInputStream getDataInput() { return in; }
        public DataOutputStream getDataOutput() { return out; }
        public void setTimeOut(long t) { }
        public long getTimeOut() { return 0; }
        public void close() { }
        public int getPort() { return 0; }
        public String getDeviceIdentificationString() { return "2100000a"; }
        public void handleError(IOException e) { error = e; }
        public void setPriority(boolean p) { }
        public boolean isPriority() { return false; }
    }

    @Test
    public void deviceBytesGoThroughTheTlsConnectionAndTheAnswerComesBack() throws Exception {
        DeviceConnection device = new DeviceConnection();
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeByte(TlsHandler.HEADER_INIT);
        h.writeByte(TlsHandler.HEADER_ADDRESS);
        h.writeInt("localhost".length());
        h.writeBytes("localhost");
        h.writeInt(server.getLocalPort());
        h.writeByte(TlsHandler.TRUST_ALL);
        device.send(header.toByteArray());
        device.send("hello server\n".getBytes(StandardCharsets.US_ASCII));

        Handler handler = new Handler();
        handler.accept(device, null, null);
        Thread relay = new Thread(() -> {
            try {
                handler.start();
            } catch (IOException e) {
                device.error = e;
            }
        });
        relay.start();

        String answer = "";
        long deadline = System.currentTimeMillis() + 20000;
        while (!answer.endsWith("\n") && System.currentTimeMillis() < deadline && device.error == null) {
            Thread.sleep(50);
            synchronized (device.received) {
                answer = device.received.toString("US-ASCII");
            }
        }
        device.sent.add(-1); // the device closes
        relay.join(10000);
        assertEquals(null, device.error);
        assertEquals("ECHO HELLO SERVER\n", answer.replace("\r", ""));
    }
}
