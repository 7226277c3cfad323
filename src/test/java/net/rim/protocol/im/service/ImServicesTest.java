/*
 * Runs an IM service's device session inside the test JVM, with no server or relay: a session is
 * made and logged in as ImPacket would, and its packets for the device go through a DeviceLink
 * that decodes them onto a shared queue. await reads that queue and keeps only the packet holding
 * the wanted record, so the order of other packets does not matter. Simulator mode is set once
 * before any test. The Sametime test points the service at a local community server through public
 * properties, enables and registers it, then waits for the service's own login before any device
 * signs in.
 */
package net.rim.protocol.im.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.im.packet.ImPacket;
import net.rim.protocol.im.threads.PacketProcessorThread;
import standin.im.DeviceImCodec;
import standin.im.Message;
import standin.sametime.CommunityServer;
import sun.misc.Unsafe;

/**
 * The IM services without the server: a device session of each service is driven as the BBIM
 * layer drives it (ImPacket's calls on ImService and ImServiceSession), against a stand-in of the
 * service's server on this machine. What the session sends to the device is read back with the
 * device stand-in's codec.
 */
public class ImServicesTest {

    /**
     * The Sametime service id, used with ServiceRegistry.getService and as the sign-in's service
     * id.
     */
    private static final int SAMETIME = 1;

    /** The packets the services sent to the device, as records. */
    private static final LinkedBlockingQueue toDevice = new LinkedBlockingQueue();

    /**
     * Stands for the BBIM layer's packet thread, which only passes on what the sessions send. It
     * is never started, and it is made without its constructor, which needs the running layer.
     */
    static final class DeviceLink extends PacketProcessorThread {
        /**
         * Never runs, as deviceLink creates the instance without a constructor; the super call is
         * there only because the class must have a constructor.
         */
        private DeviceLink() {
            super(null, null);
        }

        /**
         * Each packet is serialized and read back with the device codec, so the queue holds the
         * same records a device would get.
         */
        @Override
        public void sendPacket(ImPacket packet) {
            try {
                // EOFException means the codec ran out of bytes; sendPacket cannot throw a checked
                // exception, so it is wrapped.
                toDevice.add(DeviceImCodec.read(packet.toByteArray()));
            } catch (java.io.EOFException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Reads Unsafe's static singleton field by reflection, and allocateInstance creates a
     * DeviceLink with default field values and no constructor run.
     */
    private static PacketProcessorThread deviceLink() throws Exception {
        Field f = Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        return (PacketProcessorThread) ((Unsafe) f.get(null)).allocateInstance(DeviceLink.class);
    }

    /** A simulator run: no database-backed administration is needed. */
    @BeforeClass
    public static void simulatorMode() {
        // Makes ServiceRegistry and the services run without the database-backed administration.
        MDSMode.setMode(MDSMode.SIMULATOR);
    }

    /** The records of the next packet to the device that holds the record, skipping others. */
    private static List await(int record, long millis) throws InterruptedException {
        // One deadline across all polls, so skipped packets do not extend the wait.
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            // Polls for the time left; a packet without the record is dropped, and null comes back
            // once the deadline passes.
            List records = (List) toDevice.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (records != null && DeviceImCodec.find(records, record) != null)
                return records;
        }
        return null;
    }

    /** What ImPacket does with a sign-in record: a new session of the service, then its login. */
    private static ImServiceSession signIn(int serviceId, String device, String user, String password) throws Exception {
        // The service must already be registered, or the registry has no service for this id.
        ImService service = ServiceRegistry.getService(serviceId);
        ImServiceSession session = service.newSession("S00005", device, deviceLink(), 50000);
        // Session id, last access time and capabilities are set before the login, in that order.
        session.onSetSessionID(1);
        session.setLastDeviceAccess(System.currentTimeMillis());
        session.setClientCapabilities(0);
        // The user and password are taken by position from this long call; the other values stay
        // fixed for every sign-in.
        session.onLoginRequest(serviceId, 1, 50000, "1", "5.0.0", device, user, password, null, 0, null, null, 0,
                               null, null, null, null, null, null, null, "1", null, null, null);
        return session;
    }

    /**
     * Sametime: the gateway logs in to the community as a server application; a wrong password
     * is refused with 102; the device signs in, gets the two contacts of its buddy list, sends a
     * message that reaches the contact and gets the contact's answer.
     */
    @Test
    public void sametime() throws Exception {
        // Port 0, so the community server picks a free port, which the service is then given.
        CommunityServer community = new CommunityServer(0);
        try {
            community.addAccount("alice", "secret", "Alice", new String[] {"bob", "carol"});
            // Host and port must be set before the service is registered, as that is when it
            // connects to the community.
            RimPublicProperties.getInstance().setProperty("improxy.host", "localhost");
            RimPublicProperties.getInstance().setProperty("improxy.port", String.valueOf(community.getPort()));
            Features.addFeatures("sametime");
            ServiceRegistry.registerService("sametime");
            ImService service = ServiceRegistry.getService(SAMETIME);
            // Polls the login flag every 100 ms for up to 10 s.
            for (int i = 0; i < 100 && !service.isLoggedIn(); i++)
                Thread.sleep(100);
            assertTrue("the gateway logs in to the community", service.isLoggedIn());
            // the rest of the service's login callback runs after the flag is set
            Thread.sleep(2000);

            // Each sign-in has its own device id, so the refused and the accepted sessions are
            // separate.
            signIn(SAMETIME, "2100000a", "alice", "wrong");
            List records = await(DeviceImCodec.LOGIN_RESULT, 20000);
            assertEquals(102, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));
            // the refused session ends after it has told the device
            for (int i = 0; i < 100 && service.getSession("2100000a") != null; i++)
                Thread.sleep(100);

            // The session is kept, as the message below goes through its onMessage.
            ImServiceSession session = signIn(SAMETIME, "2100000b", "alice", "secret");
            records = await(DeviceImCodec.LOGIN_RESULT, 30000);
            assertEquals(0, DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT).integer(1));
            DeviceImCodec.Record contacts = DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST);
            assertNotNull("the contact list comes with the login result", contacts);
            assertEquals(new HashSet(Arrays.asList("bob", "carol")), new HashSet(DeviceImCodec.contactIds(contacts)));

            // The device's message to bob in conversation "c1"; the community must see it from
            // "alice".
            session.onMessage("bob", null, "bob", "c1", "hello bob", null);
            Message sent = community.nextMessage(20000);
            assertNotNull("the message reaches the community", sent);
            assertEquals("alice", sent.from);
            assertEquals("bob", sent.to);
            assertEquals("hello bob", sent.body);

            // bob answers, and the device must get it with the sender in field 1 and the body in
            // field 5.
            assertTrue(community.deliver("bob", "alice", "hi alice"));
            records = await(DeviceImCodec.MESSAGE, 20000);
            assertNotNull("the answer reaches the device", records);
            DeviceImCodec.Record answer = DeviceImCodec.find(records, DeviceImCodec.MESSAGE);
            assertEquals("bob", answer.string(1));
            assertEquals("hi alice", answer.string(5));
        } finally {
            // The community closes even when an assertion fails.
            community.close();
        }
    }
}
