/*
 * readPacket builds this two-byte packet when the second byte's low seven bits are not 127.
 * process then marks the acked packet on the Datagram stored in SessionState tokens, using the
 * same sender:id key as DatagramAck and ControlRefusePacket.
 */
package net.rim.ippp.a.b.g.z.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.ippp.session2.SessionState;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.ippp.app.common.util.format.ByteFormat;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Use this packet to acknowledge the receipt of a data packet. After the
 * datagram id byte follows one byte with the acknowledged packet id.
 */
public class PacketAck extends AcknowledgeablePacket {

    /**
     * Holds the acknowledged packet id, which readPacket masks to 7 bits.
     */
    private byte ackedDatagramId;

    private int headerLength5 = 1;

    /**
     * getAcknowledged and setAcknowledged use this field, not the private one in
     * AcknowledgeablePacket.
     */
    private boolean acknowledged2;

    public void logAttributes(PaneLogAttribute attribute) {
        attribute.append(LogKeys.type, "PacketAck");
        attribute.append(LogKeys.referenceId, this.getDatagramId());
        attribute.append(LogKeys.moreFlag, this.getAckRequested());
        attribute.append(LogKeys.sequenceNumber, this.getAckedDatagramId());
    }

    /**
     * The message argument is not used. The sender comes from this packet's payload, which must be
     * set before process runs.
     */
    public void process(Message message) {
		String sender = ByteFormat.toDottedDecimal(getPayload()).toString();
        String key = sender + ":" + getDatagramId();
        Hashtable tokens = SessionState.getTokens();
        Datagram datagram = (Datagram) tokens.get(key);
        if (datagram != null) {
            datagram.acknowledge(this.getAckedDatagramId());
        } else {
            LogUtil.logMessage(LogUtil.format("EV_ACK_NON_SENT_PACKET"));
        }
    }

    /**
     * @return Returns the headerLength.
     */
    public int getHeaderLength() {
        // 1 + 1: the datagram id byte plus the acked id byte.
        return super.getHeaderLength() + headerLength5;
    }

    public int getLength() {
        return 0;
    }

    public byte getAckedDatagramId() {
        return ackedDatagramId;
    }

    public boolean getAcknowledged() {
        return acknowledged2;
    }

    public void readBody(InputStream in) throws IOException {
    // nothing to be done
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged2 = acknowledged;
    }

    public void setAckedDatagramId(byte datagramId) {
        this.ackedDatagramId = datagramId;
    }

    public void writeTo(OutputStream out) throws IOException {
        // Produces two bytes in total: datagram id 5 with ack requested and acked id 3 gives 0x85
        // 0x03.
        super.writeTo(out);
        // the acknowledged id is always 7-bit
        out.write((getAckedDatagramId() & 0xFF) & 0x7F);
    }
}
