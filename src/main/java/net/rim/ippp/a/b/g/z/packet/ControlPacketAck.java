/*
 * Acknowledgement sent in reply to control packets; it reuses PacketAck's fields and does nothing
 * when it is received.
 */
package net.rim.ippp.a.b.g.z.packet;

import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ControlPacketAck extends PacketAck {
    
    public ControlPacketAck() {
        super();
        // The acked id is fixed at 0x7f, the largest 7-bit value.
        setAckedDatagramId((byte)0x7f);
    }
    
    @Override
    public void logAttributes(PaneLogAttribute loggableSet) {
        loggableSet.append(LogKeys.type, "ControlPacketAck");
        loggableSet.append(LogKeys.referenceId, getDatagramId());
        loggableSet.addAttribute(LogKeys.moreFlag, getFlags());
        loggableSet.append(LogKeys.sequenceNumber, getAckedDatagramId());
    }

    /**
     * Receiving one changes no state and sends nothing.
     */
    @Override
    public void process(Message envelope) {
    }
    
    public void setAckNumber(Byte ackNumber) {
    }
    
    @Override
    public int getLength() {
	    return 0;
    }
    
}
