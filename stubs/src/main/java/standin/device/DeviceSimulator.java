/*
 * Plain stand-in for a device on the simulator network (the server's device-over-UDP graph,
 * IPPP -> GME -> MDP -> GPAK -> UDP). It speaks the device side of that stack with the project's
 * own packet classes: an IPPP connection request or data packet goes into a GME data message
 * (plain cipher, content "IPPP"), the message into an MDP datagram, each MDP packet into a GPAK
 * data packet, and that into a UDP datagram to the server's UDP.receive.port. What the server
 * sends back is taken apart the same way; MDP datagrams and GME deliveries are acknowledged when
 * the server asks for it. Host and ports come from config/rimpublic.property (UDP.send.host,
 * UDP.receive.port for the server, UDP.send.port for this device).
 *
 * Connections the server opens toward the device (pushes) are taken as a device takes them: their
 * packets are confirmed like any other, and the content of each complete push is kept for
 * receivePush. Acknowledgements and confirmations go out from the PIN the server sent to, so one
 * stand-in answers for several devices.
 *
 * In relay mode (for the graphs that go through the relay, see standin.relay.RelaySimulator)
 * the GME messages go as they are in UDP datagrams to the relay stand-in instead.
 *
 * Usage: java standin.device.DeviceSimulator <tcp host> <tcp port> <text to send> [<relay udp port>]
 * It opens an IPPP connection to the TCP server through the MDS, prints what comes back and closes
 * the connection.
 *    or: java standin.device.DeviceSimulator -content <content id> <data> [<relay udp port>]
 * It sends the data to the server's layer for the content id (e.g. SMP, YHO) in one GME data
 * message and prints the messages of that content id that come back (the first within 30 s, each
 * next within 3 s of the one before). In the
 * data and the printout, \xNN stands for the byte NN (the bytes are ISO 8859-1), so the layer's
 * binary packet layout can be written out (see the README).
 */
package standin.device;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.gme.compressionencryption.PlainPayloadCipher;
import net.rim.protocol.gme.implementation.message.DataMessage;
import net.rim.protocol.gme.implementation.message.DeliveryMessage;
import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.protocol.gpaklayer.sized.IntegerPayload;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacketFactory;
import net.rim.protocol.iplayer.packet.control.ConnectionRequestPacket;
import net.rim.protocol.iplayer.packet.control.DisconnectOrderPacket;
import net.rim.protocol.iplayer.packet.control.ErrorPacket;
import net.rim.protocol.iplayer.packet.control.NotifyRequestPacket;
import net.rim.protocol.iplayer.packet.tcp.TcpProtocol;
import net.rim.protocol.mdplayer.packets.Datagram;
import net.rim.protocol.mdplayer.packets.DatagramAck;
import net.rim.protocol.mdplayer.packets.FirstDataPacket;
import net.rim.protocol.mdplayer.packets.FlaggedPacket;
import net.rim.protocol.mdplayer.packets.Packet;
import net.rim.utility.StampGenerator;

public class DeviceSimulator implements Closeable {

    /** The MDP routing point of GME (MDP.associate.routing.point.symbole.GME) */
    private static final short GME_ROUTING_POINT = 2;

    /** How long the device waits for the server's disconnect order after closing a connection */
    private static final long CLOSE_GRACE_MILLIS = 1000;

    /** The largest MDP packet (MDP.packet.size.max) */
    private static final int MDP_PACKET_SIZE = 1290;

    private final DatagramSocket socket;

    private final InetAddress serverHost;

    private final int serverPort;

    private final int pin;

    private final byte[] serverUid;

    /** Whether GME messages go to the relay stand-in as they are, without MDP and GPAK */
    private boolean relay;

    private byte nextDatagramId = 1;

    private int nextConnectionId = 1;

    /** MDP datagrams being received, by device PIN and datagram id */
    private final Map incoming = new HashMap();

    /** GME data messages that came while another content was awaited */
    private final LinkedList backlog = new LinkedList();

    /** Connections the server opened toward the devices, by "PIN:connection id": the bytes so far */
    private final Map pushConnections = new HashMap();

    /** Complete pushes, each as {device PIN, content}, in the order they came */
    private final LinkedList pushes = new LinkedList();

    public DeviceSimulator(String serverHost, int serverPort, int localPort, int pin, String serverUid)
        throws IOException {
        this.socket = new DatagramSocket(localPort);
        this.serverHost = InetAddress.getByName(serverHost);
        this.serverPort = serverPort;
        this.pin = pin;
        this.serverUid = serverUid.getBytes();
        Packet.setPacketLength(MDP_PACKET_SIZE);
    }

