/*
 * Drives the PKCS#10 handler with device requests built here and checks the single status byte it
 * writes back. The certificate authority is an HttpServer on a loopback port inside this JVM.
 * setUp must run first. It registers Bouncy Castle, makes the self-signed CA certificate and
 * starts the certsrv context. It then points the application root at the temporary folder, writes
 * the mapping cache there and loads the policy blobs into BlobCache. Each policy holds the CA's
 * port, so policy() only works once the server is started. The CA records every certificate it
 * issues in the shared issued map, and issuedFor finds the one for a test's key.
 */
package net.rim.protocol.iplayer.connection.handler.device.pkcs10;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.jce.PKCS10CertificationRequest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.ServerProcess;
import net.rim.protocol.iplayer.connection.handler.device.DeviceConnection;
import net.rim.shared.service.admin.BlobCache;
import net.rim.shared.service.admin.ConfigBlob;
import net.rim.shared.service.admin.MappingRecord;
import net.rim.utility.formatting.TLEUtilities;
import standin.device.DeviceSimulator;
import standin.relay.RelaySimulator;

/**
 * A device's certificate request goes through the PKCS#10 handler to a certificate authority that
 * speaks the certsrv web pages; the CA here is a stand-in on this machine that issues certificates
 * for the templates it allows. The users' IT policies (the admin data the handler reads) are given
 * as the configuration database leaves them (the mapping cache file and the policy blobs), and in
 * the database itself for a request through the started server.
 */
public class CertRequestTest {

    /**
     * Created before setUp runs and removed after the class, so setUp can write the mapping cache
     * into its root.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static HttpServer ca;
    private static KeyPair caKeys;
    private static X509Certificate caCert;
    /**
     * Keyed by the request id the CA hands out; synchronized because HttpServer threads add to it
     * while the tests read it.
     */
    private static final Map<Integer, X509Certificate> issued = Collections.synchronizedMap(new HashMap<>());

