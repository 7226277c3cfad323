package net.rim.ippp.a.b.g.z.packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.ippp.a.b.g.z.envelope.RoutingMessage;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Use this packet when you acknowledge receipt of data packets.
 * <p>
 * After the control header (subtype 3) follows a 16 byte receipt confirmation
 * bitmap with one bit per packet id.
 */
public class ControlReceiptConfirmation extends ControlPacket {

    /**
     * 16 bytes hold 128 bits, one per packet id from 0 to 127.
     */
    private int bitmapSize = 16;

    private int headerLength4 = bitmapSize;

    private byte[] bitmap;

    public ControlReceiptConfirmation() {
        super();
        this.setSubtype((byte) 3);
        this.bitmap = new byte[bitmapSize];
    }

    public void logAttributes(PaneLogAttribute attribute) {
        attribute.append(LogKeys.type, "ControlRecepitConfirmation");
        attribute.append(LogKeys.referenceId, this.getDatagramId());
        attribute.append(LogKeys.moreFlag, this.getFlagHigh());
        attribute.append(LogKeys.sequenceNumber, this.getFlags());
        attribute.append(LogKeys.ackRequired, this.getFlagLow());
        attribute.append(LogKeys.subtype, this.getSubtype());
    }

    /**
     * Processing only sends the ack. The bitmap is not evaluated here.
     */
    public void process(Message message) {
        try {
            // only a RoutingMessage is handled
            if (message instanceof RoutingMessage) {
                // make sure we only acknowledge if requested to do so
                RoutingMessage envelope = (RoutingMessage) message;
                if (getFlagLow()) {
                    // Send PacketAck to Originator
                    ControlPacketAck acp = new ControlPacketAck();
                    acp.setAckNumber(getDatagramId());
                    acp.setPayload(this.getTrailer());
                    acp.setTrailer(this.getPayload());
                    envelope.getChannel().write(acp);
                } else {
                    LogUtil.logMessage(LogUtil.format("EV_WRONG_ENV"));
                }
            }
        } catch (Throwable t) {
            LogUtil.logException(t);
        }
    }

    public int getHeaderLength() {
        return super.getHeaderLength() + headerLength4;
    }

    public int getLength() {
        return 0;
    }

    /**
     * Packet id 10 maps to byte 1 with mask 0x04. A negative or above-127 id falls outside the
     * bitmap and throws.
     */
    public boolean isReceived(byte packetId) {
        int pos = packetId / 8;
        // For bit 7 the mask becomes the byte 0x80. Both sides of the comparison are sign-extended
        // the same way, so the test still holds.
        byte mask = (byte) bitMask(packetId % 8);
        return ((bitmap[pos] & mask) == mask);
    }

    public void clearReceived(byte packetId) {
        int pos = packetId / 8;
        int bit = packetId % 8;
        bitmap[pos] &= ~((byte) bitMask(bit));
    }

    /**
     * Method is used to incrementally build up the receipt confirmation
     * bitstring based on the packets which were received.
     * 
     * @param id -
     *            id of the packet which was received
     */
    public void markReceived(byte id) {
        int pos = id / 8;
        int bit = id % 8;
        // Marking is idempotent: setting a bit twice leaves the bitmap unchanged.
        bitmap[pos] |= ((byte) bitMask(bit));
    }

    private int bitMask(int x) {
        return 1 << x;
    }

    /**
     * Exactly 16 bytes are read. A shorter stream throws EOFException.
     */
    public void readBody(InputStream in) throws IOException {
        DataInputStream dataIn = new DataInputStream(in);
        dataIn.readFully(this.bitmap);
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        out.write(this.bitmap);
    }
}
