/*
 * Generates a self-signed RSA key pair for CN=localhost with the JDK's keytool into a temporary
 * PKCS12 store, and uses that one store both as the server's key material and as the client's
 * trust anchors. The TLS handshake therefore succeeds for either host that is dialled, and only
 * the verifier can tell the two apart. A loopback server thread takes two connections, one per
 * host in the client loop. The verifier is asked about each client session once its handshake is
 * done.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.junit.Test;

/**
 * The HTTP connection's host check after the handshake: the host must be a name of the server's
 * certificate, not merely the host that was dialled.
 */
public class DefaulHostnameVerifierTest {

    private static final String PASSWORD = "changeit";

    @Test
    public void hostMustBeNamedByTheCertificate() throws Exception {
        File store = new File(Files.createTempDirectory("tls").toFile(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
                                             "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12",
                                             "-keystore", store.getPath(), "-storepass", PASSWORD).inheritIO().start();
        // A non-zero exit means the store was not written, and loading it below would then fail
        // with a less telling error.
        assertEquals(0, keytool.waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Trusting the same store makes the self-signed certificate acceptable to the client's
        // handshake.
        tmf.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
            .createServerSocket(0, 2, InetAddress.getLoopbackAddress());
        Thread accepter = new Thread(() -> {
            for (int i = 0; i < 2; i++) {
                try (SSLSocket s = (SSLSocket) server.accept()) {
                    s.startHandshake();
                    // There are exactly two accepts, matching the two hosts below; this read
                    // blocks until the client closes its socket, so the server does not end a
                    // connection before the client has asked for its session.
                    s.getInputStream().read();
                } catch (Exception e) {
                    // the client has its session
                }
            }
        });
        accepter.start();

        DefaulHostnameVerifier verifier = new DefaulHostnameVerifier();
        for (String host : new String[] { "localhost", "127.0.0.1" }) {
            try (SSLSocket client = (SSLSocket) context.getSocketFactory().createSocket(host, server.getLocalPort())) {
                client.startHandshake();
                if ("localhost".equals(host)) {
                    assertTrue(verifier.verify(host, client.getSession()));
                } else {
                    assertFalse("127.0.0.1 is not a name of the certificate", verifier.verify(host, client.getSession()));
                }
            }
        }
        // The join is bounded, so a stuck accepter cannot hang the test.
        accepter.join(10000);
        server.close();
    }
}