    /**
     * A device with the settings of config/rimpublic.property.
     */
    public static DeviceSimulator fromProperties(int pin) throws IOException {
        RimPublicProperties p = RimPublicProperties.getInstance();
        return new DeviceSimulator(p.getProperty("UDP.send.host", "localhost"),
                                   Integer.parseInt(p.getProperty("UDP.receive.port", "19781")),
                                   Integer.parseInt(p.getProperty("UDP.send.port", "19780")),
                                   pin, p.getProperty("GME.UID", "S 00005"));
    }

    /**
     * A device that talks to the relay stand-in on this machine at relayPort.
     */
    public static DeviceSimulator viaRelay(int relayPort, int pin) throws IOException {
        DeviceSimulator device = new DeviceSimulator("localhost", relayPort, 0, pin,
            RimPublicProperties.getInstance().getProperty("GME.UID", "S 00005"));
        device.relay = true;
        return device;
    }

    /**
     * Opens an IPPP connection to host:port through the server with data as its first bytes and
     * returns what the TCP server sends back until it closes, or until expected bytes came.
     *
     * @throws ConnectException when the server reports that the connection was refused
     */
    public byte[] exchange(String host, int port, byte[] data, int expected, long timeoutMillis)
        throws IOException {
        return exchange("", host, port, data, received -> received.length >= expected, timeoutMillis);
    }

