/*
 * Handles the pager info request control packet (subtype 6), which has no body. Processing only
 * acknowledges it. Over a routing message with the low flag set, a ControlPacketAck goes back on
 * the same channel; any other envelope is logged as the wrong kind.
 */
package net.rim.ippp.a.b.g.z.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.ippp.a.b.g.z.envelope.RoutingMessage;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ControlPagerInfoRequest extends ControlPacket {
    
    public ControlPagerInfoRequest() {
        super();
	    setSubtype((byte)6);
    }
    
    @Override
    public void logAttributes(PaneLogAttribute loggableSet) {
        loggableSet.append(LogKeys.type, "ControlPagerInfoRequest");
        loggableSet.addAttribute(LogKeys.referenceId, getType());
        loggableSet.append(LogKeys.moreFlag, getFlagHigh());
        loggableSet.append(LogKeys.sequenceNumber, getFlags());
        loggableSet.append(LogKeys.ackRequired, getFlagLow());
        loggableSet.append(LogKeys.subtype, getSubtype());
    }
    
    @Override
    public void process(Message envelope) {
        // A failure while sending the acknowledgement is logged and not passed to the caller.
        try {
            if(envelope instanceof RoutingMessage) {
                RoutingMessage msg = (RoutingMessage) envelope;
                // The reply's payload and trailer are swapped from this packet's, so it is
                // addressed back to the sender, and its datagram id is this packet's type value.
                if(getFlagLow()) {
				    ControlPacketAck a = new ControlPacketAck();
				    a.setDatagramId(getType());
				    a.setPayload(getTrailer());
				    a.setTrailer(getPayload());
				    msg.getChannel().send(a);
                }
            }
            else {
                LogUtil.logMessage(LogUtil.format("EV_WRONG_ENV"));
            }
        }
        catch(Throwable e) {
            LogUtil.logException(e);
        }
    }
    
    @Override
    public int getLength() {
	    return 0;
    }
    
    @Override
    public void readBody(InputStream in) throws IOException{
        /* do nothing */
    }
    
    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
    }
}
