/*
 * Plain stand-in for the relay that the server's SRP layer connects to (SRP over TCP at
 * SRP.InetAddress:SRP.Port, by default localhost:3101), for the graphs that go through it. It
 * uses the project's own SRP packet classes: it answers the server's authentication (HMAC-SHA1
 * with the shared SRP.AuthenticationString, no channel encryption), activates the session with a
 * CONFIG packet, answers PING, and hands device packets both ways: GME messages that devices send
 * to its UDP port go to the server in DATA packets, and the GME messages of the server's SEND or
 * DATA packets go to the device that the message names (the UDP address that device last sent
 * from). A device here is a DeviceSimulator in relay mode.
 *
 * Usage: java standin.relay.RelaySimulator [<udp port for devices>]
 */
package standin.relay;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.crypto.mac.Hmac;
import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.protocol.srp.auth.SrpKeyUtil;
import net.rim.protocol.srp.command.Command2;
import net.rim.protocol.srp.command.ConfigCommand;
import net.rim.protocol.srp.command.DataCommand;
import net.rim.protocol.srp.command.ProbeCommand;
import net.rim.protocol.srp.command.RegisterCommand;
import net.rim.protocol.srp.command.StatusCommand;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.ByteArrayElement;
import net.rim.protocol.srp.packet.element.Element2;
import net.rim.protocol.srp.packet.element.IntegerElement;

public class RelaySimulator {

    private final ServerSocket listener;

    private final DatagramSocket devices;

    private final byte[] key;

    /** The UDP address of each device, by the GME address it sends from */
    private final Map deviceAddresses = new ConcurrentHashMap();

    private DataOutputStream toServer;

    private int nextTag = 1;

    public RelaySimulator(int srpPort, int devicePort, String authenticationString) throws IOException {
        this.listener = new ServerSocket(srpPort);
        this.devices = new DatagramSocket(devicePort);
        this.key = SrpKeyUtil.toKeyBytes(authenticationString);
    }

    public static RelaySimulator fromProperties(int devicePort) throws IOException {
        RimPublicProperties p = RimPublicProperties.getInstance();
        return new RelaySimulator(Integer.parseInt(p.getProperty("SRP.Port", "3101")), devicePort,
                                  p.getProperty("SRP.AuthenticationString", ""));
    }

    /**
     * Serves one server connection at a time, forever.
     */
    public void run() throws IOException {
        Thread fromDevices = new Thread(this::forwardDevicePackets, "relay-devices");
        fromDevices.setDaemon(true);
        fromDevices.start();
        while (!listener.isClosed()) {
            try (Socket server = listener.accept()) {
                DataInputStream in = new DataInputStream(server.getInputStream());
                DataOutputStream out = new DataOutputStream(server.getOutputStream());
                if (!authenticate(in, out)) {
                    continue;
                }
                synchronized (this) {
                    toServer = out;
                    send(ConfigCommand.getInstance(), new Element2[] { new ByteArrayElement(activation()) });
                }
                serve(in);
            } catch (IOException e) {
                // the server went away; wait for it to connect again
            } finally {
                synchronized (this) {
                    toServer = null;
                }
            }
        }
    }

    /**
     * The relay's side of the handshake of SrpAuthenticator.
     */
    private boolean authenticate(DataInputStream in, DataOutputStream out) throws IOException {
        new SrpPacket(in); // identity and protocol version
        byte[] challenge = new byte[17];
        new SecureRandom().nextBytes(challenge);
        challenge[16] = 0; // plain session
        write(out, 1, RegisterCommand.getInstance(), new Element2[] { new ByteArrayElement(challenge) });

        SrpPacket response = new SrpPacket(in);
        write(out, 1, RegisterCommand.getInstance(),
              new Element2[] { new ByteArrayElement(hmac(response.getElement(1).getData())) });

        SrpPacket proof = new SrpPacket(in);
        boolean ok = Arrays.equals(proof.getElement(1).getData(), hmac(Arrays.copyOf(challenge, 16)));
        write(out, 1, RegisterCommand.getInstance(),
              new Element2[] { new IntegerElement(ok ? 0 : 1), new IntegerElement(2) });
        return ok;
    }

