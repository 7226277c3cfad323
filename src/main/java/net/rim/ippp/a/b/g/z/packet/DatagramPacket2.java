/*
 * Packet.readPacket builds this packet from an eight-byte or longer header whose second byte has
 * zero id bits, then calls readBody to take the rest. Given a RoutingMessage, process may ack the
 * packet and adds it to a Datagram kept in the shared SessionState registry under a sender:id key.
 * Once that datagram is complete, process forwards it to the session named in service properties
 * for its routing point. The registry entry outlives a single call and is removed only after
 * forwarding. readPacket fills the header fields before readBody, and writeTo writes them back in
 * the same order.
 */
package net.rim.ippp.a.b.g.z.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.session2.SessionState;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.ippp.a.b.g.z.envelope.RoutingMessage;
import net.rim.ippp.app.common.util.format.ByteFormat;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The first data packet of a datagram. After the datagram id and packet id bytes its header carries the last index,
 * a byte with the priority in the low bits and the urgent flag in the high bit, and two 16-bit values.
 */
public class DatagramPacket2 extends AbstractDataPacket {

    /**
     * Counts the priority/urgent byte and the two 16-bit values, 1 + 2 + 2. getHeaderLength adds
     * it to the base data header.
     */
    private int headerLength3 = 5;
    /**
     * readPacket keeps only the low two bits, so a parsed value is 0 to 3.
     */
    private byte priority;
    private boolean urgent;
    /**
     * readPacket stores the first 16-bit value here, the one it reads as source routing point, and
     * logAttributes logs it under that key.
     */
    private short sequenceNumber;
    /**
     * readPacket stores the second 16-bit value here, the one it reads as destination routing
     * point.
     */
    private short checksum;

    public DatagramPacket2() {
        // the first packet of a datagram always has packet id 0
        this.setPacketId((byte) 0);
    }

    /**
     * isDatagramAck is logged as the more flag and the urgent bit as datagram ack required.
     */
    public void logAttributes(PaneLogAttribute attribute) {
        attribute.append(LogKeys.type, "FirstDataPacket");
        attribute.append(LogKeys.referenceId, this.getDatagramId());
        attribute.append(LogKeys.moreFlag, this.isDatagramAck());
        attribute.append(LogKeys.sequenceNumber, this.getPacketId());
        attribute.append(LogKeys.ackRequired, this.isPacketAck());
        attribute.append(LogKeys.lastSequenceNumber, this.getLastIndex());
        attribute.append(LogKeys.priority, this.getPriority());
        attribute.append(LogKeys.datagramAckRequired, this.getUrgent());
        attribute.append(LogKeys.sourceRoutingPoint, this.getSequenceNumber());
        attribute.append(LogKeys.destinationRoutingPoint, this.getChecksum());
    }

