package net.rim.protocol.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.rim.application.ipproxyservice.ServerProcess;
import net.rim.application.ipproxyservice.Version;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.service.ServiceRegistry;
import standin.cwa.CwaServer;
import standin.groupwise.GroupWiseServer;
import standin.im.DeviceImCodec;
import standin.im.ImDevice;
import standin.msp.MessagingServer;
import standin.lcs.LcsConnector;
import standin.relay.RelaySimulator;
import standin.ucma.OcsConnector;
import standin.xmpp.XmppServer;

/**
 * The IM gateway: a device signs in to an IM server (XMPP, GroupWise, live messaging, CWA, UCMA, LCS) through the
 * server's IM graph (BBIM over GME over SRP, through the relay stand-in), reads its contacts and
 * chats both ways; and the rules of the IM service registry.
 */
public class ImGatewayTest {

    private static final int JABBER = 5;

    private static final int GROUPWISE = 3;

    private static final int MSP = 7;

    private static final int MS = 4;

    /** The client capability the CWA service asks of a device (0x400). */
    private static final int CWA_CLIENT = 0x400;

    private static final int LCS = 2;


    /** The key the server and the relay stand-in share. */
    private static final String AUTHENTICATION = "imtest";

    private static XmppServer xmpp;

    private static GroupWiseServer groupwise;

    private static MessagingServer messaging;

    private static CwaServer cwa;

    private static OcsConnector ocs;

    private static LcsConnector lcs;

    private static Path stores;

    /** One server a feature; all start at once, as each start takes half a minute (see Gateway). */
    private static Gateway jabberGateway, groupWiseGateway, messagingGateway, cwaGateway, ucmaGateway, lcsGateway;

    @BeforeClass
    public static void startServers() throws Exception {
        xmpp = new XmppServer(0, "example.com");
        stores = Files.createTempDirectory("im-keystore");
        File store = stores.resolve("groupwise-standin.p12").toFile();
        GroupWiseServer.createKeyStore(store);
        groupwise = new GroupWiseServer(0, store);
        jabberGateway = new Gateway("jabber", "-Dimproxy.host=localhost", "-Dimproxy.port=" + xmpp.getPort());
        groupWiseGateway = new Gateway("groupwise", "-Dimproxy.host=localhost", "-Dimproxy.port=" + groupwise.getPort(),
                                       "-Djavax.net.ssl.trustStore=" + store.getAbsolutePath(),
                                       "-Djavax.net.ssl.trustStorePassword=" + GroupWiseServer.STORE_PASSWORD);
        messaging = new MessagingServer(0, 0);
        messagingGateway = new Gateway("msp", "-Dimproxy.host=localhost", "-Dimproxy.port=" + messaging.getPort(),
                                       "-Dimproxy.msp.session.url=" + messaging.getPolicyUrl());
        // the CWA server over HTTP (transport 2), of the version (subtype 2) the CWA service serves
        cwa = new CwaServer(0);
        cwaGateway = new Gateway("cwa", "-Dimproxy.host=localhost", "-Dimproxy.port=" + cwa.getPort(),
                                 "-Dimproxy.transport=2", "-Dimproxy.host.subtype=2");
        // UCMA: the connector runs apart from the server, which finds its pipes in its folder
        ucmaGateway = new Gateway("ms", home -> ocs = new OcsConnector(home, 4), "-Dimproxy.host.subtype=3",
                                  "-Dimproxy.OCSConnector.launch.integrated=false");
        // LCS: the connector's message queues are folders that the server's queue library reaches
        File queues = stores.resolve("msmq").toFile();
        lcs = new LcsConnector(queues);
        lcsGateway = new Gateway("lcs", "-Dstandin.msmq.root=" + queues.getAbsolutePath());
    }

    @AfterClass
    public static void stopServers() throws Exception {
        for (Gateway gateway : new Gateway[] {jabberGateway, groupWiseGateway, messagingGateway, cwaGateway, ucmaGateway, lcsGateway}) {
            if (gateway != null) {
                gateway.close();
            }
        }
        if (xmpp != null) {
            xmpp.close();
        }
        if (groupwise != null) {
            groupwise.close();
        }
        if (messaging != null) {
            messaging.close();
        }
        if (cwa != null) {
            cwa.close();
        }
        if (ocs != null) {
            ocs.close();
        }
        if (lcs != null) {
            lcs.close();
        }
        if (stores != null) {
            ServerProcess.delete(stores);
        }
    }

