/*
 * Runs the BBSIP connector as a separate server process behind a RelaySimulator, and checks that
 * SIP traffic crosses it in both directions between a DeviceSimulator and a SipServer. The test
 * first takes three free ports. It then writes the connector's home and cached property file and
 * starts the process. The first device-to-server send is handed to ServerProcess.whenUp. After
 * that it checks the pings, a single message back to the device, and two messages packed in one
 * datagram. The finally block stops the process, closes the relay and deletes the home, whatever
 * failed earlier.
 */
package net.rim.protocol.bbsip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import net.rim.application.ipproxyservice.ServerProcess;
import net.rim.application.ipproxyservice.Version;
import standin.device.DeviceSimulator;
import standin.relay.RelaySimulator;
import standin.sip.SipServer;

/**
 * The SIP connector graph (-rbbsip NAME: BBSIP over GME over SRP) started behind the relay
 * stand-in, with the SIP server stand-in as its peer. Its settings come from the cache file that
 * stands for the management database: the relay's address, the database status the BBSIP layer
 * waits for, the SIP server and the layer's own UDP port.
 */
public class BBSIPLayerTest {

    /**
     * The connector name given after -rbbsip is also part of the cached property file's name, so
     * the two always agree.
     */
    private static final String NAME = "SIPTEST";

    /**
     * The layer pings the SIP server once it is up; a device's SIP message then reaches the SIP
     * server over UDP, and the SIP server's message for the device (its uid header naming the PIN)
     * comes back to the device.
     */
    @Test
    public void layerCarriesSipBetweenDeviceAndServer() throws Exception {
        int srpPort;
        int relayPort;
        int listenPort;
        // Binding to port 0 lets the system choose free ports; the sockets are closed at once so
        // the relay and the server process can bind those ports themselves.
        try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0);
             DatagramSocket l = new DatagramSocket(0)) {
            srpPort = s.getLocalPort();
            relayPort = d.getLocalPort();
            listenPort = l.getLocalPort();
        }
        // The authentication string written here is the one the relay is built with on the next
        // line, so the two must match.
        Path home = ServerProcess.home("bbsip", "SRP.Port=" + srpPort + "\nSRP.AuthenticationString=siptest");
        File log = new File("target/bbsip-server.log").getAbsoluteFile();
        RelaySimulator relay = ServerProcess.relay(srpPort, relayPort, "siptest");
        Process server = null;
        // The device PIN 0x2100000e is the value the SIP server's messages carry in their
        // x-rim-bbsip-uid header below; changing one means changing the other.
        try (SipServer sip = new SipServer(0); DeviceSimulator device = DeviceSimulator.viaRelay(relayPort, 0x2100000e)) {
            // The SipServer is bound first so its port can go into the file, and the file is
            // written before the process starts so it is in place at startup; SRP.UidsInetAddrPort
            // ties the UID S00005 to the local SRP port.
            Files.write(home.resolve("config/" + NAME + "." + Version.getVersionString() + ".cached.property"),
                        ("SRP.UID=S00005\nSRP.UidsInetAddrPort=S00005[localhost:" + srpPort + "]\nbbsip.DBConnectionStatus=1\n"
                         + "bbsip.primsipservername=localhost\nbbsip.primsipserverport=" + sip.getPort()
                         + "\nbbsip.listenport=" + listenPort + "\n").getBytes(StandardCharsets.ISO_8859_1));
            // The effectively final copy is needed because the lambda below reads it, while server
            // must stay assignable for the finally block.
            final Process started = ServerProcess.start(home, log, Collections.singletonList("-DBESMonitor.Enabled=false"),
                                                        "-rbbsip", NAME, "-notomcat");
            server = started;

            String invite = "INVITE sip:bob@example.com SIP/2.0\r\nCall-Id: c1\r\nCSeq: 1 INVITE\r\nContent-Length: 0\r\n\r\n";
            // Each call fails with an assertion if the process has already ended; otherwise it
            // sends the INVITE and waits 2 s for it at the SIP server, and a null result becomes a
            // SocketTimeoutException.
            String received = ServerProcess.whenUp(() -> {
                assertTrue("the server ended, see " + log, started.isAlive());
                device.sendData("BBSIP", invite.getBytes(StandardCharsets.ISO_8859_1));
                String m = sip.nextMessage(2000);
                if (m == null) {
                    throw new SocketTimeoutException("no message at the SIP server");
                }
                return m;
            });
            assertEquals(invite, received);
            // Checked only after the INVITE has crossed, when the layer is known to be running.
            assertTrue("the layer pings the SIP server", sip.getPings() > 0);

            String message = "MESSAGE sip:alice@example.com SIP/2.0\r\nx-rim-bbsip-uid: 2100000e\r\nCall-Id: c2\r\n"
                             + "CSeq: 1 MESSAGE\r\nContent-Length: 5\r\n\r\nhello";
            assertTrue(sip.send(message));
            // Waits up to 30 s; a null on timeout becomes a null string, so assertEquals reports a
            // mismatch rather than throwing NullPointerException.
            byte[] data = device.receiveData("BBSIP", 30000);
            assertEquals(message, data == null ? null : new String(data, StandardCharsets.ISO_8859_1));

            // Two messages in one datagram from the SIP server both reach the device.
            String second = "MESSAGE sip:alice@example.com SIP/2.0\r\nx-rim-bbsip-uid: 2100000e\r\nCall-Id: c3\r\n"
                            + "CSeq: 2 MESSAGE\r\nContent-Length: 3\r\n\r\nbye";
            assertTrue(sip.send(message + second));
            // A set, because the two messages may reach the device in either order; a null from a
            // timed-out receive lands in the set and makes the equality fail.
            Set<String> received2 = new HashSet<String>();
            for (int i = 0; i < 2; i++) {
                data = device.receiveData("BBSIP", 30000);
                received2.add(data == null ? null : new String(data, StandardCharsets.ISO_8859_1));
            }
            assertEquals(new HashSet<String>(Arrays.asList(message, second)), received2);
        } finally {
            // server is still null when anything before the start threw, and then there is no
            // process to stop.
            if (server != null) {
                ServerProcess.stop(server);
            }
            relay.close();
            ServerProcess.delete(home);
        }
    }
}
