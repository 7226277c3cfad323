package net.rim.ippp.a.b.g.z.packet;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class for all DGP packets that can be acknowledged in the communication flow.
 *
 */
abstract public class AcknowledgeablePacket extends Packet implements Acknowledgeable {

    private Datagram datagram;

    private byte datagramId;

    private boolean ackRequested;

    /**
     * The header is one byte: the datagram id, with the ack request flag in the high bit.
     */
    private int headerLength = 1;

    private boolean acknowledged;

    /**
     * @return Returns the headerLength.
     */
    public int getHeaderLength() {
        return headerLength;
    }

    public Datagram getDatagram() {
        return datagram;
    }

    public byte getDatagramId() {
        return datagramId;
    }

    public boolean getAcknowledged() {
        return acknowledged;
    }

    /**
     * @return Returns the ackRequested.
     */
    public boolean getAckRequested() {
        return ackRequested;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setDatagram(Datagram target) {
        this.datagram = target;
    }

    /**
     * @param ackRequested
     *            The ackRequested to set.
     */
    public void setAckRequested(boolean ackRequested) {
        this.ackRequested = ackRequested;
    }

    public void setDatagramId(byte id) {
        this.datagramId = id;
    }

    public void writeTo(OutputStream out) throws IOException {
        // the high order bit carries the ack request flag
        byte id = getDatagramId();
        // Masking with 0xFF stops sign extension. The high bit is then replaced by the ack flag,
        // so only 7 id bits survive: id 5 with an ack request is written as 0x85.
        int b = id & 0xFF;
        out.write(getAckRequested() ? b | 0x80 : b & 0x7F);
    }
}
