package net.rim.ippp.a.b.g.z.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.ippp.session2.SessionState;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.ippp.a.b.g.z.envelope.RoutingMessage;
import net.rim.ippp.app.common.util.format.ByteFormat;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Use this packet to refuse a datagram; the refused datagram is dropped from
 * the token table. The control subtype is 1.
 */
public class ControlRefusePacket extends ControlPacket {

    public ControlRefusePacket() {
        super();
        // Subtype 1 matches the entry in ControlPacket.createByType.
        this.setSubtype((byte) 1);
    }

    public void logAttributes(PaneLogAttribute attribute) {
        attribute.append(LogKeys.type, "ControlRefusePacket");
        attribute.append(LogKeys.referenceId, this.getDatagramId());
        attribute.append(LogKeys.moreFlag, this.getFlagHigh());
        attribute.append(LogKeys.sequenceNumber, this.getFlags());
        attribute.append(LogKeys.ackRequired, this.getFlagLow());
        attribute.append(LogKeys.subtype, this.getSubtype());
    }

    /**
     * The refusal removes the datagram from the token table, not from the registry of received
     * packets. The key is sender plus datagram id.
     */
    public void process(Message message) {
        // only a RoutingMessage is handled
        if (message instanceof RoutingMessage) {
            RoutingMessage envelope = (RoutingMessage) message;
            try {
                // the ack is sent before the refusal is handled
                if (this.getFlagLow()) {
                    // Send PacketAck to Originator
                    ControlPacketAck acp = new ControlPacketAck();
                    acp.setAckNumber(getDatagramId());
                    acp.setPayload(this.getTrailer());
                    acp.setTrailer(this.getPayload());
                    envelope.getChannel().write(acp);
                }
                // let us get the datagram
				String sender = ByteFormat.toDottedDecimal(getPayload()).toString();
                String key = sender + ":" + getDatagramId();
                // The same key is used by PacketAck and DatagramAck to find a sent datagram.
                Hashtable tokens = SessionState.getTokens();
                if (tokens.containsKey(key)) {
                    tokens.remove(key);
                } else {
                    // A refusal for an unknown datagram is only logged, so a duplicate refusal has
                    // no further effect.
                    StringBuffer b = new StringBuffer();
                    b.append("Trying to refuse none existing datagram: ");
                    b.append(this.getDatagramId());
                    b.append(':');
                    b.append(this.getFlags());
                    b.append(']');
                    LogUtil.logMessage(b.toString());
                }
            } catch (Throwable t) {
                // A failing ack write skips the removal of the token.
                LogUtil.logException(t);
            }
        } else {
            // Messages other than RoutingMessage are logged and ignored.
            LogUtil.logMessage(LogUtil.format("EV_WRONG_ENV"));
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
    // nothing else to be done, control is just in header data
    }
}
