/*
 * Exercises the protocol stack in two ways. Class setup starts a TCP echo server on a daemon
 * thread and one server process on free UDP and TCP ports, shared by the two integration tests: a
 * DeviceSimulator opens IPPP connections to the echo server, and a raw socket logs into SRPH,
 * pushes GME messages to the simulated device and reads back what the device sends. The remaining
 * tests need no server and round-trip single packets of GPAK, MDP, GME, IPPP and SRP through their
 * byte encodings, including inputs that must be refused. Server and echo socket are torn down once
 * in stop.
 */
package net.rim.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Iterator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.rim.application.ipproxyservice.ServerProcess;
import net.rim.crypto.mac.Hmac;
import net.rim.protocol.gme.implementation.message.DataMessage;
import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.protocol.gme.compressionencryption.PlainPayloadCipher;
import net.rim.protocol.gpaklayer.packet.DataPacket;
import net.rim.protocol.gpaklayer.packet.Packet;
import net.rim.protocol.gpaklayer.sized.IntegerPayload;
import net.rim.protocol.gpaklayer.sized.PrefixedPayload;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacketFactory;
import net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket;
import net.rim.protocol.iplayer.packet.tcp.TcpProtocol;
import net.rim.protocol.mdplayer.packets.ControlPacketAck;
import net.rim.protocol.mdplayer.packets.Datagram;
import net.rim.protocol.mdplayer.packets.DatagramAck;
import net.rim.protocol.mdplayer.packets.FlaggedPacket;
import net.rim.protocol.mdplayer.packets.PacketAck;
import net.rim.protocol.mdplayer.packets.PingPacket;
import net.rim.protocol.srp.auth.SrpKeyUtil;
import net.rim.protocol.srp.command.Command2;
import net.rim.protocol.srp.command.ReceiveCommand;
import net.rim.protocol.srp.command.RegisterCommand;
import net.rim.protocol.srp.command.UpdateCommand;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.ByteArrayElement;
import net.rim.protocol.srp.packet.element.Element2;
import net.rim.protocol.srp.packet.element.IntegerElement;
import standin.device.DeviceSimulator;

/**
 * A device's connection through the server over the simulator stack (IPPP, GME, MDP, GPAK, UDP),
 * and the encodings of the layers' packets.
 */
public class LayersTest {

    /**
     * Started once for the class and destroyed in stop.
     */
    private static Process server;

    /**
     * Closing it in stop ends the accept loop.
     */
    private static ServerSocket echo;

    /** The UDP ports of the server and of the device, and the TCP port of SRPH */
    private static int serverPort, devicePort, srphPort;

