package net.rim.protocol.yahoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.rim.application.ipproxyservice.ServerProcess;
import standin.device.DeviceSimulator;
import standin.relay.RelaySimulator;
import standin.yahoo.YahooServer;

/**
 * The Yahoo layer (YHO over GME over SRP) of the server started with -proxy -feature yahoo,ippp
 * behind the relay stand-in: the device's Yahoo packets reach the Yahoo stand-in over TCP and its
 * answers come back to the device.
 */
public class YahooLayerTest {

    private static Path home;
    private static RelaySimulator relay;
    private static YahooServer yahoo;
    private static int relayPort;
    private static Process server;
    private static File log;

    @BeforeClass
    public static void startServer() throws Exception {
        int srpPort;
        // Port 0 gives free port numbers; the sockets close at the end of the try so the relay and
        // server can bind those ports.
        try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0)) {
            srpPort = s.getLocalPort();
            relayPort = d.getLocalPort();
        }
        yahoo = new YahooServer(0);
        yahoo.addAccount("alice", "secret");
        // "yhotest" must equal the SRP.AuthenticationString written into the home settings.
        relay = ServerProcess.relay(srpPort, relayPort, "yhotest");
        home = ServerProcess.home("yho", "SRP.Port=" + srpPort + "\nSRP.AuthenticationString=yhotest\nYHO.host=localhost\n"
                                         + "YHO.port=" + yahoo.getPort() + "\nSRP.UidsInetAddrPort=S00005[localhost:"
                                         + srpPort + "]");
        log = new File("target/yahoo-server.log").getAbsoluteFile();
        server = ServerProcess.start(home, log, Collections.<String>emptyList(), "-proxy", "-feature", "yahoo,ippp",
                                     "-notomcat");
        // up once a device's packet reaches the layer and its answer comes back
        try (DeviceSimulator probe = DeviceSimulator.viaRelay(relayPort, 0x2100000d)) {
            // Each run of the lambda fails at once if the server process has ended, resends the
            // probe, and throws SocketTimeoutException from receive when nothing comes back within
            // 2 s; any answer, even an error packet, counts as up.
            ServerProcess.whenUp(() -> {
                assertTrue("the server ended, see " + log, server.isAlive());
                probe.sendData("YHO", packet(6, "1", "probe"));
                return receive(probe, 2000);
            });
        }
    }

    @AfterClass
    public static void stopServer() throws Exception {
        if (server != null) {
            ServerProcess.stop(server);
        }
        if (relay != null) {
            relay.close();
        }
        if (yahoo != null) {
            yahoo.close();
        }
        if (home != null) {
            ServerProcess.delete(home);
        }
    }

    /** A Yahoo packet from the device (protocol version 11), framed as the stand-in frames its own. */
    private static byte[] packet(int opcode, String... arguments) throws IOException {
        // Version 11 and the opcode go into the header, and the two zeros fill the remaining
        // header fields the helper takes.
        return YahooServer.packet(11, opcode, 0, 0, Arrays.asList(arguments));
    }

    /** The device's next Yahoo packet: { opcode, status } and the body (ISO 8859-1) after it. */
    private static Object[] receive(DeviceSimulator device, long timeoutMillis) throws IOException {
        byte[] data = device.receiveData("YHO", timeoutMillis);
        if (data == null) {
            throw new SocketTimeoutException("no Yahoo packet");
        }
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
        // The header is 20 bytes: 8 skipped, a 2-byte body length, a 2-byte opcode, a 4-byte
        // signed status and 4 more skipped. Only `length` body bytes are read, and readFully
        // throws if fewer arrive.
        in.skipBytes(8);
        int length = in.readUnsignedShort();
        int opcode = in.readUnsignedShort();
        int status = in.readInt();
        in.skipBytes(4);
        byte[] body = new byte[length];
        in.readFully(body);
        // ISO 8859-1 maps each byte to one char, so the separator bytes can be matched as the
        // two-character string used by the split below.
        return new Object[] { new int[] { opcode, status }, new String(body, StandardCharsets.ISO_8859_1) };
    }

    /**
     * The device's greeting opens the layer's connection to the Yahoo server, which answers it
     * with a challenge (94). The layer answers the challenge for the device's sign-in: a wrong
     * password is refused ('T', status -1, error 13), the right one accepted with the data that
     * precedes the session ('U'). A message then goes to the server and its answer, from the
     * recipient, comes back.
     */
    @Test
    public void deviceTalksToYahooServer() throws Exception {
        try (DeviceSimulator device = DeviceSimulator.viaRelay(relayPort, 0x2100000b)) {
            // The char 'W' is widened to its int code and passed as the opcode.
            device.sendData("YHO", packet('W', "1", "alice"));
            Object[] helo = receive(device, 30000);
            assertEquals('W', ((int[]) helo[0])[0]);
            assertEquals(1, ((int[]) helo[0])[1]);
            // The body alternates key and value, so the challenge is the element right after the
            // key "94".
            List<String> arguments = Arrays.asList(((String) helo[1]).split("\u00c0\u0080"));
            String challenge = arguments.get(arguments.indexOf("94") + 1);

            // The same sign-in fields are sent with the wrong password first, then with the right
            // one, both answering the one challenge received above.
            device.sendData("YHO", packet('T', "1", "alice", "6", "wrong", "96", challenge));
            Object[] refused = receive(device, 30000);
            assertEquals('T', ((int[]) refused[0])[0]);
            assertEquals(-1, ((int[]) refused[0])[1]);
            // The whole refusal body is compared, separators and trailing separator included.
            assertEquals("1\u00c0\u0080alice\u00c0\u008066\u00c0\u008013\u00c0\u0080", refused[1]);

            device.sendData("YHO", packet('T', "1", "alice", "6", "secret", "96", challenge));
            Object[] accepted = receive(device, 30000);
            assertEquals('U', ((int[]) accepted[0])[0]);
            assertEquals(0, ((int[]) accepted[0])[1]);

            device.sendData("YHO", packet(6, "1", "alice", "5", "bob", "14", "hello"));
            Object[] answer = receive(device, 30000);
            assertEquals(6, ((int[]) answer[0])[0]);
            // the server sends back the arguments with sender (1) and recipient (5) swapped
            assertEquals("5\u00c0\u0080alice\u00c0\u00801\u00c0\u0080bob\u00c0\u008014\u00c0\u0080hello\u00c0\u0080", answer[1]);
        }
    }

    /**
     * A device that sends a message without having greeted the server has no connection: the
     * layer answers with its error packet (opcode 0x2004), status -254 (an I/O error).
     */
    @Test
    public void messageWithoutConnectionIsAnError() throws Exception {
        // This PIN never sends a greeting, so the layer has no connection open for it when the
        // message arrives.
        try (DeviceSimulator device = DeviceSimulator.viaRelay(relayPort, 0x2100000c)) {
            device.sendData("YHO", packet(6, "1", "carol", "5", "bob", "14", "hi"));
            Object[] error = receive(device, 30000);
            assertEquals(0x2004, ((int[]) error[0])[0]);
            assertEquals(-254, ((int[]) error[0])[1]);
        }
    }
}
