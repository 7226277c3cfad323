package net.rim.ippp.a.b.g.z.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import net.rim.ippp.session2.SessionState;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.ippp.a.b.g.z.envelope.RoutingMessage;
import net.rim.ippp.app.common.util.format.ByteFormat;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Use this packet when you want to request the acknowledgement of packets which
 * were received on a specific connection. The control subtype is 2.
 */
public class ControlStatusRequest extends ControlPacket {

    /**
     * Subtype 2 matches the entry in ControlPacket.createByType.
     */
    public ControlStatusRequest() {
        super();
        this.setSubtype((byte) 2);
    }

    public void logAttributes(PaneLogAttribute attribute) {
        attribute.append(LogKeys.type, "ControlStatusRequest");
        attribute.append(LogKeys.referenceId, this.getDatagramId());
        attribute.append(LogKeys.moreFlag, this.getFlagHigh());
        attribute.append(LogKeys.sequenceNumber, this.getFlags());
        attribute.append(LogKeys.ackRequired, this.getFlagLow());
        attribute.append(LogKeys.subtype, this.getSubtype());
    }

    public void process(Message message) {
        try {
            // only a RoutingMessage is handled
            if (message instanceof RoutingMessage) {
                // make sure we only acknowledge if requested to do so
                RoutingMessage envelope = (RoutingMessage) message;
                // The low flag requests an ack. The reply swaps payload and trailer, as the other
                // control packets do.
                if (getFlagLow()) {
                    ControlPacketAck acp = new ControlPacketAck();
                    acp.setAckNumber(getDatagramId());
                    acp.setPayload(this.getTrailer());
                    acp.setTrailer(this.getPayload());
                    envelope.getChannel().write(acp);
                }
                // answer with a receipt confirmation built from the packets received so far for the datagram
                String sender = ByteFormat.toDottedDecimal(getPayload()).toString();
                // This is the same key DatagramPacket2 uses, so it finds the entry built from the
                // packets received so far.
                String key = sender + ":" + getDatagramId();
                Datagram datagram = (Datagram) SessionState.getRegistry().get(key);
                ControlReceiptConfirmation crc = new ControlReceiptConfirmation();
                crc.setDatagramId(getDatagramId());

                // mark the packets which we "then" have received as received
                if (datagram != null && datagram.getPackets() != null) {
                    // With no entry, a confirmation with an empty bitmap is still sent. Packet ids
                    // are 7 bits, so they fit the 16-byte bitmap.
                    for (Object packet : datagram.getPackets().values()) {
                        crc.markReceived(((AbstractDataPacket) packet).getPacketId());
                    }
                }
                envelope.getChannel().write(crc);
            } else {
                LogUtil.logMessage(LogUtil.format("EV_WRONG_ENV"));
            }

        } catch (Throwable t) {
            LogUtil.logException(t);
        }
    }

    public int getLength() {
        return 0;
    }

    public void readBody(InputStream in) throws IOException {
    // nothing to be done, control is just with header data
    }

    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
    // nothing to be done, control is just a header
    }
}