    private byte[] hmac(byte[] data) throws IOException {
        try {
            Hmac hmac = new Hmac(key, MessageDigest.getInstance("SHA-1"));
            hmac.update(data);
            return hmac.doFinal();
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * The CONFIG data that makes the server's session active (see ConfigCommand).
     */
    private static byte[] activation() {
        byte[] data = new byte[ConfigCommand.MIN_LENGTH];
        data[0] = (byte) ConfigCommand.HEADER_TYPE;
        data[1] = ConfigCommand.HEADER_SUBTYPE;
        data[ConfigCommand.FEATURE_INDEX] = ConfigCommand.VERSION_FLAG;
        data[ConfigCommand.STATE_INDEX] = ConfigCommand.ACTIVE_STATE;
        return data;
    }

    /**
     * Reads the server's packets: GME messages go to their device, pings are answered.
     */
    private void serve(DataInputStream in) throws IOException {
        while (true) {
            SrpPacket packet = new SrpPacket(in);
            if (packet.getCommand() == null) {
                continue;
            }
            int tag = packet.getCommand().getTag() & 0xFF;
            if (tag == 0xFC) {
                synchronized (this) {
                    send(ProbeCommand.getInstance(), new Element2[] { packet.getElement(1) });
                }
            } else if ((tag == 3 || tag == 8) && packet.getElementCount() >= 2) {
                byte[] gme = packet.getElement(2).getData();
                GmeMessage message = GmeMessage.parse(gme, null);
                SocketAddress device = message == null ? null
                    : (SocketAddress) deviceAddresses.get(new String(message.getDestination()).toLowerCase());
                if (device != null) {
                    devices.send(new DatagramPacket(gme, gme.length, device));
                    // handed to its device: reported delivered, as the server reports the DATA it takes
                    synchronized (this) {
                        send(StatusCommand.getInstance(), new Element2[] { packet.getElement(1), new IntegerElement(1) });
                    }
                }
            }
        }
    }

    /**
     * Takes the GME messages of the devices and hands them to the server in DATA packets.
     */
    private void forwardDevicePackets() {
        byte[] buffer = new byte[65536];
        while (!devices.isClosed()) {
            try {
                DatagramPacket udp = new DatagramPacket(buffer, buffer.length);
                devices.receive(udp);
                byte[] gme = Arrays.copyOf(udp.getData(), udp.getLength());
                GmeMessage message = GmeMessage.parse(gme, null);
                if (message == null) {
                    continue;
                }
                deviceAddresses.put(new String(message.getSource()).toLowerCase(), udp.getSocketAddress());
                synchronized (this) {
                    if (toServer != null) {
                        send(DataCommand.getInstance(),
                             new Element2[] { new IntegerElement(nextTag++), new ByteArrayElement(gme) });
                    }
                }
            } catch (IOException e) {
                // dropped datagram
            }
        }
    }

    private void send(Command2 command, Element2[] elements) throws IOException {
        write(toServer, 2, command, elements);
    }

    private static void write(DataOutputStream out, int version, Command2 command, Element2[] elements)
        throws IOException {
        SrpPacket packet = new SrpPacket();
        packet.setVersion((byte) version);
        packet.setCommand(command);
        for (int i = 0; i < elements.length; i++) {
            packet.addElement(elements[i]);
        }
        packet.writeToStream(out);
        out.flush();
    }

    public void close() throws IOException {
        listener.close();
        devices.close();
    }

    public static void main(String[] args) throws IOException {
        fromProperties(args.length > 0 ? Integer.parseInt(args[0]) : 19782).run();
    }
}
