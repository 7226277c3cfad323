/*
 * Starts one server process per IM feature, each with its own relay and folder, and drives a
 * device through each to a local IM server of that protocol; two tests decode bytes with no
 * server, and one checks the service registry. startServers builds every IM server before the
 * Gateway that points at its port, and stopServers closes the gateways, then the servers, then the
 * shared temp folder. Each chat test signs in with signInAfterRefusal, checks the contact ids,
 * then uses sendMessage and receiveAnswer to cover both directions. Gateway.signIn keeps an up
 * flag, so the first sign-in repeats each second while the server starts and later ones wait
 * longer.
 */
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
import java.nio.ByteBuffer;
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
import net.rim.ippp.jabber.session.XmlFrameDecoder;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.service.ServiceRegistry;
import standin.cwa.CwaServer;
import standin.groupwise.GroupWiseServer;
import standin.im.DeviceImCodec;
import standin.im.ImDevice;
import standin.im.ImServer;
import standin.im.Message;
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

    /**
     * Service id of the Jabber service: serviceRegistryRules checks that 5 resolves to "jabber"
     * and appears in its property keys.
     */
    private static final int JABBER = 5;

    /**
     * Service id 3, which serviceRegistryRules expects the registry to refuse to name while only
     * jabber is registered.
     */
    private static final int GROUPWISE = 3;

    /**
     * Service id that the live messaging gateway signs in with.
     */
    private static final int MSP = 7;

    /**
     * Shared by the CWA and UCMA tests; their gateways differ only in their improxy.host.subtype
     * setting (2 and 3).
     */
    private static final int MS = 4;

    /** The client capability the CWA service asks of a device (0x400). */
    private static final int CWA_CLIENT = 0x400;

    /**
     * Service id that the LCS gateway signs in with.
     */
    private static final int LCS = 2;


    /**
     * Every account is created with this password, so only it is accepted.
     */
    private static final String PASSWORD = "secret";

    /**
     * signInAfterRefusal signs in with this first, to check each service's refusal code.
     */
    private static final String WRONG_PASSWORD = "wrong";

    /** The key the server and the relay stand-in share. */
    private static final String AUTHENTICATION = "imtest";

    /**
     * Each IM server is built on port 0 and then reports its port through getPort, which goes into
     * its gateway's settings.
     */
    private static XmppServer xmpp;

    private static GroupWiseServer groupwise;

    private static MessagingServer messaging;

    private static CwaServer cwa;

    private static OcsConnector ocs;

    private static LcsConnector lcs;

    /**
     * Temp folder that holds the GroupWise key store and the LCS queue folders; stopServers
     * deletes it last.
     */
    private static Path stores;

    /** One server a feature; all start at once, as each start takes half a minute (see Gateway). */
    private static Gateway jabberGateway, groupWiseGateway, messagingGateway, cwaGateway, ucmaGateway, lcsGateway;

    /**
     * Each IM server must exist before its Gateway, because the gateway's settings carry the
     * server's port or URL.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        xmpp = new XmppServer(0, "example.com");
        // The key store is written before the GroupWise server uses it, and the same file becomes
        // the gateway's trust store so that its TLS connection to that server is accepted.
        stores = Files.createTempDirectory("im-keystore");
        File store = stores.resolve("groupwise-standin.p12").toFile();
        GroupWiseServer.createKeyStore(store);
        groupwise = new GroupWiseServer(0, store);
        jabberGateway = new Gateway("jabber", "-Dimproxy.host=localhost", "-Dimproxy.port=" + xmpp.getPort());
        groupWiseGateway = new Gateway("groupwise", "-Dimproxy.host=localhost", "-Dimproxy.port=" + groupwise.getPort(),
                                       "-Djavax.net.ssl.trustStore=" + store.getAbsolutePath(),
                                       "-Djavax.net.ssl.trustStorePassword=" + GroupWiseServer.STORE_PASSWORD);
        // The gateway gets the server's policy URL as the session URL, where the sign-in that
        // yields the ticket takes place.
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
        // The queue folders sit inside stores, so deleting stores removes them too.
        lcs = new LcsConnector(queues);
        // The LCS gateway needs no host or port, only the root folder of the queues, as a system
        // property.
        lcsGateway = new Gateway("lcs", "-Dstandin.msmq.root=" + queues.getAbsolutePath());
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // In JUnit 4, @AfterClass runs even when startServers failed partway, so any field not yet
        // set is null and is skipped.
        for (Gateway gateway : new Gateway[] {jabberGateway, groupWiseGateway, messagingGateway, cwaGateway, ucmaGateway, lcsGateway}) {
            if (gateway != null) {
                gateway.close();
            }
        }
        // The IM servers close only after every server process has stopped.
        for (ImServer server : new ImServer[] {xmpp, groupwise, messaging, cwa, ocs, lcs}) {
            if (server != null) {
                server.close();
            }
        }
        if (stores != null) {
            // Runs last, as the GroupWise server and the LCS connector use files in this folder.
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

        /**
         * Folder made from config/ for this feature alone; close deletes it.
         */
        private final Path home;

        /**
         * Relay between the devices and the server; close shuts it after the server has stopped.
         */
        private final RelaySimulator relay;

        /** The relay's UDP port for devices */
        private final int relayPort;

        /**
         * The server's own process, checked by signIn and stopped by close.
         */
        private final Process server;

        /**
         * Absolute path under target/ outside home, so the log is kept after close and failure
         * messages can name it.
         */
        private final File log;

        /** The server has answered a sign-in since it started. */
        private boolean up;

        /**
         * Same as the other constructor, with no step before the start.
         */
        Gateway(String feature, String... settings) throws IOException {
            this(feature, null, settings);
        }

        /** With a step run in the server's folder before it starts. */
        Gateway(String feature, Prepare prepare, String... settings) throws IOException {
            // Binding to port 0 and closing again yields free TCP and UDP ports; the sockets close
            // at the end of the try, before the relay binds the same numbers.
            int srpPort;
            try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0)) {
                srpPort = s.getLocalPort();
                relayPort = d.getLocalPort();
            }
            // The relay takes the server's SRP connections on srpPort and the devices' datagrams
            // on relayPort, with the key both sides share.
            relay = ServerProcess.relay(srpPort, relayPort, AUTHENTICATION);

            // the server connects to the relay at SRP.InetAddress:SRP.Port, and both share the key
            home = ServerProcess.home("im-" + feature,
                                      "SRP.Port=" + srpPort + "\nSRP.AuthenticationString=" + AUTHENTICATION);
            // The cache file's name comes from MDSName in the copied rimpublic.property.
            Path config = home.resolve("config");
            Properties properties = new Properties();
            try (InputStream in = Files.newInputStream(config.resolve("rimpublic.property"))) {
                properties.load(in);
            }
            // '/' becomes '-' and '=' becomes '_', then the version and suffix follow; an MDSName
            // of "a/b=c" gives "a-b_c.<version>.cached.property".
            String cache = properties.getProperty("MDSName").replace('/', '-').replace('=', '_') + "."
                           + Version.getVersionString() + ".cached.property";
            // ISO-8859-1 is the encoding Properties.load uses for byte streams; the file maps uid
            // S00005 to the relay's SRP port on localhost and sets the mask to 0.
            Files.write(config.resolve(cache), ("SRP.UidsInetAddrPort=S00005[localhost:" + srpPort + "]\nACL.Mask=0\n")
                .getBytes(StandardCharsets.ISO_8859_1));

            // Runs after config and the cache are in place and before the start, so a connector
            // made here is ready in home when the server looks for it; the ucma gateway uses this
            // to set the ocs field.
            if (prepare != null) {
                prepare.in(home);
            }
            // Each feature writes its own log file, so parallel servers never share one.
            log = new File("target/im-server-" + feature + ".log").getAbsoluteFile();
            // The settings are passed on to the process ahead of the simulator, feature and
            // no-Tomcat flags.
            server = ServerProcess.start(home, log, Arrays.asList(settings), "-simulator:imbes", "-feature", feature,
                                         "-notomcat");
        }

        /**
         * Signs in as a client with the given capabilities and returns the records of the answer.
         * Until the server first answers (it may still be starting) the request is repeated every
         * second.
         */
        List signIn(ImDevice device, int service, String user, String password, int capabilities) throws Exception {
            // Ninety seconds in all, covering the start and every repeated try.
            long deadline = System.currentTimeMillis() + 90000;
            // answers to earlier tries: while the server started, a sign-in was repeated every
            // second, and the answers to the repeats may follow each other seconds apart
            while (device.receive(up ? 3000 : 500) != null) {
            }
            while (System.currentTimeMillis() < deadline) {
                // Stops at once with the log's path if the server process has died, instead of
                // waiting out the deadline.
                assertTrue("the server ended, see " + log, server.isAlive());
                // A fresh login request each try, with the capability mask the caller passes (0 or
                // CWA_CLIENT).
                device.send(DeviceImCodec.login(service, "5.0.0:1", user, password, null, null, capabilities));
                // Before the first answer a try waits 1 s, so the request repeats each second;
                // afterwards it waits up to 30 s.
                List records = device.receive(up ? 30000 : 1000);
                // An answer with no login result does not count: the loop sends the login again
                // until the deadline.
                if (records != null && DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT) != null) {
                    up = true;
                    return records;
                }
            }
            fail("the server never answered the sign-in");
            return null;
        }

        /**
         * The server stops before its relay closes, and home is deleted only once nothing uses it.
         */
        void close() throws Exception {
            ServerProcess.stop(server);
            relay.close();
            ServerProcess.delete(home);
        }
    }

    /**
     * A step given the server's home folder before the server starts.
     */
    private interface Prepare {
        void in(Path home) throws IOException;
    }

    /**
     * XMPP: an id without a domain is refused by the gateway with 110; a wrong password is refused
     * by the XMPP server and reported with 102; the device signs in, gets the two contacts of its
     * roster, sends a message that the XMPP server receives, and gets the contact's answer.
     */
    @Test
    public void jabber() throws Exception {
        // The device talks only to this gateway's relay port.
        try (ImDevice device = new ImDevice(jabberGateway.relayPort, 0x2100000c)) {
            // The account exists before any sign-in, with two contacts in its roster.
            xmpp.addAccount("alice@example.com", PASSWORD, new String[] {"bob@example.com", "carol@example.com"});
            // A bare "alice" with no domain is refused with 110 by the gateway.
            assertEquals(110, result(jabberGateway.signIn(device, JABBER, "alice", PASSWORD, 0)));

            List records = signInAfterRefusal(jabberGateway, device, JABBER, "alice@example.com", 102, 0);
            assertEquals(Arrays.asList("bob@example.com", "carol@example.com"), contactIds(records));
            // Waits up to 10 s for the XMPP server to report a login for the full id.
            assertEquals("alice@example.com", xmpp.nextLogin(10000));

            sendMessage(device, JABBER, xmpp, "bob@example.com");
            // In this service's message record the sender is in field 2; GroupWise, live
            // messaging, CWA and LCS put it in field 1.
            assertEquals("bob@example.com", receiveAnswer(device, xmpp, "bob@example.com", "alice@example.com").string(2));

            // The logout is sent without waiting for a reply; closing the device ends the test.
            device.send(DeviceImCodec.logout(JABBER));
        }
    }

    /**
     * XMPP: the Jabber session's stanza decoder takes a stream header that follows the XML
     * declaration after a line break, and decodes the features that come after it.
     */
    @Test
    public void jabberHeaderAfterLineBreak() throws Exception {
        // One buffer holds the XML declaration, a line break, the stream header and then the
        // features.
        ByteBuffer in = ByteBuffer.wrap(("<?xml version='1.0'?>\n<stream:stream xmlns='jabber:client'"
            + " xmlns:stream='http://etherx.jabber.org/streams' from='example.com' version='1.0'>"
            + "<stream:features><mechanisms><mechanism>PLAIN</mechanism></mechanisms></stream:features>")
            .getBytes(StandardCharsets.UTF_8));
        XmlFrameDecoder decoder = new XmlFrameDecoder();
        Object stanza = null;
        // decode is called until it returns a stanza or the buffer is used up, so the calls for
        // the declaration and the header may return null.
        while (stanza == null && in.hasRemaining()) {
            stanza = decoder.decode(in);
        }
        assertNotNull("the features are decoded", stanza);
        // The stanza comes back as the bytes of the features element.
        assertTrue(new String((byte[]) stanza, StandardCharsets.UTF_8).contains("<mechanism>PLAIN</mechanism>"));
    }

    /**
     * GroupWise (over TLS): a wrong password is reported with 102; the device signs in, gets its
     * two contacts, sends a message that the GroupWise server receives in a new conference, and
     * gets the contact's answer in it.
     */
    @Test
    public void groupWise() throws Exception {
        try (ImDevice device = new ImDevice(groupWiseGateway.relayPort, 0x2100000e)) {
            // Contacts are identified by their distinguished names, and those are what the contact
            // list must carry.
            groupwise.addAccount("alice", PASSWORD, "cn=alice,o=example", "Alice",
                                 new String[] {"cn=bob,o=example", "cn=carol,o=example"});

            List records = signInAfterRefusal(groupWiseGateway, device, GROUPWISE, "alice", 102, 0);
            assertEquals(Arrays.asList("cn=bob,o=example", "cn=carol,o=example"), contactIds(records));

            sendMessage(device, GROUPWISE, groupwise, "cn=bob,o=example");
            // The answer is addressed to the account name "alice", and the sender is in field 1.
            assertEquals("cn=bob,o=example", receiveAnswer(device, groupwise, "cn=bob,o=example", "alice").string(1));

            device.send(DeviceImCodec.logout(GROUPWISE));
        }
    }

    /**
     * GroupWise through a proxy: the decoder of the proxied connection reads events that carry a
     * count of entries (131 and 128: two strings, the count, the entries).
     */
    @Test
    public void groupWiseEventsWithEntries() throws Exception {
        // Two events back to back in one buffer: each must decode whole, without taking bytes from
        // the next.
        java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(new byte[] {
            (byte) 131, 0, 0, 0, 1, 0, 0, 0, 'a', 1, 0, 0, 0, 'c', 1, 1, 0, 0, 0, 'x', 2,
            (byte) 128, 0, 0, 0, 1, 0, 0, 0, 'a', 1, 0, 0, 0, 'c', 1, 5, 6, 1, 0, 0, 0, 'y', 7, 0, 0, 0 });
        net.rim.protocol.im.service.groupwise.GroupWiseDecoder decoder = new net.rim.protocol.im.service.groupwise.GroupWiseDecoder(7);
        // Both calls must yield an IndexedVector, one for each event.
        assertTrue(decoder.decode(in) instanceof net.rim.protocol.im.service.groupwise.IndexedVector);
        assertTrue(decoder.decode(in) instanceof net.rim.protocol.im.service.groupwise.IndexedVector);
        // Nothing is left over, so the entry counts were followed exactly.
        assertEquals(0, in.remaining());
    }

    /**
     * Live messaging: a wrong password is refused by the sign-in service and reported with 102; the
     * device signs in with the service's ticket to the messaging server, gets its two contacts,
     * sends a message that the server receives in a new call, and gets the contact's answer in it.
     */
    @Test
    public void liveMessaging() throws Exception {
        try (ImDevice device = new ImDevice(messagingGateway.relayPort, 0x21000010)) {
            messaging.addAccount("alice@example.com", PASSWORD, new String[] {"bob@example.com", "carol@example.com"});

            // The messaging server must see a login for the account after the ticketed sign-in.
            List records = signInAfterRefusal(messagingGateway, device, MSP, "alice@example.com", 102, 0);
            assertEquals("alice@example.com", messaging.nextLogin(10000));
            // Compared as sets, as this service does not fix the order of the contacts.
            assertEquals(new HashSet(Arrays.asList("bob@example.com", "carol@example.com")), new HashSet(contactIds(records)));

            sendMessage(device, MSP, messaging, "bob@example.com");
            DeviceImCodec.Record answer = receiveAnswer(device, messaging, "bob@example.com", "alice@example.com");
            assertEquals("bob@example.com", answer.string(1));
            // Field 4 is the conversation id, which must be the "c1" that sendMessage used.
            assertEquals("the answer comes in the device's conversation", "c1", answer.string(4));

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
        // A device id of its own, distinct from the other tests' devices.
        try (ImDevice device = new ImDevice(cwaGateway.relayPort, 0x21000011)) {
            cwa.addAccount("alice@example.com", PASSWORD, new String[] {"bob@example.com", "carol@example.com"});
            // With capabilities 0 the CWA service refuses the client with 126 before any password
            // check.
            assertEquals(126, result(cwaGateway.signIn(device, MS, "alice@example.com", PASSWORD, 0)));

            // The same sign-ins pass once the device claims CWA_CLIENT; the wrong password then
            // yields 304.
            List records = signInAfterRefusal(cwaGateway, device, MS, "alice@example.com", 304, CWA_CLIENT);
            assertEquals(Arrays.asList("bob@example.com", "carol@example.com"), contactIds(records));
            // Waits up to 10 s for the CWA server to report the login.
            assertEquals("alice@example.com", cwa.nextLogin(10000));

            sendMessage(device, MS, cwa, "bob@example.com");
            DeviceImCodec.Record answer = receiveAnswer(device, cwa, "bob@example.com", "alice@example.com");
            assertEquals("bob@example.com", answer.string(1));
            assertEquals("c1", answer.string(4));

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
            // The connector's ids carry a "sip:" prefix, while the device signs in with the bare
            // address.
            ocs.addAccount("sip:alice@example.com", PASSWORD, new String[] {"sip:bob@example.com", "sip:carol@example.com"});

            List records = signInAfterRefusal(ucmaGateway, device, MS, "alice@example.com", 102, 0);
            assertEquals(Arrays.asList("sip:bob@example.com", "sip:carol@example.com"), contactIds(records));

            sendMessage(device, MS, ocs, "sip:bob@example.com");
            DeviceImCodec.Record answer = receiveAnswer(device, ocs, "sip:bob@example.com", "sip:alice@example.com");
            // Here the sender is in field 2, as with XMPP.
            assertEquals("sip:bob@example.com", answer.string(2));
            assertEquals("c1", answer.string(4));

            // A second contact opens a conversation the device did not start.
            assertTrue(ocs.deliver("sip:carol@example.com", "sip:alice@example.com", "lunch?"));
            // The first message of that call reaches the device with its body in field 5.
            answer = device.await(DeviceImCodec.MESSAGE, 30000);
            assertNotNull("the call's first message reaches the device", answer);
            assertEquals("lunch?", answer.string(5));
            String request;
            // Skips the connector's other requests until acceptImCall; each wait lasts up to 30 s,
            // and null ends the loop.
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
     * packet of their own, sends a message that the connector receives in the device's thread, and
     * gets the contact's answer in the conversation.
     */
    @Test
    public void lcs() throws Exception {
        try (ImDevice device = new ImDevice(lcsGateway.relayPort, 0x21000012)) {
            lcs.addAccount("alice@example.com", PASSWORD, new String[] {"bob@example.com", "carol@example.com"});

            List records = signInAfterRefusal(lcsGateway, device, LCS, "alice@example.com", 102, 0);
            // The contact list may arrive with the login result or in a packet of its own; the
            // second case waits up to 30 s.
            DeviceImCodec.Record contacts = DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST);
            if (contacts == null) {
                contacts = device.await(DeviceImCodec.CONTACT_LIST, 30000);
            }
            assertNotNull("the contact list follows the login result", contacts);
            assertEquals(new HashSet(Arrays.asList("bob@example.com", "carol@example.com")),
                         new HashSet(DeviceImCodec.contactIds(contacts)));

            // The connector must receive the message in the conversation "c1" that the device
            // used.
            assertEquals("c1", sendMessage(device, LCS, lcs, "bob@example.com").conversation);
            DeviceImCodec.Record answer = receiveAnswer(device, lcs, "bob@example.com", "alice@example.com");
            assertEquals("bob@example.com", answer.string(1));
            assertEquals("c1", answer.string(4));

            device.send(DeviceImCodec.logout(LCS));
        }
    }

    /** The login result code of a sign-in's answer. */
    private static int result(List records) {
        // Field 1 of the login result record is the result code, 0 for success; signIn returns
        // only answers that hold this record.
        return DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1);
    }

    /**
     * The sign-in each service shares: a wrong password is refused with the given code and no
     * contacts, the right one accepted (0). Returns the records of the accepted sign-in.
     */
    private static List signInAfterRefusal(Gateway gateway, ImDevice device, int service, String user, int refusal,
                                           int capabilities) throws Exception {
        // Both sign-ins use the same device and gateway, so the refused one must leave nothing
        // that blocks the second.
        List records = gateway.signIn(device, service, user, WRONG_PASSWORD, capabilities);
        assertEquals("a wrong password is refused", refusal, result(records));
        // A refused sign-in brings no contact list.
        assertNull(DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST));
        records = gateway.signIn(device, service, user, PASSWORD, capabilities);
        assertEquals(0, result(records));
        return records;
    }

    /** The contact ids of the contact list that comes with the login result. */
    private static List contactIds(List records) {
        // Requires the list in the same answer as the login result; LCS, where it can come later,
        // does its own lookup.
        DeviceImCodec.Record contacts = DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST);
        assertNotNull("the contact list comes with the login result", contacts);
        return DeviceImCodec.contactIds(contacts);
    }

    /**
     * The device sends a message to the contact in its conversation "c1": returns it as the IM
     * server received it.
     */
    private static Message sendMessage(ImDevice device, int service, ImServer server, String contact) throws Exception {
        // The body "hello bob" and the conversation "c1" are what the callers check for later.
        device.send(DeviceImCodec.message(service, "c1", contact, "hello bob"));
        // Waits up to 30 s; null means the message never reached the server.
        Message sent = server.nextMessage(30000);
        assertNotNull("the message reaches the IM server", sent);
        assertEquals(contact, sent.to);
        assertEquals("hello bob", sent.body);
        return sent;
    }

    /** The contact answers the user through the IM server: returns the message as the device got it. */
    private static DeviceImCodec.Record receiveAnswer(ImDevice device, ImServer server, String contact, String user)
        throws Exception {
        // deliver's return value must be true for the server to have taken the answer.
        assertTrue(server.deliver(contact, user, "hi alice"));
        // Waits up to 30 s for a message record; its body is in field 5 for every service here.
        DeviceImCodec.Record answer = device.await(DeviceImCodec.MESSAGE, 30000);
        assertNotNull("the answer reaches the device", answer);
        assertEquals("hi alice", answer.string(5));
        return answer;
    }

    /**
     * Service ids resolve only for enabled services; property keys carry the service id and
     * version.
     */
    @Test
    public void serviceRegistryRules() throws Exception {
        // Registering a name no service has does not throw.
        ServiceRegistry.registerService("jabber");
        ServiceRegistry.registerService("nosuchservice");
        assertEquals("jabber", ServiceRegistry.getServiceName(JABBER));
        try {
            // Id 3 exists as a service but was not registered here, so it is not named.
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
        // An unknown name gives id 0 instead of an exception.
        assertEquals(0, ServiceRegistry.getServiceId("nosuchservice"));
        // The key is the property name, then the service id, then the version; a null version
        // leaves that part out.
        assertEquals("timeout.5.2", ServiceRegistry.buildPropertyKey("jabber", "2", "timeout"));
        assertEquals("timeout.5", ServiceRegistry.buildPropertyKey("jabber", null, "timeout"));
    }
}
