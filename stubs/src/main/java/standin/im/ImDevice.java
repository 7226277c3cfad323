/*
 * Plain stand-in for a device's IM client, for the server's IM graph (BBIM over GME over SRP).
 * It sends the IM packets of DeviceImCodec to the server's BBIM layer in GME data messages
 * (content "BBIM", plain cipher) as UDP datagrams to the relay stand-in
 * (standin.relay.RelaySimulator), as a DeviceSimulator in relay mode does, and reads the BBIM
 * messages the server sends back the same way, confirming those that ask for it.
 *
 * Usage: java standin.im.ImDevice <relay udp port> <service id> <user> <password> <contact> <text> [<capabilities>]
 * It signs in (announcing the client capabilities given, 0 by default), prints the result and the contacts, sends the text to the contact and prints what
 * comes back within 30 s.
 */
package standin.im;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.gme.compressionencryption.PlainPayloadCipher;
import net.rim.protocol.gme.implementation.message.DataMessage;
import net.rim.protocol.gme.implementation.message.DeliveryMessage;
import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.utility.StampGenerator;

public class ImDevice implements Closeable {

    private static final byte[] CONTENT = "BBIM".getBytes();

    private final DatagramSocket socket;

    private final InetAddress relayHost;

    private final int relayPort;

    private final int pin;

    private final byte[] serverUid;

    public ImDevice(int relayPort, int pin) throws IOException {
        this.socket = new DatagramSocket(0);
        this.relayHost = InetAddress.getByName("localhost");
        this.relayPort = relayPort;
        this.pin = pin;
        this.serverUid = RimPublicProperties.getInstance().getProperty("GME.UID", "S 00005").getBytes();
    }

    /** The device id the server keys its IM session by. */
    public String getDeviceId() {
        return Integer.toHexString(pin);
    }

    /** Sends one IM packet to the server's BBIM layer. */
    public void send(byte[] imPacket) throws IOException {
        DataMessage message = new DataMessage();
        message.setVersion(32);
        message.setSource(getDeviceId().getBytes());
        message.setDestination(serverUid);
        message.setDeliveryRequested(false);
        message.setTransactionId(StampGenerator.getStamp());
        message.setContentId(CONTENT);
        message.setPayload(new PlainPayloadCipher().encrypt(null, imPacket));
        byte[] gme = message.asByteArray();
        socket.send(new DatagramPacket(gme, gme.length, relayHost, relayPort));
    }

    /**
     * The records of the next IM packet from the server, or null when none came in time.
     */
    public List receive(long timeoutMillis) throws IOException {
        byte[] buffer = new byte[65536];
        long deadline = System.currentTimeMillis() + timeoutMillis;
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
            GmeMessage message = GmeMessage.parse(gme, null);
            if (!(message instanceof DataMessage)) {
                continue;
            }
            if (message.isDeliveryRequested()) {
                confirm(message);
            }
            if (new String(message.getContentId()).equals("BBIM")) {
                return DeviceImCodec.read(((DataMessage) message).getPayload());
            }
        }
    }

    /**
     * Waits for a record with the given id, passing over the packets without one; null when none
     * came in time.
     */
    public DeviceImCodec.Record await(int recordId, long timeoutMillis) throws IOException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            List records = receive(left);
            if (records == null) {
                return null;
            }
            DeviceImCodec.Record record = DeviceImCodec.find(records, recordId);
            if (record != null) {
                return record;
            }
        }
    }

    private void confirm(GmeMessage message) throws IOException {
        DeliveryMessage delivery = new DeliveryMessage();
        delivery.setVersion(32);
        delivery.setSource(message.getDestination());
        delivery.setDestination(message.getSource());
        delivery.setContentId(message.getContentId());
        delivery.setTransactionId(message.getTransactionId());
        delivery.setConfirmedTransactionId(message.getTransactionId());
        delivery.setConfirmedData(message.getDestination());
        byte[] gme = delivery.asByteArray();
        socket.send(new DatagramPacket(gme, gme.length, relayHost, relayPort));
    }

    @Override
    public void close() {
        socket.close();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 6) {
            System.err.println("usage: ImDevice <relay udp port> <service id> <user> <password> <contact> <text> [<capabilities>]");
            System.exit(2);
        }
        int service = Integer.parseInt(args[1]);
        try (ImDevice device = new ImDevice(Integer.parseInt(args[0]), 0x2100000b)) {
            int capabilities = args.length > 6 ? Integer.decode(args[6]).intValue() : 0;
            device.send(DeviceImCodec.login(service, "5.0.0:1", args[2], args[3], null, null, capabilities));
            List records = device.receive(60000);
            if (records == null) {
                System.out.println("no answer from the server");
                System.exit(1);
            }
            DeviceImCodec.Record result = DeviceImCodec.find(records, DeviceImCodec.LOGIN_RESULT);
            System.out.println("login result: " + (result == null ? "none" : String.valueOf(result.integer(1))));
            DeviceImCodec.Record contacts = DeviceImCodec.find(records, DeviceImCodec.CONTACT_LIST);
            if (contacts == null && result != null && result.integer(1) == 0) {
                // some services send the contact list in a packet of its own
                contacts = device.await(DeviceImCodec.CONTACT_LIST, 30000);
            }
            if (contacts == null) {
                System.exit(1);
            }
            System.out.println("contacts: " + DeviceImCodec.contactIds(contacts));
            device.send(DeviceImCodec.message(service, "c1", args[4], args[5]));
            DeviceImCodec.Record answer = device.await(DeviceImCodec.MESSAGE, 30000);
            System.out.println(answer == null ? "no message came back" : "message: " + answer);
            device.send(DeviceImCodec.logout(service));
        }
    }
}
