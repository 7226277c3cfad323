/*
 * Handles the abort control packet (subtype 0), which has no body. Over a routing message it first
 * answers with a ControlPacketAck if the low flag asks for one. It then removes the partly
 * assembled datagram from the session registry, so a later data packet with that address and id
 * starts a new datagram. Any other envelope is only logged.
 */
package net.rim.ippp.a.b.g.z.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.ippp.a.b.g.z.envelope.RoutingMessage;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.session2.SessionState;
import net.rim.ippp.app.common.util.format.ByteFormat;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ControlAbortPacket extends ControlPacket {
    
    public ControlAbortPacket() {
        super();
	    setSubtype((byte)0);
    }
    
    /**
     * Logs getType() as the reference id because process uses that value as the datagram id, both
     * in the registry key and in the acknowledgement.
     */
    @Override
    public void logAttributes(PaneLogAttribute loggableSet) {
        loggableSet.append(LogKeys.type, "ControlAbort");
        loggableSet.addAttribute(LogKeys.referenceId, getType());
        loggableSet.append(LogKeys.moreFlag, getFlagHigh());
        loggableSet.append(LogKeys.sequenceNumber, getFlags());
        loggableSet.append(LogKeys.ackRequired, getFlagLow());
        loggableSet.append(LogKeys.subtype, getSubtype());
    }
    
    @Override
    public void process(Message envelope) {
	    if(envelope instanceof RoutingMessage) {
		    RoutingMessage msg = (RoutingMessage) envelope;			
            // Any failure here is logged and not rethrown. The acknowledgement is sent before the
            // registry lookup, so a failed send leaves the registry entry in place.
            try {
                if(getFlagLow()) {
                    // The acknowledgement swaps payload and trailer so it goes back toward the
                    // sender, and it reuses getType() as its datagram id.
                    ControlPacketAck a = new ControlPacketAck();
                    a.setDatagramId(getType());
                    a.setPayload(getTrailer());
                    a.setTrailer(getPayload());
                    msg.getChannel().send(a);
                }
                String address = ByteFormat.toDottedDecimal(getPayload()).toString();
                // Same key form as the data packets: the dotted address, a colon and the id.
                String tokenId = address + ":" + getType();
                Hashtable registry = SessionState.getRegistry();
                // An id that is not in the registry is only logged, and nothing further is sent
                // for it.
                if(registry.containsKey(tokenId)) {
                    registry.remove(tokenId);
                }
                else {
                    LogUtil.logMessage(LogUtil.format("EV_ABORT_DATAGRAM")+getType());
                }
            }
            catch(Throwable e) {
              LogUtil.logException(e);
            }
	    }
	    else {
            LogUtil.logMessage(LogUtil.format("EV_WRONG_ENV_ON"));
	    }
    }
    
    /**
     * Returns zero because the packet carries nothing beyond the control header.
     */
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
