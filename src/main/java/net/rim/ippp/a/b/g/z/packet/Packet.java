package net.rim.ippp.a.b.g.z.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The base class for all MDP datagram packets. The base class maintains a static maximum length, and static methods
 * for reading packets.
 * 
 * @see ControlPacket
 * @see AbstractDataPacket
 */
abstract public class Packet {

    /**
     * The maximum length is shared by all packets and stays 0 until setMaxLength is called.
     */
    private static int maxLength;

    private byte[] payload;

    private byte[] trailer;

    /**
     * Format this packet to the given PaneLogAttribute.
     */
    abstract public void logAttributes(PaneLogAttribute attribute);

    /**
     * Returns a byte array represeting what would be written to an OutputStream when <code>writeTo</code> is called
     * on this packet.
     * 
     * @return a byte array of bytes representing this packet
     */
    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        writeTo(byteStream);
        try {
            return byteStream.toByteArray();
        } finally {
            byteStream.close();
        }
    }

    /**
     * Reads a correct Packet instance from the byte[] specified by <code>in</code>. The method will return a null
     * packet if <code>in</code> does not contain enough bytes to create a packet.
     * 
     * @param in
     *            a byte[] containing packet information
     * @return a correct Packet instance based on the byte stream <code>in</code>.
     */
    public static synchronized Packet parse(byte[] in) throws IOException {
        // An empty array reaches end of stream on the first read and throws EOFException. The
        // static synchronized methods share the Packet class lock, so parsing runs one thread at a
        // time.
        return readPacket(new ByteArrayInputStream(in));
    }

    /**
     * Reads a correct Packet instance from the stream specified by <code>is</code>. The method will return a
     * null packet if <code>is</code> does not contain enough bytes to create a packet.
     * 
     * @param is
     *            stream containing packet information
     * @return correct Packet instance based on the byte stream <code>is</code>.
     */
    public static synchronized Packet readPacket(InputStream is) throws IOException {
        // The packet kind is chosen from the number of bytes available when reading starts, so the
        // stream is expected to hold one packet at a time.
        DataInputStream in = new DataInputStream(is);
        int i1, i2, i3;
        Packet packet = null;

        int size = in.available();
        // When nothing is buffered yet, the first byte is awaited, and then it is counted together
        // with whatever followed it.
        if (size == 0) {
            i1 = in.read();
            size = in.available() + 1;
        } else {
            i1 = in.read();
        }

        // End of stream throws rather than returning null.
        if (i1 == -1) {
            throw new EOFException(LogUtil.format("STREAM_REACHED_END"));
        }

        switch (size) {
        case 1:
            // a single byte: ping when the id bits are zero, else a datagram ack
            if ((i1 & 0x7F) == 0) {
                // The high bit of a ping byte is the ack pending flag.
                PingPacket pingPacket = new PingPacket();
                pingPacket.setAckPending((i1 & 0x80) == 0x80);
                pingPacket.readBody(in);
                packet = pingPacket;
            }
            else {
                DatagramAck dga = new DatagramAck();
                dga.setDatagramId((byte) (i1 & 0x7F));
                dga.readBody(in);
                packet = dga;
            }
            break;

        case 2:
            // two bytes: control packet ack when the second byte is 127, else a packet ack
            i2 = in.read();
            // A low-7-bit value of 127 in the second byte marks a control packet, matching the
            // flags every ControlPacket starts with.
            if ((i2 & 0x7F) == 127) {
                ControlPacketAck acp = new ControlPacketAck();
                acp.setAckNumber((byte) (i1 & 0x7F));
                acp.setAckRequested((i1 & 0x80) == 0x80);
                acp.readBody(in);
                packet = acp;
            } else {
                PacketAck pa = new PacketAck();
                pa.setDatagramId((byte) (i1 & 0x7F));
                pa.setAckedDatagramId((byte) (i2 & 0x7F));
                pa.setAckRequested((i1 & 0x80) == 0x80);
                pa.readBody(in);
                packet = pa;
            }
            break;

        default:
            i2 = in.read();
            if ((i2 & 0x7F) == 127) {
                // control packet: the third byte selects the subtype
                ControlPacket cp = ControlPacket.createByType((byte) in.read());
                // createByType returns null for an unknown subtype. Any bytes after the subtype
                // are then left unread.
                if (cp != null) {
                    cp.setDatagramId((byte) (i1 & 0x7F));
                    cp.setFlagHigh((i1 & 0x80) == 0x80);
                    cp.setFlagLow((i2 & 0x80) == 0x80);
                    cp.readBody(in);
                    packet = cp;
                } else {
                    // unknown control subtype
                    packet = null;
                }
            } else if (size >= 3) {
                // A packet id of 0 marks the first data packet of a datagram. Any other id is a
                // subsequent packet.
                if ((i2 & 0x7F) != 0) {
                    // subsequent data packet: the third byte is the last index
                    i3 = in.read();
                    SubsequentDataPacket sdp = new SubsequentDataPacket();
                    sdp.setDatagramId((byte) (i1 & 0x7F));
                    sdp.setDatagramAck((i1 & 0x80) == 0x80);
                    sdp.setPacketId((byte) (i2 & 0x7F));
                    // The last index is kept as a full byte here, while the first data packet
                    // masks it to 7 bits.
                    sdp.setLastIndex((byte) i3);
                    sdp.setPacketAck((i2 & 0x80) == 0x80);
                    sdp.readBody(in);
                    packet = sdp;
                } else if (size >= 8) {
                    // first data packet
                    int last = in.readByte() & 0x7F;
                    // A first data packet needs 8 bytes: two id bytes, the last index, the flags
                    // byte and two shorts.
                    byte lastIndex = (byte) last;
                    int internetLevelFlags = in.readByte();
                    byte priority = (byte) (internetLevelFlags & 0x03);
                    boolean urgent = (internetLevelFlags & 0x80) == 0x80;
                    short sourceRoutingPoint = in.readShort();
                    short destinationRoutingPoint = in.readShort();
                    // create packet and read on
                    DatagramPacket2 fdp = new DatagramPacket2();
                    fdp.setDatagramId((byte) (i1 & 0x7F));
                    fdp.setDatagramAck((i1 & 0x80) == 0x80);
                    fdp.setPacketId((byte) (i2 & 0x7F));
                    fdp.setPacketAck((i2 & 0x80) == 0x80);
                    fdp.setLastIndex(lastIndex);
                    fdp.setPriority(priority);
                    fdp.setUrgent(urgent);
                    // The source and destination routing points are stored through
                    // setSequenceNumber and setChecksum.
                    fdp.setSequenceNumber(sourceRoutingPoint);
                    fdp.setChecksum(destinationRoutingPoint);
                    packet = fdp;
                    fdp.readBody(in);
                } else {
                    // bad or empty packet
                    // or packet is not yet in the buffer
                    packet = null;
                }
            } else {
                // bad or empty packet
                // or packet is not yet in the buffer
                packet = null;
            }
        }

        // Null means an unknown control subtype or too few bytes for a first data packet. The
        // bytes read so far are not put back.
        return packet;
    }

    /**
     * Execute the action associated with the Packet. The implementation of this method will depend on the type of
     * packet. Handling packets expect a RoutingMessage in order to know where the packet arrived from.
     */
    abstract public void process(Message message);

    /**
     * This field is usually used to provide contextual information to the <code>process()</code> method.
     */
    public byte[] getTrailer() {
        return trailer;
    }

    /**
     * Returns the size in bytes of this packets fixed length headers. Subclasses override this method.
     * 
     * @return an integer value returning this packets header length
     */
    abstract public int getHeaderLength();

    /**
     * Returns the maximum packet length that MetaData Protocol packets may have.
     */
    public static int getMaxLength() {
        return maxLength;
    }

    /**
     * Returns the current length of this packet in bytes. Subclasses implement this method.
     * 
     * @return an integer value returning this packets length
     */
    abstract public int getLength();

    /**
     * Returns this packet's payload.
     */
    public byte[] getPayload() {
        return payload;
    }

    /**
     * Subclasses implement this method to reconstruct this packets body from an input stream.
     * 
     * @param in
     *            an input stream from which to read this packet.
     */
    abstract public void readBody(InputStream in) throws IOException;

    /**
     * This method is used to provide contextual information to the <code>process()</code> method.
     */
    public void setTrailer(byte[] p) {
        trailer = p;
    }

    /**
     * Sets the maximum packet length supported by this protocol.
     */
    public static void setMaxLength(int length) {
        Packet.maxLength = length;
    }

    /**
     * Sets this packet's paylod. Subclasses may override this method.
     */
    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    /**
     * Write this packet to the given output stream. Subclasses implement this method.
     * 
     * @param out
     *            an output stream to write this packet to.
     */
    abstract public void writeTo(OutputStream out) throws IOException;

}