    @BeforeClass
    public static void startServerAndEchoServer() throws IOException {
        // Port 0 lets the system choose; the tests read the port back with getLocalPort.
        echo = new ServerSocket(0);
        Thread t = new Thread(() -> {
            // One client at a time: bytes are echoed until read returns -1 at the client's end of
            // stream, then the socket is closed by the try.
            while (!echo.isClosed()) {
                // An IOException from accept after close ends the loop at the isClosed check; one
                // from a client only drops that client.
                try (Socket s = echo.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    byte[] b = new byte[1024];
                    for (int n; (n = in.read(b)) > 0;) {
                        out.write(b, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                    // next client
                }
            }
        });
        // Daemon, so a thread still waiting in accept cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
        // the server runs in a folder of its own with a copy of config/ naming free UDP ports, so that
        // other servers on this machine do not take its datagrams
        try (DatagramSocket a = new DatagramSocket(0); DatagramSocket b = new DatagramSocket(0);
             ServerSocket c = new ServerSocket(0)) {
            // The probe sockets close at the end of the try, so the ports are only picked, not
            // held, when the server binds them.
            serverPort = a.getLocalPort();
            devicePort = b.getLocalPort();
            srphPort = c.getLocalPort();
        }
        // The server receives on serverPort and sends to devicePort, the same pair every
        // DeviceSimulator below is built with.
        Path home = ServerProcess.home("layers", "UDP.receive.port=" + serverPort + "\nUDP.send.port=" + devicePort
                                                 + "\nSRPH.listen.port=" + srphPort);
        // The server's output is kept in target/layers-server.log.
        server = ServerProcess.start(home, new File("target/layers-server.log").getAbsoluteFile(),
                                     Collections.<String>emptyList(), "-simulator:gprs", "-notomcat");
    }

    @AfterClass
    public static void stop() throws IOException, InterruptedException {
        // waitFor after destroy makes sure the process has ended before the echo socket closes.
        server.destroy();
        server.waitFor();
        echo.close();
    }

    /**
     * Bytes sent by the device reach the TCP server through the server and come back, twice with
     * other data; a port where nothing listens is reported to the device as refused.
     */
    @Test
    public void deviceConnectionThroughTheServer() throws Exception {
        try (DeviceSimulator device = new DeviceSimulator("localhost", serverPort, devicePort, 0x2100000a, "S 00005")) {
            byte[] first = "hello through IPPP".getBytes();
            // Only the first exchange goes through whenUp, since the server process may still be
            // starting; it gets a smaller last argument (5000) than later exchanges (30000).
            byte[] answer = ServerProcess.whenUp(() -> device.exchange("localhost", echo.getLocalPort(), first, first.length, 5000));
            assertArrayEquals(first, answer);
            byte[] second = "second run, other data 0123456789".getBytes();
            // Different and longer data checks that a second connection works after the first.
            assertArrayEquals(second, device.exchange("localhost", echo.getLocalPort(), second, second.length, 30000));

            int closed;
            // Binding port 0 and closing the socket gives a port where nothing listens.
            try (ServerSocket s = new ServerSocket(0)) {
                closed = s.getLocalPort();
            }
            try {
                // The refusal must reach the device as ConnectException; any other result fails.
                device.exchange("localhost", closed, "x".getBytes(), 1, 30000);
                fail("a port where nothing listens must be refused");
            } catch (ConnectException expected) {
                // refused
            }
        }
    }

    /**
     * A backend connected to SRPH (the server's SRP host) sends a GME message to the device, and
     * what the device sends to the backend's content id comes back to the backend.
     */
    @Test
    public void backendThroughSrph() throws Exception {
        Socket socket = null;
        // SRPH may not be listening yet, so connecting is retried every 200 ms for up to 120
        // seconds, then the last ConnectException is rethrown.
        for (long deadline = System.currentTimeMillis() + 120000; socket == null;) {
            try {
                socket = new Socket("localhost", srphPort);
            } catch (ConnectException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e; // the server did not come up
                }
                Thread.sleep(200);
            }
        }
        // The connected socket joins the resources so it closes together with the simulator.
        try (Socket s = socket;
             DeviceSimulator device = new DeviceSimulator("localhost", serverPort, devicePort, 0x2100000a, "S 00005")) {
            // Every read below fails with SocketTimeoutException after 30 seconds of silence
            // instead of hanging.
            s.setSoTimeout(30000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            // the handshake: each side answers the other's challenge with its HMAC under the shared key
            srp(out, RegisterCommand.getInstance(), new ByteArrayElement("backend,SRPHTEST".getBytes()));
            // Element 1 of SRPH's reply is its challenge, answered below.
            byte[] challenge = new SrpPacket(in).getElement(1).getData();
            byte[] ours = "1234@backend".getBytes();
            srp(out, RegisterCommand.getInstance(), new ByteArrayElement(ours));
            // SRPH must answer our challenge with the HMAC over all of its bytes.
            assertArrayEquals(hmac(ours, ours.length), new SrpPacket(in).getElement(1).getData());
            // SRPH's challenge is answered with the HMAC over all but its last byte (length − 1),
            // unlike ours.
            srp(out, RegisterCommand.getInstance(), new ByteArrayElement(hmac(challenge, challenge.length - 1)));
            SrpPacket accepted = new SrpPacket(in);
            assertTrue(accepted.getCommand() instanceof RegisterCommand);
            // Element 2 of the acceptance must be 1.
            assertEquals(1, ((IntegerElement) accepted.getElement(2)).getIntValue().intValue());

            // six messages, one more than SRPH's window of five: the sixth goes out once an ack frees a slot
            for (int i = 0; i < 6; i++) {
                // Each message names the device as destination and SRPHTEST as content id, with
                // transaction ids 7 to 12 so the six differ.
                DataMessage message = new DataMessage();
                message.setVersion(32);
                message.setSource("S 00005".getBytes());
                message.setDestination("2100000a".getBytes());
                message.setTransactionId(7 + i);
                message.setContentId("SRPHTEST".getBytes());
                // The payload is wrapped by PlainPayloadCipher with a null first argument, as in
                // gmeDataMessageRoundTrip.
                message.setPayload(new PlainPayloadCipher().encrypt(null, ("to the device " + i).getBytes()));
                // Each UpdateCommand carries the device id and the encoded GME message as its two
                // elements.
                srp(out, UpdateCommand.getInstance(), new ByteArrayElement("2100000a".getBytes()),
                    new ByteArrayElement(message.asByteArray()));
            }
            // Messages must arrive in order; each is polled with receiveData(…, 1000) until it
            // comes or 30 seconds pass, and a null after that fails the comparison.
            for (int i = 0; i < 6; i++) {
                byte[] data = null;
                for (long deadline = System.currentTimeMillis() + 30000; data == null && System.currentTimeMillis() < deadline;) {
                    data = device.receiveData("SRPHTEST", 1000);
                }
                assertArrayEquals(("to the device " + i).getBytes(), data);
            }

            // Data sent to the content id the backend registered must come back over SRPH.
            device.sendData("SRPHTEST", "to the backend".getBytes());
            SrpPacket received;
            do {
                // Packets are read until the first ReceiveCommand; the others are skipped.
                received = new SrpPacket(in); // statuses of what the backend sent come first
            } while (!(received.getCommand() instanceof ReceiveCommand));
            // the GME data message ends with its payload, decoded for the backend
            String answer = new String(received.getElement(2).getData());
            // Element 2 holds the decoded GME message text, so only the content id and the
            // trailing payload are checked.
            assertTrue(answer, answer.contains("SRPHTEST") && answer.endsWith("to the backend"));
        }
    }

    /**
     * Builds a version 1 SRP packet with the elements in the given order and flushes it, so SRPH
     * has it before the next blocking read.
     */
    private static void srp(DataOutputStream out, Command2 command, Element2... elements) throws IOException {
        SrpPacket packet = new SrpPacket();
        packet.setVersion((byte) 1);
        packet.setCommand(command);
        for (Element2 element : elements) {
            packet.addElement(element);
        }
        packet.writeToStream(out);
        out.flush();
    }

    /** HMAC-SHA1 under the key that SRPH and its clients share */
    private static byte[] hmac(byte[] data, int length) throws Exception {
        // The key is rebuilt on every call; only the first length bytes of data enter the digest.
        Hmac hmac = new Hmac(SrpKeyUtil.toKeyBytes("SRP-AUTHENTICATION-KEY-PLACEHOLDER"), MessageDigest.getInstance("SHA-1"));
        hmac.update(data, 0, length);
        return hmac.doFinal();
    }

    /** GPAK: the header byte carries the address encoding, the extra and the marked flag. */
    @Test
    public void gpakHeaderAndRoundTrip() throws IOException {
        DataPacket packet = new DataPacket();
        packet.setVersion(16);
        packet.setSource(new IntegerPayload(Integer.valueOf(0x2100000a)));
        packet.setDestination(new IntegerPayload(Integer.valueOf(0)));
        packet.setMarked(true);
        packet.getPayload().setData("abc".getBytes());
        byte[] bytes = packet.asByteArray();
        // Byte 0 is the version and byte 1 the header byte, which must be 0x08 | 0x04 = 0x0C for
        // integer addresses with the marked flag.
        assertEquals(16, bytes[0]);
        assertEquals(0x08 | 0x04, bytes[1]);

        Packet read = Packet.fromBytes(bytes);
        assertTrue(read instanceof DataPacket);
        assertTrue(read.isMarked());
        // The integer source reads back as its decimal string.
        assertEquals(String.valueOf(0x2100000a), read.getSource().toString());
        assertArrayEquals("abc".getBytes(), read.getPayload().getData());

        // both addresses share one encoding bit, so a mix cannot be written
        packet.setDestination(new PrefixedPayload());
        // With the destination prefixed and the source an integer, writing must throw IOException.
        try {
            packet.asByteArray();
            fail("mixed address encodings must be refused");
        } catch (IOException expected) {
        }
    }

    /** MDP: the length of a packet decides its kind. */
    @Test
    public void mdpShortPacketKinds() throws IOException {
        // A single zero byte is a ping; 0x80, with the top bit set, is a ping with a requested
        // reply; a single 5 is a datagram ack for reference 5.
        assertTrue(net.rim.protocol.mdplayer.packets.Packet.fromBytes(new byte[] { 0 }) instanceof PingPacket);
        assertTrue(((PingPacket) net.rim.protocol.mdplayer.packets.Packet.fromBytes(new byte[] { (byte) 0x80 })).isPingRequested());
        DatagramAck ack = (DatagramAck) net.rim.protocol.mdplayer.packets.Packet.fromBytes(new byte[] { 5 });
        assertEquals(5, ack.getReferenceId());
        // Two bytes with the top bit set make a packet ack: 0x85 & 0x7F = 5 is the reference id
        // and the second byte the sequence number 3.
        PacketAck packetAck = (PacketAck) net.rim.protocol.mdplayer.packets.Packet.fromBytes(new byte[] { (byte) 0x85, 3 });
        assertEquals(5, packetAck.getReferenceId());
        assertEquals(3, packetAck.getSequenceNumber());
        // Two bytes without the top bit and 0x7F as the second make a control packet ack.
        assertTrue(net.rim.protocol.mdplayer.packets.Packet.fromBytes(new byte[] { 5, 0x7F }) instanceof ControlPacketAck);
    }

    /** MDP: a datagram larger than a packet is split and put together again. */
    @Test
    public void mdpDatagramSplitAndJoin() throws Exception {
        // setPacketLength is static, so the length of 100 applies to every MDP packet made
        // afterwards in this JVM.
        net.rim.protocol.mdplayer.packets.Packet.setPacketLength(100);
        // Values 0 to 255 repeating over 350 bytes show pieces that are lost, doubled or out of
        // order.
        byte[] data = new byte[350];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        // The 9 matches the id the receiving Datagram is made with, and the 2 must come back as
        // its routing point.
        Datagram out = new Datagram(data.length, (byte) 9, (short) 0, (short) 2, data);
        out.setSourceAddress(new byte[4]);
        out.setDestinationAddress(new byte[4]);
        // 350 bytes cannot fit one 100-byte packet, so the list must hold more than one.
        assertTrue(out.getPacketList().size() > 1);

        Datagram in = new Datagram((byte) 9);
        for (Iterator it = out.getPacketList().iterator(); it.hasNext();) {
            byte[] wire = ((net.rim.protocol.mdplayer.packets.Packet) it.next()).serialize();
            // Each piece goes through serialize and fromBytes, as on the wire, before it is added.
            in.addPacket((FlaggedPacket) net.rim.protocol.mdplayer.packets.Packet.fromBytes(wire));
            // complete with the last packet only
            assertEquals(!it.hasNext(), in.isComplete());
        }
        assertEquals(2, in.getRoutingPoint());
        assertArrayEquals(data, in.getBytes());
    }

    /** GME: a data message keeps its addresses, content and delivery request, and the plain cipher header is taken off. */
    @Test
    public void gmeDataMessageRoundTrip() throws IOException {
        // Every field set here must come back equal after asByteArray and parse.
        DataMessage message = new DataMessage();
        message.setVersion(32);
        message.setSource("2100000a".getBytes());
        message.setDestination("S 00005".getBytes());
        message.setDeliveryRequested(true);
        message.setTransactionId(4711);
        message.setContentId("IPPP".getBytes());
        // PlainPayloadCipher adds its header here, and getPayload after parsing must return the
        // text without it.
        message.setPayload(new PlainPayloadCipher().encrypt(null, "payload".getBytes()));

        GmeMessage read = GmeMessage.parse(message.asByteArray(), null);
        assertTrue(read instanceof DataMessage);
        assertArrayEquals("2100000a".getBytes(), read.getSource());
        assertArrayEquals("S 00005".getBytes(), read.getDestination());
        assertTrue(read.isDeliveryRequested());
        assertEquals(4711, read.getTransactionId());
        assertArrayEquals("IPPP".getBytes(), read.getContentId());
        assertArrayEquals("payload".getBytes(), ((DataMessage) read).getPayload());
    }

    /** IPPP: a connection request keeps its target and data; an empty handler name means the default handler. */
    @Test
    public void ipppConnectionRequest() throws IOException {
        ConnectionRequestPacket request = new ConnectionRequestPacket();
        request.setConnectionId(77);
        request.setSequenceNumber(0);
        // The empty name goes out as given; reading it back yields a name starting with
        // defaulthandler.
        request.setHandlerName("");
        TcpProtocol tcp = new TcpProtocol();
        tcp.setHostAddress("localhost");
        tcp.setPortNumber(7007);
        request.setOptions(tcp);
        request.setData("GET".getBytes());

        // The factory chooses the packet class from the bytes, so the result must be a
        // ConnectionRequestPacket with id 77, target localhost:7007 and the data.
        IPLayerPacket read = IPLayerPacketFactory.create(request.toByteArray());
        assertTrue(read instanceof ConnectionRequestPacket);
        ConnectionRequestPacket r = (ConnectionRequestPacket) read;
        assertEquals(77, r.getConnectionId());
        assertTrue(r.getHandlerName().startsWith("defaulthandler"));
        assertEquals("localhost", r.getOptions().getHostAddress());
        assertEquals(7007, r.getOptions().getPortNumber());
        assertArrayEquals("GET".getBytes(), r.getData());

        byte[] wrongVersion = request.toByteArray();
        // Byte 0 is the IPPP version; 15 is one the factory does not accept, so create must throw
        // IOException.
        wrongVersion[0] = 15;
        try {
            IPLayerPacketFactory.create(wrongVersion);
            fail("an unknown IPPP version must be refused");
        } catch (IOException expected) {
        }
    }

    /** SRP: the data length must equal the sizes of the elements. */
    @Test
    public void srpPacketLength() throws IOException {
        // Version 2, an UpdateCommand and two elements, the integer 7 and the bytes of gme.
        SrpPacket packet = new SrpPacket();
        packet.setVersion((byte) 2);
        packet.setCommand(UpdateCommand.getInstance());
        packet.addElement(new IntegerElement(7));
        packet.addElement(new ByteArrayElement("gme".getBytes()));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        packet.writeToStream(new DataOutputStream(bytes));

        // Elements read back are numbered from 1.
        SrpPacket read = new SrpPacket(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertTrue(read.isValid());
        assertTrue(read.getCommand() instanceof UpdateCommand);
        assertEquals(7, ((IntegerElement) read.getElement(1)).getIntValue().intValue());
        assertArrayEquals("gme".getBytes(), read.getElement(2).getData());

        byte[] wire = bytes.toByteArray();
        wire[5] -= 2; // claims two bytes less than the elements hold
        // With the length two short the packet is still read, but isValid reports false.
        SrpPacket bad = new SrpPacket(new DataInputStream(new ByteArrayInputStream(wire)));
        assertFalse(bad.isValid());
    }
}
