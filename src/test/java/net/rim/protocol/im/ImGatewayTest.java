package net.rim.protocol.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.exception.CwaException;
import net.rim.protocol.im.service.ServiceRegistry;
import standin.groupwise.GroupWiseServer;
import standin.im.DeviceImCodec;
import standin.im.ImDevice;
import standin.relay.RelaySimulator;
import standin.xmpp.XmppServer;

/**
 * The IM gateway: a device signs in to an IM server (XMPP, GroupWise) through the server's IM
 * graph (BBIM over GME over SRP, through the relay stand-in), reads its contacts and chats both
 * ways; and the rules of the IM service registry.
 */
public class ImGatewayTest {

    private static final int JABBER = 5;

    private static final int GROUPWISE = 3;

    /** The key the server and the relay stand-in share. */
    private static final String AUTHENTICATION = "imtest";

    private static RelaySimulator relay;

    private static int relayPort;

    private Process server;

    /** The server has answered a sign-in since it started. */
    private boolean serverUp;

    @BeforeClass
    public static void startRelay() throws IOException {
        try (java.net.DatagramSocket s = new java.net.DatagramSocket(0)) {
            relayPort = s.getLocalPort();
        }
        relay = new RelaySimulator(Integer.parseInt(RimPublicProperties.getInstance().getProperty("SRP.Port", "3101")),
                                   relayPort, AUTHENTICATION);
        Thread t = new Thread(() -> {
            try {
                relay.run();
            } catch (IOException e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @AfterClass
    public static void stopRelay() throws IOException {
        relay.close();
    }

    @After
    public void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    /**
     * Starts the server on the IM graph with one IM feature and the given settings (-Dkey=value).
     */
    private void startServer(String feature, String... settings) throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        List command = new ArrayList(Arrays.asList(java, "-cp", System.getProperty("java.class.path")));
        command.add("-DSRP.UidsInetAddrPort=S00005[localhost:"
                    + RimPublicProperties.getInstance().getProperty("SRP.Port", "3101") + "]");
        command.add("-DSRP.AuthenticationString=" + AUTHENTICATION);
        command.addAll(Arrays.asList(settings));
        command.addAll(Arrays.asList("net.rim.application.ipproxyservice.IPProxyServiceApplication",
                                     "-simulator:imbes", "-feature", feature, "-notomcat"));
        server = new ProcessBuilder(command).redirectErrorStream(true)
            .redirectOutput(new File("target/im-server-" + feature + ".log")).start();
    }

    /**
     * Signs in and returns the records of the answer. Until the server first answers (it may still
     * be starting) the request is repeated every second.
     */
    private List signIn(ImDevice device, int service, String user, String password) throws Exception {
        long deadline = System.currentTimeMillis() + 60000;
        while (device.receive(500) != null) {
            // answers to earlier tries
        }
        while (System.currentTimeMillis() < deadline) {
            device.send(DeviceImCodec.login(service, "5.0.0:1", user, password, null, null));
            List records = device.receive(serverUp ? 30000 : 1000);
            if (records != null && DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT) != null) {
                serverUp = true;
                return records;
            }
        }
        fail("the server never answered the sign-in");
        return null;
    }

    /**
     * XMPP: the device signs in, gets the two contacts of its roster, sends a message that the
     * XMPP server receives, and gets the contact's answer. A wrong password is refused by the
     * XMPP server and reported with 102; an id without a domain is refused by the gateway with
     * 110.
     */
    @Test
    public void jabber() throws Exception {
        XmppServer xmpp = new XmppServer(0, "example.com");
        try (ImDevice device = new ImDevice(relayPort, 0x2100000c)) {
            xmpp.addAccount("alice@example.com", "secret", new String[] {"bob@example.com", "carol@example.com"});
            startServer("jabber", "-Dimproxy.host=localhost", "-Dimproxy.port=" + xmpp.getPort());

            List records = signIn(device, JABBER, "alice@example.com", "wrong");
            assertEquals(102, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));
            assertNull(DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST));
            records = signIn(device, JABBER, "alice", "secret");
            assertEquals(110, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));

            records = signIn(device, JABBER, "alice@example.com", "secret");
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
        } finally {
            xmpp.close();
        }
    }

    /**
     * GroupWise (over TLS): a wrong password is reported with 102; the device signs in, gets its
     * two contacts, sends a message that the GroupWise server receives in a new conference, and
     * gets the contact's answer in it.
     */
    @Test
    public void groupWise() throws Exception {
        File store = new File("target/groupwise-standin.p12");
        if (!store.exists()) {
            GroupWiseServer.createKeyStore(store);
        }
        GroupWiseServer groupwise = new GroupWiseServer(0, store);
        try (ImDevice device = new ImDevice(relayPort, 0x2100000e)) {
            groupwise.addAccount("alice", "secret", "cn=alice,o=example", "Alice",
                                 new String[] {"cn=bob,o=example", "cn=carol,o=example"});
            startServer("groupwise", "-Dimproxy.host=localhost", "-Dimproxy.port=" + groupwise.getPort(),
                        "-Djavax.net.ssl.trustStore=" + store.getAbsolutePath(),
                        "-Djavax.net.ssl.trustStorePassword=" + GroupWiseServer.STORE_PASSWORD);

            List records = signIn(device, GROUPWISE, "alice", "wrong");
            assertEquals(102, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));

            records = signIn(device, GROUPWISE, "alice", "secret");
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
        } finally {
            groupwise.close();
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