    /**
     * The server on the IM graph with one IM feature, run from a folder of its own that holds a
     * copy of config/, with a relay stand-in of its own on free ports. The IM graph turns the "db"
     * feature on: with no BES management database the start falls back to the settings cached in
     * config/ (after three tries 10 s apart), and without a cache file it would retry for ever. The
     * cache holds what the database would give: the relay's address, and the ACL mask 0, as no
     * device-to-user mappings are kept here (in BES mode an unset mask becomes 1, and then only
     * mapped devices may use the IM service).
     */
    private static final class Gateway {

        private final Path home;

        private final RelaySimulator relay;

        /** The relay's UDP port for devices */
        private final int relayPort;

        private final Process server;

        private final File log;

        /** The server has answered a sign-in since it started. */
        private boolean up;

        Gateway(String feature, String... settings) throws IOException {
            this(feature, null, settings);
        }

        /** With a step run in the server's folder before it starts. */
        Gateway(String feature, Prepare prepare, String... settings) throws IOException {
            int srpPort;
            try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0)) {
                srpPort = s.getLocalPort();
                relayPort = d.getLocalPort();
            }
            relay = ServerProcess.relay(srpPort, relayPort, AUTHENTICATION);

            // the server connects to the relay at SRP.InetAddress:SRP.Port, and both share the key
            home = ServerProcess.home("im-" + feature,
                                      "SRP.Port=" + srpPort + "\nSRP.AuthenticationString=" + AUTHENTICATION);
            Path config = home.resolve("config");
            Properties properties = new Properties();
            try (InputStream in = Files.newInputStream(config.resolve("rimpublic.property"))) {
                properties.load(in);
            }
            String cache = properties.getProperty("MDSName").replace('/', '-').replace('=', '_') + "."
                           + Version.getVersionString() + ".cached.property";
            Files.write(config.resolve(cache), ("SRP.UidsInetAddrPort=S00005[localhost:" + srpPort + "]\nACL.Mask=0\n")
                .getBytes(StandardCharsets.ISO_8859_1));

