/*
 * Runs the server as a child process with the smp feature, a relay simulator in front of its SRP
 * port, and a temporary home whose settings give the SMSC listen port and the one ESME account
 * allowed to bind. The test acts as that ESME through the SMPP library. It waits until the SMSC
 * port accepts connections, checks that a wrong password is refused, binds, and then exchanges
 * messages with simulated devices through the relay in both directions, including binary data and
 * a device whose PIN has its top bit set. The static fields are filled by startServer and shared
 * by the test and stopServer.
 */
package net.rim.protocol.smp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.smpp.Session;
import org.smpp.TCPIPConnection;
import org.smpp.pdu.BindResponse;
import org.smpp.pdu.BindTransciever;
import org.smpp.pdu.DeliverSM;
import org.smpp.pdu.PDU;
import org.smpp.pdu.SubmitSM;
import org.smpp.util.ByteBuffer;

import net.rim.application.ipproxyservice.ServerProcess;
import standin.device.DeviceSimulator;
import standin.relay.RelaySimulator;

/**
 * The SMPP gateway: the server started with -proxy -feature smp plays the SMSC for an SMPP client
 * (ESME) on this machine and carries its messages to and from devices through GME, SRP and the
 * relay stand-in.
 */
public class SmppTest {

    /**
     * PIN of the main simulated device; its hex form, "2100000a", is also used later as the
     * plain-PIN destination of a submit_sm.
     */
    private static final int PIN = 0x2100000a;

    private static Path home;
    private static RelaySimulator relay;
    private static int relayPort, smscPort;
    private static Process server;
    private static File log;