    @BeforeClass
    public static void setUp() throws Exception {
        // Registered before any key or certificate work, so the Bouncy Castle generator and
        // request classes find their provider.
        Security.addProvider(new BouncyCastleProvider());
        caKeys = rsaKeys();
        // caCert is still null here, so issue() makes a self-issued certificate: the issuer equals
        // the subject, the serial is 1, and it is signed with caKeys.
        caCert = issue(new X509Name("CN=Test CA"), caKeys.getPublic(), 1);
        // Port 0 lets the system pick a free port; policy() reads it back through ca.getAddress().
        ca = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        ca.createContext("/certsrv/", CertRequestTest::certsrv);
        ca.start();

        // BES mode: the mappings come from the mapping cache file in the root path
        MDSMode.setMode(MDSMode.BES);
        Field root = IPProxyServiceApplication.class.getDeclaredField("rootPath"); // as the start sets it
        root.setAccessible(true);
        // The trailing separator matters because the application joins this path with file names,
        // so the mapping cache written below is found in the temporary folder.
        root.set(null, tmp.getRoot().getPath() + File.separator);
        HashMap<Long, MappingRecord> mappings = new HashMap<>();
        // The 7 and 8 in these records match the keys of the policies map below, which is how
        // alice and bob get different profiles.
        mappings.put(0x1aL, new MappingRecord("u1a", "2100000a", "alice@example.com", null, true, 7, null, "4.2.1.100", null, null));
        mappings.put(0x1bL, new MappingRecord("u1b", "2100000b", "bob@example.com", null, true, 8, null, "4.2.1.100", null, null));
        // try-with-resources closes the stream, so the file is complete before any test reads it.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(tmp.getRoot(), "mappingscache.bin")))) {
            out.writeObject(mappings);
        }
        // IT policy 7: profile "Mail" on the CA with the default (User) template; policy 8 asks for Machine (flags 1)
        Map<Integer, ConfigBlob> policies = new HashMap<>();
        // A flags value of -1 leaves the flags field out of the blob entirely, because policy()
        // writes it only for flags >= 0.
        policies.put(7, new ConfigBlob(policy("Mail", -1)));
        policies.put(8, new ConfigBlob(policy("Mail", 1)));
        BlobCache.getInstance().setEntries(policies);
    }

    @AfterClass
    public static void tearDown() {
        // A delay of 0 stops the CA at once; issued is never cleared, so it keeps the certificates
        // from every test in the class.
        ca.stop(0);
    }

    @Test
    public void certificateIsIssuedForTheDevicesRequest() throws Exception {
        KeyPair device = rsaKeys();
        // The key pair identifies the certificate afterwards: issuedFor finds it by public key,
        // and verify throws unless caKeys signed it.
        assertEquals(0x15, send("Mail", csr("Alice", "alice@example.com", device)));
        issuedFor(device).verify(caKeys.getPublic());
    }

    @Test
    public void refusalOfTheCaReachesTheDevice() throws Exception {
        // bob's policy picks the Machine template, which this CA does not issue to users
        assertEquals(0x18, send("Mail", csr("Bob", "bob@example.com", rsaKeys())));
    }

    @Test
    public void profileOutsideThePolicyIsNotFound() throws Exception {
        // Both policies hold only a profile named Mail, so a VPN request matches none.
        assertEquals(0x17, send("VPN", csr("Alice", "alice@example.com", rsaKeys())));
    }

    /**
     * Through the started server: the relay graph against a management database made from the
     * shipped schema, whose user row names IT policy 7 and whose ITPolicy2 row holds that policy's
     * blob; the device (PIN 2100000a) sends its requests through the relay stand-in. The certificate
     * the CA issues is kept in the user's row, where the server hands it to the device.
     */
    @Test
    public void requestThroughTheServerFindsThePolicyInTheDatabase() throws Exception {
        int srpPort, relayPort;
        // Both sockets are bound only to learn free ports and are closed again at once; the TCP
        // port becomes the SRP port and the UDP port the relay's.
        try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0)) {
            srpPort = s.getLocalPort();
            relayPort = d.getLocalPort();
        }
        Path home = ServerProcess.home("pkcs10", "");
        // This is the same blob as policy 7 in setUp: the Mail profile with the default template.
        byte[] blob = policy("Mail", -1);
        // The rows chain together: MDSConfig names the server PKI with SRP id S00005 on srpPort,
        // the user row for PIN 2100000A points to S00005 and ITPolicy2 id 7, and ITPolicy2 row 7
        // holds the blob.
        ServerProcess.managementDatabase(home.resolve("db").resolve("mds"),
            new Object[] {"INSERT INTO MDSConfig (Id, ServerName, SRPuId, SRPInetAddress, SRPPort, SRPAuthentication, "
                + "ConnectionId, ACLMask) VALUES (?, ?, ?, ?, ?, ?, ?, ?)", 1, "PKI", "S00005", "localhost", srpPort, "pkitest", 1, 0},
            new Object[] {"INSERT INTO UserConfig (Id, Pin, Email, Lurnum, SRPid, ITPolicy2Id) VALUES (?, ?, ?, ?, ?, ?)",
                26, "2100000A", "alice@example.com", new byte[] {0, 0, 0, 0, 0, 0, 0, 1}, "S00005", 7},
            new Object[] {"INSERT INTO ITPolicy2 VALUES (?, ?)", 7, blob});
        // The relay gets the same port and the same authentication string, pkitest, as the
        // MDSConfig row.
        RelaySimulator relay = ServerProcess.relay(srpPort, relayPort, "pkitest");
        File log = new File("target/pkcs10-server.log").getAbsoluteFile();
        Process server = ServerProcess.start(home, log, Collections.emptyList(), "-rbes", "PKI", "-feature", "pkcs10", "-notomcat");
        try (DeviceSimulator device = DeviceSimulator.viaRelay(relayPort, 0x2100000a)) {
            KeyPair keys = rsaKeys();
            byte[] mail = request("Mail", csr("Alice", "alice@example.com", keys));
            // Only this first exchange is wrapped in whenUp, since the server process has just
            // been started; the VPN exchange below goes straight to the device.
            byte[] answer = ServerProcess.whenUp(() -> device.exchange("pkcs10", "localhost", 0, mail, b -> false, 10000));
            assertArrayEquals(new byte[] {0x15}, answer);
            // Looked up while the test runs so the bytes the server stores can be compared with it
            // after the stop.
            X509Certificate cert = issuedFor(keys);
            byte[] vpn = request("VPN", csr("Alice", "alice@example.com", rsaKeys()));
            assertArrayEquals(new byte[] {0x17}, device.exchange("pkcs10", "localhost", 0, vpn, b -> false, 10000));
            // The server is stopped before the test opens the Derby database the server used, so
            // its rows are final.
            ServerProcess.stop(server);
            try (Connection c = DriverManager.getConnection("jdbc:derby:" + home.resolve("db").resolve("mds"));
                    PreparedStatement select = c.prepareStatement("SELECT ClientCertificateInfo FROM UserConfig WHERE Id = ?")) {
                select.setInt(1, 26);
                ResultSet rs = select.executeQuery();
                assertTrue(rs.next());
                // ISO-8859-1 maps each byte to exactly one char, so contains() below works as a
                // search for the DER certificate's bytes inside the stored info.
                String kept = new String(rs.getBytes(1), StandardCharsets.ISO_8859_1);
                assertTrue(kept.contains(new String(cert.getEncoded(), StandardCharsets.ISO_8859_1)));
            }
        } finally {
            // Also runs when an assertion fails; on success the server was already stopped inside
            // the try.
            ServerProcess.stop(server);
            relay.close();
            ServerProcess.delete(home);
        }
    }

    /** The certificate the CA stand-in issued for the key pair's public key. */
    private static X509Certificate issuedFor(KeyPair keys) {
        // Iterating the view of a synchronizedMap is not guarded by the map itself, so the lock is
        // taken here.
        synchronized (issued) {
            for (X509Certificate c : issued.values()) {
                // Encoded public keys are compared because the CA copies the request's key
                // unchanged into the certificate it issues.
                if (Arrays.equals(keys.getPublic().getEncoded(), c.getPublicKey().getEncoded())) {
                    return c;
                }
            }
        }
        throw new AssertionError("the CA issued no certificate for the key");
    }

    /** The device's request as the handler reads it: tagged UTF fields, profile name (0) and PEM request (1). */
    private static byte[] request(String profile, String pem) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(request);
        // For profile "Mail" and a PEM p the bytes are 0x00, a two-byte length 4, "Mail", 0x01, a
        // two-byte length of p, then p, as writeUTF writes them; each field is therefore limited
        // to 65535 encoded bytes.
        out.writeByte(0);
        out.writeUTF(profile);
        out.writeByte(1);
        out.writeUTF(pem);
        return request.toByteArray();
    }

    private static int send(String profile, String pem) throws IOException {
        DeviceConnection device = new DeviceConnection(request(profile, pem));
        Handler handler = new Handler();
        // The test reads written as soon as start returns, so it relies on start having finished
        // the whole exchange by then.
        handler.accept(device, null, null);
        handler.start();
        byte[] answer = device.written.toByteArray();
        assertEquals("one status byte", 1, answer.length);
        // The mask gives a value from 0 to 255 even for bytes of 0x80 and above.
        return answer[0] & 0xff;
    }

    /** The handheld data of an IT policy holding one certificate request profile (tag 114) for the CA stand-in. */
    private static byte[] policy(String name, int flags) throws IOException {
        ByteArrayOutputStream profile = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(profile);
        TLEUtilities.writeTaggedBytes(p, 1, name.getBytes(StandardCharsets.US_ASCII), 0);
        // Fields written by hand follow the same layout as the tagged ones: a tag byte, a length
        // byte, then the value.
        p.writeByte(3); // type 0: Microsoft CA
        p.writeByte(1);
        p.writeByte(0);
        TLEUtilities.writeTaggedBytes(p, 4, "http://127.0.0.1".getBytes(StandardCharsets.US_ASCII), 0);
        p.writeByte(5); // the port, as a 4-byte field
        p.writeByte(4);
        // The port is read from the running CA, so this only works after setUp has started ca.
        p.writeInt(ca.getAddress().getPort());
        if (flags >= 0) {
            TLEUtilities.writeTaggedBytes(p, 8, new byte[] {(byte) flags}, 0);
        }
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        // The whole profile is wrapped once more, under tag 114, and that wrapper is the policy
        // blob.
        TLEUtilities.writeTaggedBytes(new DataOutputStream(blob), 114, profile.toByteArray(), 0);
        return blob.toByteArray();
    }

    private static String csr(String cn, String email, KeyPair keys) throws Exception {
        PKCS10CertificationRequest req = new PKCS10CertificationRequest("SHA256withRSA",
                new X509Name("CN=" + cn + ", O=Example, E=" + email), keys.getPublic(), null, keys.getPrivate());
        // The MIME encoder splits the Base64 into lines of 76 chars joined by CRLF, with no
        // separator after the last line, so a CRLF is added before the end marker.
        return CertificateRequest.PEM_BEGIN_MARKER + Base64.getMimeEncoder().encodeToString(req.getEncoded()) + "\r\n"
                + CertificateRequest.PEM_END_MARKER;
    }

    private static KeyPair rsaKeys() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        return g.generateKeyPair();
    }

    @SuppressWarnings("deprecation")
    private static X509Certificate issue(X509Name subject, java.security.PublicKey key, int serial) throws Exception {
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        g.setSerialNumber(BigInteger.valueOf(serial));
        // caCert is null only while setUp builds the CA certificate itself; after that every
        // issuer is the CA's subject name.
        g.setIssuerDN(caCert == null ? subject : new X509Name(caCert.getSubjectX500Principal().getName()));
        g.setSubjectDN(subject);
        // Validity runs from 60000 ms (one minute) in the past to 86400000 ms (one day) ahead, so
        // a small clock difference cannot make a new certificate not yet valid.
        g.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        g.setNotAfter(new Date(System.currentTimeMillis() + 86400000));
        g.setPublicKey(key);
        g.setSignatureAlgorithm("SHA256withRSA");
        return g.generate(caKeys.getPrivate());
    }

    // ---- the CA stand-in: the certsrv pages the handler reads ----

    private static void certsrv(HttpExchange x) throws IOException {
        try {
            // Only the part after /certsrv/ is kept, so the service's root page arrives here as an
            // empty string.
            String page = x.getRequestURI().getPath().substring("/certsrv/".length());
            String query = x.getRequestURI().getRawQuery();
            if (page.isEmpty()) {
                ServerProcess.reply(x, "text/html", "<html>Microsoft Active Directory Certificate Services</html>".getBytes());
            } else if (page.equals("certcarc.asp")) {
                ServerProcess.reply(x, "text/html", "<script>var nRenewals=0;</script>".getBytes());
            } else if (page.equals("certnew.p7b") && query.startsWith("ReqID=CACert&Renewal=0")) {
                List<X509Certificate> chain = new ArrayList<>();
                chain.add(caCert);
                ServerProcess.reply(x, "application/x-pkcs7-certificates",
                        CertificateFactory.getInstance("X.509").generateCertPath(chain).getEncoded("PKCS7"));
            } else if (page.equals("certfnsh.asp") && x.getRequestMethod().equals("POST")) {
                Map<String, String> form = form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII));
                // Ids start at 100 and grow with the number of certificates issued, so a denied
                // request shows the same id that the next issued certificate will get.
                int id = 100 + issued.size();
                if (!"newreq".equals(form.get("Mode")) || !"CertificateTemplate:User".equals(form.get("CertAttrib"))) {
                    ServerProcess.reply(x, "text/html", ("<p id=locInfoReqIDandReason>Your Request Id is " + id
                            + ". The disposition message is \"Denied by Policy Module\".</p>").getBytes());
                    // Returning here still closes the exchange, because the finally block below
                    // runs.
                    return;
                }
                String pem = form.get("CertRequest");
                // Drops everything up to the first newline (the begin marker) and the end marker;
                // the MIME decoder then ignores the line breaks left in the Base64 body.
                pem = pem.substring(pem.indexOf('\n') + 1, pem.indexOf("-----END"));
                PKCS10CertificationRequest req = new PKCS10CertificationRequest(Base64.getMimeDecoder().decode(pem));
                if (!req.verify()) {
                    // The exception reaches the catch below, so a request with a bad signature
                    // gets a 500 and nothing is issued.
                    throw new IOException("bad request signature");
                }
                // The subject is re-encoded through X500Principal, so the issued certificate
                // carries the name the request asked for.
                X500Principal subject = new X500Principal(req.getCertificationRequestInfo().getSubject().getEncoded());
                issued.put(id, issue(new X509Name(subject.getName()), req.getPublicKey(), id));
                ServerProcess.reply(x, "text/html", ("<script>function handleGetCert() { location=\"certnew.cer?ReqID=" + id
                        + "&Enc=bin\"; }</script>").getBytes());
            } else if (page.equals("certnew.cer") && query.startsWith("ReqID=")) {
                // substring(6, indexOf('&')) takes the digits after ReqID=: for ReqID=100&Enc=bin
                // it gives 100. An unknown id yields null, and getEncoded then throws, which
                // becomes a 500.
                X509Certificate cert = issued.get(Integer.valueOf(query.substring(6, query.indexOf('&'))));
                ServerProcess.reply(x, "application/x-x509-user-cert", cert.getEncoded());
            } else {
                x.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            // Any failure while building a page becomes a 500 with no body.
            x.sendResponseHeaders(500, -1);
        } finally {
            x.close();
        }
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            // Each pair is split at its first '='; a pair without one makes substring throw, and
            // certsrv turns that into a 500.
            int eq = pair.indexOf('=');
            // URLDecoder turns '+' into a space, so a '+' from the Base64 request arrives intact
            // only if the sender percent-encoded it.
            form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }
}