            if (prepare != null) {
                prepare.in(home);
            }
            log = new File("target/im-server-" + feature + ".log").getAbsoluteFile();
            server = ServerProcess.start(home, log, Arrays.asList(settings), "-simulator:imbes", "-feature", feature,
                                         "-notomcat");
        }

        /**
         * Signs in and returns the records of the answer. Until the server first answers (it may
         * still be starting) the request is repeated every second.
         */
        List signIn(ImDevice device, int service, String user, String password) throws Exception {
            return signIn(device, service, user, password, 0);
        }

        /** Signs in as a client with the given capabilities. */
        List signIn(ImDevice device, int service, String user, String password, int capabilities) throws Exception {
            long deadline = System.currentTimeMillis() + 90000;
            // answers to earlier tries: while the server started, a sign-in was repeated every
            // second, and the answers to the repeats may follow each other seconds apart
            while (device.receive(up ? 3000 : 500) != null) {
            }
            while (System.currentTimeMillis() < deadline) {
                assertTrue("the server ended, see " + log, server.isAlive());
                device.send(DeviceImCodec.login(service, "5.0.0:1", user, password, null, null, capabilities));
                List records = device.receive(up ? 30000 : 1000);
                if (records != null && DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT) != null) {
                    up = true;
                    return records;
                }
            }
            fail("the server never answered the sign-in");
            return null;
        }

        void close() throws Exception {
            ServerProcess.stop(server);
            relay.close();
            ServerProcess.delete(home);
        }
    }

    private interface Prepare {
        void in(Path home) throws IOException;
    }

    /**
     * XMPP: the device signs in, gets the two contacts of its roster, sends a message that the
     * XMPP server receives, and gets the contact's answer. A wrong password is refused by the
     * XMPP server and reported with 102; an id without a domain is refused by the gateway with
     * 110.
     */
    @Test
    public void jabber() throws Exception {
        try (ImDevice device = new ImDevice(jabberGateway.relayPort, 0x2100000c)) {
            xmpp.addAccount("alice@example.com", "secret", new String[] {"bob@example.com", "carol@example.com"});

            List records = jabberGateway.signIn(device, JABBER, "alice@example.com", "wrong");
            assertEquals(102, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));
            assertNull(DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST));
            records = jabberGateway.signIn(device, JABBER, "alice", "secret");
            assertEquals(110, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));

            records = jabberGateway.signIn(device, JABBER, "alice@example.com", "secret");
            assertEquals(0, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));
            DeviceImCodec.Record contacts = DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST);
            assertNotNull("the contact list comes with the login result", contacts);
            assertEquals(Arrays.asList("bob@example.com", "carol@example.com"), DeviceImCodec.contactIds(contacts));
            assertEquals("alice@example.com", xmpp.nextLogin(10000));

            device.send(DeviceImCodec.message(JABBER, "c1", "bob@example.com", "hello bob"));
            XmppServer.Message sent = xmpp.nextMessage(30000);
            assertNotNull("the message reaches the XMPP server", sent);
            assertEquals("bob@example.com", sent.to);
            assertEquals("hello bob", sent.body);

            assertTrue(xmpp.deliver("bob@example.com", "alice@example.com", "hi alice"));
            DeviceImCodec.Record answer = device.await(DeviceImCodec.MESSAGE, 30000);
            assertNotNull("the answer reaches the device", answer);
            assertEquals("bob@example.com", answer.string(2));
            assertEquals("hi alice", answer.string(5));

            device.send(DeviceImCodec.logout(JABBER));
        }
    }

    /**
     * GroupWise (over TLS): a wrong password is reported with 102; the device signs in, gets its
     * two contacts, sends a message that the GroupWise server receives in a new conference, and
     * gets the contact's answer in it.
     */
    @Test
    public void groupWise() throws Exception {
        try (ImDevice device = new ImDevice(groupWiseGateway.relayPort, 0x2100000e)) {
            groupwise.addAccount("alice", "secret", "cn=alice,o=example", "Alice",
                                 new String[] {"cn=bob,o=example", "cn=carol,o=example"});

            List records = groupWiseGateway.signIn(device, GROUPWISE, "alice", "wrong");
            assertEquals(102, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));

            records = groupWiseGateway.signIn(device, GROUPWISE, "alice", "secret");
            assertEquals(0, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));
            DeviceImCodec.Record contacts = DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST);
            assertNotNull("the contact list comes with the login result", contacts);
            assertEquals(Arrays.asList("cn=bob,o=example", "cn=carol,o=example"), DeviceImCodec.contactIds(contacts));

            device.send(DeviceImCodec.message(GROUPWISE, "c1", "cn=bob,o=example", "hello bob"));
            GroupWiseServer.Message sent = groupwise.nextMessage(30000);
            assertNotNull("the message reaches the GroupWise server", sent);
            assertEquals("cn=bob,o=example", sent.to);
            assertEquals("hello bob", sent.body);

            assertTrue(groupwise.deliver("cn=bob,o=example", "alice", "hi alice"));
            DeviceImCodec.Record answer = device.await(DeviceImCodec.MESSAGE, 30000);
            assertNotNull("the answer reaches the device", answer);
            assertEquals("cn=bob,o=example", answer.string(1));
            assertEquals("hi alice", answer.string(5));

            device.send(DeviceImCodec.logout(GROUPWISE));
        }
    }

    /**
     * Live messaging: a wrong password is refused by the sign-in service and reported with 102; the
     * device signs in with the service's ticket to the messaging server, gets its two contacts,
     * sends a message that the server receives in a new call, and gets the contact's answer in it.
     */
    @Test
    public void liveMessaging() throws Exception {
        try (ImDevice device = new ImDevice(messagingGateway.relayPort, 0x21000010)) {
            messaging.addAccount("alice@example.com", "secret", new String[] {"bob@example.com", "carol@example.com"});

            List records = messagingGateway.signIn(device, MSP, "alice@example.com", "wrong");
            assertEquals(102, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));
            assertNull(DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST));

            records = messagingGateway.signIn(device, MSP, "alice@example.com", "secret");
            assertEquals(0, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));
            assertEquals("alice@example.com", messaging.nextLogin(10000));
            DeviceImCodec.Record contacts = DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST);
            assertNotNull("the contact list comes with the login result", contacts);
            assertEquals(new HashSet(Arrays.asList("bob@example.com", "carol@example.com")),
                         new HashSet(DeviceImCodec.contactIds(contacts)));

            device.send(DeviceImCodec.message(MSP, "c1", "bob@example.com", "hello bob"));
            MessagingServer.Message sent = messaging.nextMessage(30000);
            assertNotNull("the message reaches the messaging server", sent);
            assertEquals("bob@example.com", sent.to);
            assertEquals("hello bob", sent.body);

            assertTrue(messaging.deliver("bob@example.com", "alice@example.com", "hi alice"));
            DeviceImCodec.Record answer = device.await(DeviceImCodec.MESSAGE, 30000);
            assertNotNull("the answer reaches the device", answer);
            assertEquals("bob@example.com", answer.string(1));
            assertEquals("the answer comes in the device's conversation", "c1", answer.string(4));
            assertEquals("hi alice", answer.string(5));

            device.send(DeviceImCodec.logout(MSP));
        }
    }

    /**
     * CWA (forms sign-in): the service refuses a client without the capability it needs (126); a
     * wrong password gets the server's logon failure, reported with 304; the device signs in, gets
     * its two contacts, sends a message that the CWA server receives in a new IM session, and gets
     * the contact's answer in that conversation.
     */
    @Test
    public void cwa() throws Exception {
        try (ImDevice device = new ImDevice(cwaGateway.relayPort, 0x21000011)) {
            cwa.addAccount("alice@example.com", "secret", new String[] {"bob@example.com", "carol@example.com"});

            List records = cwaGateway.signIn(device, MS, "alice@example.com", "secret", 0);
            assertEquals(126, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));
            records = cwaGateway.signIn(device, MS, "alice@example.com", "wrong", CWA_CLIENT);
            assertEquals(304, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));

            records = cwaGateway.signIn(device, MS, "alice@example.com", "secret", CWA_CLIENT);
            assertEquals(0, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));
            DeviceImCodec.Record contacts = DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST);
            assertNotNull("the contact list comes with the login result", contacts);
            assertEquals(Arrays.asList("bob@example.com", "carol@example.com"), DeviceImCodec.contactIds(contacts));
            assertEquals("alice@example.com", cwa.nextLogin(10000));

            device.send(DeviceImCodec.message(MS, "c1", "bob@example.com", "hello bob"));
            CwaServer.Message sent = cwa.nextMessage(30000);
            assertNotNull("the message reaches the CWA server", sent);
            assertEquals("bob@example.com", sent.to);
            assertEquals("hello bob", sent.body);

            assertTrue(cwa.deliver("bob@example.com", "alice@example.com", "hi alice"));
            DeviceImCodec.Record answer = device.await(DeviceImCodec.MESSAGE, 30000);
            assertNotNull("the answer reaches the device", answer);
            assertEquals("bob@example.com", answer.string(1));
            assertEquals("c1", answer.string(4));
            assertEquals("hi alice", answer.string(5));

            device.send(DeviceImCodec.logout(MS));
        }
    }

    /**
     * UCMA (through the OCS connector's pipes): a wrong password is refused by the connector and
     * reported with 102; the device signs in, gets its two contacts, sends a message that the
     * connector receives, and gets the contact's answer in the conversation. A contact who starts
     * a conversation reaches the device, and the call is accepted for it.
     */
    @Test
    public void ucma() throws Exception {
        try (ImDevice device = new ImDevice(ucmaGateway.relayPort, 0x21000010)) {
            ocs.addAccount("sip:alice@example.com", "secret", new String[] {"sip:bob@example.com", "sip:carol@example.com"});

            List records = ucmaGateway.signIn(device, MS, "alice@example.com", "wrong");
            assertEquals(102, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));

            records = ucmaGateway.signIn(device, MS, "alice@example.com", "secret");
            assertEquals(0, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));
            DeviceImCodec.Record contacts = DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST);
            assertNotNull("the contact list comes with the login result", contacts);
            assertEquals(Arrays.asList("sip:bob@example.com", "sip:carol@example.com"), DeviceImCodec.contactIds(contacts));

            device.send(DeviceImCodec.message(MS, "c1", "sip:bob@example.com", "hello bob"));
            OcsConnector.Message sent = ocs.nextMessage(30000);
            assertNotNull("the message reaches the connector", sent);
            assertEquals("sip:bob@example.com", sent.to);
            assertEquals("hello bob", sent.body);

            assertTrue(ocs.deliver("sip:bob@example.com", "sip:alice@example.com", "hi alice"));
            DeviceImCodec.Record answer = device.await(DeviceImCodec.MESSAGE, 30000);
            assertNotNull("the answer reaches the device", answer);
            assertEquals("sip:bob@example.com", answer.string(2));
            assertEquals("c1", answer.string(4));
            assertEquals("hi alice", answer.string(5));

            assertTrue(ocs.deliver("sip:carol@example.com", "sip:alice@example.com", "lunch?"));
            answer = device.await(DeviceImCodec.MESSAGE, 30000);
            assertNotNull("the call's first message reaches the device", answer);
            assertEquals("lunch?", answer.string(5));
            String request;
            do {
                request = ocs.nextRequest(30000);
            } while (request != null && !request.equals("acceptImCall"));
            assertNotNull("the call is accepted", request);

            device.send(DeviceImCodec.logout(MS));
        }
    }

    /**
     * LCS (through the connector's message queues): a wrong password is refused by the connector
     * with a stream error and reported with 102; the device signs in, gets its two contacts in a
     * packet of their own, sends a message that the connector receives, and gets the contact's
     * answer in the conversation.
     */
    @Test
    public void lcs() throws Exception {
        try (ImDevice device = new ImDevice(lcsGateway.relayPort, 0x21000012)) {
            lcs.addAccount("alice@example.com", "secret", new String[] {"bob@example.com", "carol@example.com"});

            List records = lcsGateway.signIn(device, LCS, "alice@example.com", "wrong");
            assertEquals(102, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));

            records = lcsGateway.signIn(device, LCS, "alice@example.com", "secret");
            assertEquals(0, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));
            DeviceImCodec.Record contacts = DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST);
            if (contacts == null) {
                contacts = device.await(DeviceImCodec.CONTACT_LIST, 30000);
            }
            assertNotNull("the contact list follows the login result", contacts);
            assertEquals(new HashSet(Arrays.asList("bob@example.com", "carol@example.com")),
                         new HashSet(DeviceImCodec.contactIds(contacts)));

            device.send(DeviceImCodec.message(LCS, "c1", "bob@example.com", "hello bob"));
            LcsConnector.Message sent = lcs.nextMessage(30000);
            assertNotNull("the message reaches the connector", sent);
            assertEquals("bob@example.com", sent.to);
            assertEquals("c1", sent.thread);
            assertEquals("hello bob", sent.body);

            assertTrue(lcs.deliver("bob@example.com", "alice@example.com", "hi alice"));
            DeviceImCodec.Record answer = device.await(DeviceImCodec.MESSAGE, 30000);
            assertNotNull("the answer reaches the device", answer);
            assertEquals("bob@example.com", answer.string(1));
            assertEquals("c1", answer.string(4));
            assertEquals("hi alice", answer.string(5));

            device.send(DeviceImCodec.logout(LCS));
        }
    }

    /**
     * Service ids resolve only for enabled services; property keys carry the service id and
     * version.
     */
    @Test
    public void serviceRegistryRules() throws Exception {
        ServiceRegistry.registerService("jabber");
        ServiceRegistry.registerService("nosuchservice");
        assertEquals("jabber", ServiceRegistry.getServiceName(JABBER));
        try {
            ServiceRegistry.getServiceName(3);
            fail("groupwise is not enabled");
        } catch (CwaException expected) {
        }
        try {
            ServiceRegistry.getServiceName(99);
            fail("99 is no service id");
        } catch (CwaException expected) {
        }
        assertEquals(JABBER, ServiceRegistry.getServiceId("jabber"));
        assertEquals(0, ServiceRegistry.getServiceId("nosuchservice"));
        assertEquals("timeout.5.2", ServiceRegistry.buildPropertyKey("jabber", "2", "timeout"));
        assertEquals("timeout.5", ServiceRegistry.buildPropertyKey("jabber", null, "timeout"));
    }
}