    @BeforeClass
    public static void startServer() throws Exception {
        int srpPort;
        // Binding to port 0 lets the system choose free ports. The sockets are closed when the try
        // ends so that the relay and the server can bind those same numbers.
        try (ServerSocket s = new ServerSocket(0); ServerSocket m = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0)) {
            srpPort = s.getLocalPort();
            smscPort = m.getLocalPort();
            relayPort = d.getLocalPort();
        }
        // The relay gets both ports and the authentication string, which the home settings below
        // repeat as SRP.AuthenticationString.
        relay = ServerProcess.relay(srpPort, relayPort, "smptest");
        // the relay's id and address (SRP.UID names the relay that messages from above go to), and
        // SMP.authentication: "short code, system id, password" of the one ESME that may bind
        home = ServerProcess.home("smp", "SRP.Port=" + srpPort + "\nSRP.AuthenticationString=smptest\nSRP.UID=S00005"
                                         + "\nSRP.UidsInetAddrPort=S00005[localhost:" + srpPort + "]\nSMP.listen.port="
                                         + smscPort + "\nSMP.authentication=4455,esme,secret");
        // An absolute path lets every failure message name the log file wherever the build runs.
        log = new File("target/smp-server.log").getAbsoluteFile();
        server = ServerProcess.start(home, log, Collections.<String>emptyList(), "-proxy", "-feature", "smp", "-notomcat");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Each resource is checked for null because startServer may have failed part way, and
        // cleanup must still release what was created.
        if (server != null) {
            ServerProcess.stop(server);
        }
        if (relay != null) {
            relay.close();
        }
        if (home != null) {
            ServerProcess.delete(home);
        }
    }

    /** A client session bound as transceiver; the bind response's status is checked by the caller. */
    private static BindResponse bind(Session session, String password) throws Exception {
        // The system id and the password must match the "esme" and "secret" entries of
        // SMP.authentication for the bind to succeed.
        BindTransciever request = new BindTransciever();
        request.setSystemId("esme");
        request.setPassword(password);
        // 0x34 is the SMPP 3.4 interface version.
        request.setInterfaceVersion((byte) 0x34);
        return session.bind(request);
    }

    /** The SMSC port answers once the layer is up; until then connects are refused. */
    private static Session connect() throws Exception {
        // Polls for up to 120 s. The liveness check on each turn makes a crashed server fail at
        // once with the log path instead of waiting for the deadline.
        long deadline = System.currentTimeMillis() + 120000;
        while (true) {
            assertTrue("the server ended, see " + log, server.isAlive());
            // The probe connection is opened only to learn that the port listens and is closed
            // right away; the Session opens its own connection.
            try (Socket probe = new Socket("localhost", smscPort)) {
                break;
            } catch (IOException e) {
                assertTrue("the SMSC port never opened, see " + log, System.currentTimeMillis() < deadline);
                Thread.sleep(500);
            }
        }
        return new Session(new TCPIPConnection("localhost", smscPort));
    }

    /** An SMP packet as the device sends it: version 0x10, then the payload entry (tag 1, length, bytes). */
    private static byte[] smpPacket(String text) throws IOException {
        return smpPacket(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] smpPacket(byte[] payload) throws IOException {
        // Example: "hi" gives 0x10, 0x01, 0x00 0x02 (the big-endian length written by writeShort),
        // then 'h' and 'i', six bytes in all.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0x10);
        out.writeByte(1);
        out.writeShort(payload.length);
        out.write(payload);
        return bytes.toByteArray();
    }

    /**
     * A wrong password is refused with ESME_RINVPASWD (14). The bound ESME gets the device's
     * message in a deliver_sm from the encoded device address to the short code, and its answer to
     * that address, and a submit_sm to the plain PIN, reach the device. A device whose PIN has its
     * top bit set is heard too.
     */
    @Test
    public void esmeAndDeviceExchangeMessages() throws Exception {
        // The refused bind uses its own session, which is closed before a new connection binds
        // with the right password.
        Session refused = connect();
        assertEquals(14, bind(refused, "wrong").getCommandStatus());
        refused.close();

        Session esme = connect();
        assertEquals(0, bind(esme, "secret").getCommandStatus());
        // try-with-resources closes the device, and the finally block unbinds the ESME even when
        // an assertion fails.
        try (DeviceSimulator device = DeviceSimulator.viaRelay(relayPort, PIN)) {
            // until SRP is up the relay has no server to hand the message to: sent again each 2 s
            DeliverSM deliver = null;
            // Each pass resends the packet and waits 2 s. Timeouts and PDUs other than deliver_sm
            // are ignored, so the message may go out several times before the layer is up; the 90
            // s deadline bounds the loop.
            for (long deadline = System.currentTimeMillis() + 90000; deliver == null;) {
                assertTrue("no deliver_sm came, see " + log, System.currentTimeMillis() < deadline);
                device.sendData("SMP", smpPacket("hello esme"));
                PDU pdu = esme.receive(2000);
                if (pdu instanceof DeliverSM) {
                    deliver = (DeliverSM) pdu;
                    // Answering each deliver_sm with its own generated response acknowledges it to
                    // the SMSC.
                    esme.respond(deliver.getResponse());
                }
            }
            assertEquals("hello esme", deliver.getShortMessage());
            assertEquals("4455", deliver.getDestAddr().getAddress());
            String from = deliver.getSourceAddr().getAddress();
            // Only the "4455:" prefix is checked; the whole address is used unchanged as a reply
            // destination below.
            assertTrue(from, from.startsWith("4455:"));

            // Both addressing forms, the address taken from the deliver_sm and the PIN in hex,
            // must reach the same device.
            for (String to : new String[] {from, Integer.toHexString(PIN)}) {
                SubmitSM submit = new SubmitSM();
                submit.setDestAddr(to);
                submit.setShortMessage("hi device " + to);
                assertEquals(0, esme.submit(submit).getCommandStatus());
                // The device must receive exactly the packet that smpPacket builds for the same
                // text, so the server frames messages the same way.
                byte[] received = device.receiveData("SMP", 30000);
                assertNotNull("the message to " + to + " reaches the device", received);
                assertTrue(new String(received, StandardCharsets.UTF_8),
                           Arrays.equals(smpPacket("hi device " + to), received));
            }
            // binary data (data_coding 4) reaches the device byte for byte
            byte[] binary = {(byte) 0x80, (byte) 0xC3, 0, (byte) 0xFF, 0x41};
            SubmitSM submit = new SubmitSM();
            submit.setDestAddr(Integer.toHexString(PIN));
            // With data_coding 4 the bytes 0x80, 0x00 and 0xFF must arrive unchanged, which a text
            // conversion would break.
            submit.setDataCoding((byte) 4);
            submit.setShortMessageData(new ByteBuffer(binary));
            assertEquals(0, esme.submit(submit).getCommandStatus());
            assertTrue("binary data reaches the device unchanged", Arrays.equals(smpPacket(binary), device.receiveData("SMP", 30000)));
            // a PIN from 0x80000000 up is encoded the same way
            try (DeviceSimulator high = DeviceSimulator.viaRelay(relayPort, 0xa100000a)) {
                high.sendData("SMP", smpPacket("hello from a100000a"));
                PDU pdu = esme.receive(30000);
                assertTrue("no deliver_sm came, see " + log, pdu instanceof DeliverSM);
                esme.respond(((DeliverSM) pdu).getResponse());
                assertEquals("hello from a100000a", ((DeliverSM) pdu).getShortMessage());
            }
        } finally {
            // Unbind comes before close so the binding ends cleanly even after a failed assertion.
            esme.unbind();
            esme.close();
        }
    }
}