    public void process(Message message) {
        try {
            // only a RoutingMessage is handled
            if (message instanceof RoutingMessage) {
                // Send PacketAck to Originator
                RoutingMessage routingEnvelope = (RoutingMessage) message;
                // Acks this single packet with the datagram id and packet id 0. Payload and
                // trailer are swapped in the reply.
                if (this.isPacketAck()) {
                    PacketAck cpa = new PacketAck();
                    cpa.setDatagramId(this.getDatagramId());
                    cpa.setAckedDatagramId(this.getPacketId());
                    cpa.setPayload(this.getTrailer());
                    cpa.setTrailer(this.getPayload());
                    routingEnvelope.getChannel().write(cpa);
                }
                // collect the packets of the datagram by sender and datagram id
                Hashtable registry = SessionState.getRegistry();

                // For sender "a.b.c.d" and datagram id 5 the key is "a.b.c.d:5".
                // ControlStatusRequest builds the same key to find this entry.
                String sender = ByteFormat.toDottedDecimal(this.getPayload()).toString();
                String key = sender + ":" + getDatagramId();

                Datagram datagram;
                // The first arrival for a key creates the Datagram from this packet's payload,
                // used as the sender address, and its trailer. A repeated key reuses the stored
                // entry, so the packets accumulate.
                if (!registry.containsKey(key)) {
                    datagram = new Datagram(getDatagramId());
                    datagram.setAddress(this.getPayload());
                    datagram.setData(this.getTrailer());
                    registry.put(key, datagram);
                } else {
                    datagram = (Datagram) registry.get(key);
                }

                // addPacket runs for new and existing entries alike, and isComplete is then
                // checked on the collected packets.
                datagram.addPacket(this);

                if (datagram.isComplete()) {
                    short destinationRoutingPoint = datagram.getRoutingPoint();
                    // The session name comes from the datagram's routing point. For example,
                    // routing point 12 reads the property
                    // MDP.map.destination.routing.point.value.12.
                    String destination = SessionState.getService().getProperties().getProperty("MDP.map.destination.routing.point.value." + destinationRoutingPoint);
                    if (destination != null) {
						((ServiceConnection) SessionState.getSessions().get(destination)).getWriter().write(datagram);
						// The datagram ack goes out only after the datagram is written, with the
						// same id and payload/trailer swap as the packet ack above.
						if (datagram.isDatagramAck()) {
                            DatagramAck dga = new DatagramAck();
                            dga.setDatagramId(this.getDatagramId());
                            dga.setPayload(this.getTrailer());
                            dga.setTrailer(this.getPayload());
                            routingEnvelope.getChannel().write(dga);
                        }
                        // Removal happens only after forwarding. When the property is missing, the
                        // entry stays and a later packet with the same key reaches this check
                        // again.
                        registry.remove(key);
                    } else {
                        StringBuffer b = new StringBuffer();
                        b.append("MDP.map.destination.routing.point.value.").append(destinationRoutingPoint).append(" is missing");
                        LogUtil.logMessage(b.toString());
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure in process, including one inside a write, is logged here and not
            // rethrown.
            LogUtil.logException(t);
        }
    }

    public short getChecksum() {
        return checksum;
    }

    public int getHeaderLength() {
        return super.getHeaderLength() + headerLength3;
    }

    public int getLength() {
        // The header plus the body, e.g. a 20-byte body gives getHeaderLength() + 20. payload2
        // must be set first.
        return getHeaderLength() + getPayload2().length;
    }

    public short getSequenceNumber() {
        return sequenceNumber;
    }

    public byte getPriority() {
        return priority;
    }

	public boolean getUrgent() {
		return urgent;
	}

    public void readBody(InputStream in) throws IOException {
        // read up to the maximum packet length
        DataInputStream dis = new DataInputStream(in);
        // Packet.setMaxLength must have been called first. Max length 100 and header length 8
        // leave 92, so with 150 bytes available only 92 are read and the rest stays in the stream.
        int remaining = Packet.getMaxLength() - getHeaderLength();
        dis.available();
        int size = Math.min(remaining, dis.available());
        byte[] data = new byte[size];
        dis.readFully(data);
        setPayload2(data);
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public void setChecksum(short checksum) {
        this.checksum = checksum;
    }

    public void setSequenceNumber(short sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
	}

    public void setPriority(byte priority) {
        this.priority = priority;
    }

    public void writeTo(OutputStream out) throws IOException {
        // After the base header, this writes the flag byte, two big-endian shorts and payload2, in
        // the order readPacket reads them.
        super.writeTo(out);
        DataOutputStream dos = new DataOutputStream(out);
        byte priority = getPriority();
        // Urgent sets bit 7, otherwise bit 7 is cleared, so priority 2 gives 0x82 when urgent and
        // 0x02 when not.
        dos.write(getUrgent() ? (priority | 0x80) : (priority & 0x7F));
        dos.writeShort(getSequenceNumber());
        dos.writeShort(getChecksum());
        dos.write(getPayload2());
    }
}