    /**
     * Opens an IPPP connection for the named handler (e.g. "http") to host:port with data as its
     * first bytes and returns what comes back until the server closes the connection or done
     * accepts the bytes received so far.
     *
     * @throws ConnectException when the server reports that the connection was refused
     */
    public byte[] exchange(String handlerName, String host, int port, byte[] data,
                           java.util.function.Predicate<byte[]> done, long timeoutMillis)
        throws IOException {
        int connectionId = nextConnectionId++;
        ConnectionRequestPacket request = new ConnectionRequestPacket();
        request.setConnectionId(connectionId);
        request.setSequenceNumber(0);
        request.setHandlerName(handlerName);
        TcpProtocol tcp = new TcpProtocol();
        tcp.setHostAddress(host);
        tcp.setPortNumber(port);
        request.setOptions(tcp);
        request.setData(data);
        send(request.toByteArray());

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        ConnectException refused = null;
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!done.test(received.toByteArray())) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                throw new SocketTimeoutException("no answer from the server");
            }
            IPLayerPacket packet = receive(left);
            if (packet == null || packet.getConnectionId() != connectionId) {
                continue;
            }
            if (packet instanceof ErrorPacket) {
                refused = new ConnectException(((ErrorPacket) packet).getMessage());
                break;
            }
            received.write(packet.getData());
            if (packet instanceof DisconnectOrderPacket) {
                return received.toByteArray();
            }
        }
        if (refused == null) {
            // done with the connection: the device closes it
            DisconnectOrderPacket close = new DisconnectOrderPacket();
            close.setConnectionId(connectionId);
            close.setSequenceNumber(1);
            close.setData(new byte[0]);
            send(close.toByteArray());
            // the event-driven handlers close their side with a disconnect order, which the device
            // takes (and acknowledges); a device's own disconnect needs no answer (the polling
            // handlers, e.g. tls, send none), so the device waits for it only briefly
            deadline = Math.min(deadline, System.currentTimeMillis() + CLOSE_GRACE_MILLIS);
        }
        for (long left; (left = deadline - System.currentTimeMillis()) > 0;) {
            IPLayerPacket packet = receive(left);
            if (packet instanceof DisconnectOrderPacket && packet.getConnectionId() == connectionId) {
                break;
            }
        }
        if (refused != null) {
            throw refused;
        }
        return received.toByteArray();
    }

    /**
     * Sends one IPPP packet: GME data message, MDP datagram, GPAK data packets, UDP.
     */
    private void send(byte[] ippp) throws IOException {
        sendData("IPPP", ippp);
    }

    private void sendDatagram(int pin, byte[] gme) throws IOException {
        if (relay) {
            socket.send(new DatagramPacket(gme, gme.length, serverHost, serverPort));
            return;
        }
        Datagram datagram;
        try {
            datagram = new Datagram(gme.length, nextDatagramId, (short) 0, GME_ROUTING_POINT, gme);
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
        nextDatagramId = (byte) (nextDatagramId % 127 + 1);
        datagram.setSourceAddress(new IntegerPayload(Integer.valueOf(pin)).asByteArray());
        datagram.setDestinationAddress(new IntegerPayload(Integer.valueOf(0)).asByteArray());
        for (Iterator it = datagram.getPacketList().iterator(); it.hasNext();) {
            sendMdp(pin, ((Packet) it.next()).serialize());
        }
    }

    private void sendMdp(int pin, byte[] mdp) throws IOException {
        net.rim.protocol.gpaklayer.packet.DataPacket gpak = new net.rim.protocol.gpaklayer.packet.DataPacket();
        gpak.setVersion(16);
        gpak.setSource(new IntegerPayload(Integer.valueOf(pin)));
        gpak.setDestination(new IntegerPayload(Integer.valueOf(0)));
        gpak.getPayload().setData(mdp);
        byte[] udp = gpak.asByteArray();
        socket.send(new DatagramPacket(udp, udp.length, serverHost, serverPort));
    }

    /**
     * Receives until an IPPP packet of a connection the device opened has come and returns it;
     * null when none came in time. Packets of connections the server opened are taken as pushes,
     * other contents are kept for receiveData.
     */
    private IPLayerPacket receive(long timeoutMillis) throws IOException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        for (DataMessage message; (message = nextMessage(deadline)) != null;) {
            IPLayerPacket packet = sort(message);
            if (packet != null) {
                return packet;
            }
        }
        return null;
    }

    /**
     * Keeps a message of another content for receiveData and takes a push.
     *
     * @return the IPPP packet of a connection the device opened, null for all else
     */
    private IPLayerPacket sort(DataMessage message) throws IOException {
        if (!"IPPP".equals(new String(message.getContentId()))) {
            backlog.add(message);
            return null;
        }
        IPLayerPacket packet = IPLayerPacketFactory.create(message.getPayload());
        return takePush(packet, message) ? null : packet;
    }

    /**
     * Receives UDP datagrams until a whole GME data message has come and returns it; null when
     * none came before the deadline. MDP datagrams and GME messages are acknowledged and confirmed
     * when the server asks for it, from the PIN they were sent to.
     */
    private DataMessage nextMessage(long deadline) throws IOException {
        byte[] buffer = new byte[2048];
        while (true) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            socket.setSoTimeout((int) left);
            DatagramPacket udp = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(udp);
            } catch (SocketTimeoutException e) {
                return null;
            }
            byte[] gme = new byte[udp.getLength()];
            System.arraycopy(udp.getData(), 0, gme, 0, gme.length);
            int to = pin;
            if (!relay) {
                net.rim.protocol.gpaklayer.packet.Packet gpak = net.rim.protocol.gpaklayer.packet.Packet.fromBytes(gme);
                to = ByteBuffer.wrap(gpak.getDestination().asByteArray()).getInt();
                Packet mdp = Packet.fromBytes(gpak.getPayload().getData());
                if (!(mdp instanceof FlaggedPacket) || (gme = addToDatagram(to, (FlaggedPacket) mdp)) == null) {
                    continue; // acks and pings from the server, or a datagram not yet whole
                }
            }
            GmeMessage message = GmeMessage.parse(gme, null);
            if (message instanceof DataMessage) {
                if (message.isDeliveryRequested()) {
                    confirm(to, message);
                }
                return (DataMessage) message;
            }
        }
    }

    /**
     * @return the datagram's bytes once its last packet came, null before
     */
    private byte[] addToDatagram(int to, FlaggedPacket packet) throws IOException {
        String id = to + ":" + packet.getReferenceId();
        Datagram datagram = (Datagram) incoming.get(id);
        if (datagram == null) {
            datagram = new Datagram(packet.getReferenceId());
            incoming.put(id, datagram);
        }
        try {
            datagram.addPacket(packet);
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
        if (!datagram.isComplete()) {
            return null;
        }
        incoming.remove(id);
        if (datagram.isDatagramAck()) {
            DatagramAck ack = new DatagramAck();
            ack.setReferenceId(packet.getReferenceId());
            sendMdp(to, ack.serialize());
        }
        return datagram.getBytes();
    }

    /**
     * Takes an IPPP packet of a connection the server opened: a connection or notify request
     * opens one, and its content is complete with a notify request or the server's disconnect
     * order.
     *
     * @return false when the packet belongs to a connection the device opened
     */
    private boolean takePush(IPLayerPacket packet, GmeMessage message) throws IOException {
        // one connection may go to several devices: its packets are kept apart by device
        String id = new String(message.getDestination()) + ":" + packet.getConnectionId();
        ByteArrayOutputStream content = (ByteArrayOutputStream) pushConnections.get(id);
        if (content == null) {
            if (!(packet instanceof ConnectionRequestPacket)) {
                return false;
            }
            content = new ByteArrayOutputStream();
            pushConnections.put(id, content);
        }
        if (packet.getData() != null) {
            content.write(packet.getData());
        }
        if (packet instanceof NotifyRequestPacket || packet instanceof DisconnectOrderPacket) {
            pushConnections.remove(id);
            pushes.add(new Object[] { new String(message.getDestination()), content.toByteArray() });
        }
        return true;
    }

    /**
     * Receives until the server has pushed a whole content to the device with the given PIN (as
     * the server names it, e.g. "2100000a") and returns it: for an HTTP push, the request with its
     * headers and body. Null when none came within timeoutMillis.
     */
    public byte[] receivePush(String devicePin, long timeoutMillis) throws IOException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (Iterator it = pushes.iterator(); it.hasNext();) {
                Object[] push = (Object[]) it.next();
                if (devicePin.equalsIgnoreCase((String) push[0])) {
                    it.remove();
                    return (byte[]) push[1];
                }
            }
            DataMessage message = nextMessage(deadline);
            if (message == null) {
                return null;
            }
            sort(message);
        }
    }

    /**
     * Sends data to the server's layer for contentId ("CMIME" for mail) in a GME data message.
     */
    public void sendData(String contentId, byte[] data) throws IOException {
        DataMessage message = new DataMessage();
        message.setVersion(32);
        message.setSource(Integer.toHexString(pin).getBytes());
        message.setDestination(serverUid);
        message.setDeliveryRequested(false);
        message.setTransactionId(StampGenerator.getStamp());
        message.setContentId(contentId.getBytes());
        message.setPayload(new PlainPayloadCipher().encrypt(null, data));
        sendDatagram(pin, message.asByteArray());
    }

    /**
     * Receives until a whole GME data message for contentId has come and returns its payload;
     * null when none came within timeoutMillis.
     */
    public byte[] receiveData(String contentId, long timeoutMillis) throws IOException {
        for (Iterator it = backlog.iterator(); it.hasNext();) {
            DataMessage message = (DataMessage) it.next();
            if (contentId.equals(new String(message.getContentId()))) {
                it.remove();
                return message.getPayload();
            }
        }
        long deadline = System.currentTimeMillis() + timeoutMillis;
        for (DataMessage message; (message = nextMessage(deadline)) != null;) {
            if (contentId.equals(new String(message.getContentId()))) {
                return message.getPayload();
            }
            sort(message);
        }
        return null;
    }

    /**
     * Confirms, from the device with PIN to, the delivery of a GME message that asked for it.
     */
    private void confirm(int to, GmeMessage message) throws IOException {
        DeliveryMessage delivery = new DeliveryMessage();
        delivery.setVersion(32);
        delivery.setSource(message.getDestination());
        delivery.setDestination(message.getSource());
        delivery.setContentId(message.getContentId());
        delivery.setTransactionId(message.getTransactionId());
        delivery.setConfirmedTransactionId(message.getTransactionId());
        delivery.setConfirmedData(message.getDestination());
        sendDatagram(to, delivery.asByteArray());
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("usage: DeviceSimulator <tcp host> <tcp port> <text to send> [<relay udp port>]");
            System.err.println("   or: DeviceSimulator -content <content id> <data, \\xNN for a byte> [<relay udp port>]");
            System.exit(2);
        }
        boolean content = args[0].equals("-content");
        byte[] data = content ? unescape(args[2]) : args[2].getBytes();
        try (DeviceSimulator device = args.length > 3 ? viaRelay(Integer.parseInt(args[3]), 0x2100000a)
                                                       : fromProperties(0x2100000a)) {
            if (content) {
                device.sendData(args[1], data);
                byte[] answer = device.receiveData(args[1], 30000);
                if (answer == null) {
                    System.out.println("no answer within 30 s");
                    System.exit(1);
                }
                for (; answer != null; answer = device.receiveData(args[1], 3000)) {
                    System.out.println(escape(answer));
                }
                System.exit(0);
            }
            byte[] answer = device.exchange(args[0], Integer.parseInt(args[1]), data, data.length, 30000);
            System.out.println(new String(answer));
        } catch (ConnectException e) {
            System.out.println("refused: " + e.getMessage());
            System.exit(1);
        }
        // the property and logging classes leave threads behind
        System.exit(0);
    }

    /** The bytes of text (ISO 8859-1), with \xNN standing for the byte NN. */
    private static byte[] unescape(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            if (text.startsWith("\\x", i) && i + 4 <= text.length()) {
                bytes.write(Integer.parseInt(text.substring(i + 2, i + 4), 16));
                i += 3;
            } else {
                bytes.write(text.charAt(i));
            }
        }
        return bytes.toByteArray();
    }

    /** Printable ASCII as it is, every other byte as \xNN. */
    private static String escape(byte[] data) {
        StringBuilder text = new StringBuilder();
        for (byte b : data) {
            text.append(b >= 0x20 && b < 0x7f && b != '\\' ? String.valueOf((char) b) : String.format("\\x%02x", b & 0xff));
        }
        return text.toString();
    }
}
