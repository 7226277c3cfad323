/*
 * Keepalive packet with a one-byte header: bit 7 says whether a reply is wanted and the low seven
 * bits hold a sequence number. Only the constructor sets that number, to 0. When a ping that wants
 * a reply is processed, the same object is turned around: the flag is cleared, payload and trailer
 * are swapped, and the packet goes back on the channel it came from.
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

public class PingPacket extends Packet {
    private byte sequenceNumber;
    private boolean ackPending;
    private int headerSize = 1;

    public PingPacket() {
        super();
        setAckPending(false);
        setSequenceNumber((byte)0);
    }
    
    @Override
    public void logAttributes(PaneLogAttribute loggableSet) {
        loggableSet.append(LogKeys.type, "PingPacket");
        loggableSet.append(LogKeys.referenceId, getSequenceNumber());
        loggableSet.append(LogKeys.moreFlag, isAckPending());
    }
    
    @Override
    public void process(Message envelope) {
        // A failed send is logged and not passed on; an envelope that is not a RoutingMessage is
        // ignored without a log entry.
        try {
            if(envelope instanceof RoutingMessage) {
				RoutingMessage msg = (RoutingMessage) envelope;
				if(isAckPending()) {
                    // Clearing the flag first means the echoed ping does not ask for another
                    // reply.
                    setAckPending(false);
                    byte[] address = getPayload();
                    setPayload(getTrailer());
                    setTrailer(address);
                    msg.getChannel().send(this);
				}	
            }
        }
        catch(Throwable e) {
            LogUtil.logException(e);
        }
    }
    
    @Override
    public int getHeaderLength() {
        return headerSize;
    }
    
    @Override
    public int getLength() {
        return 0;
    }
    
    private byte getSequenceNumber() {
        return sequenceNumber;
    }

    public boolean isAckPending() {
        return ackPending;
    }
    
    @Override
    public void readBody(InputStream in) throws IOException{
        /* do nothing */
    }
    
    public void setAckPending(boolean ackPending) {
        this.ackPending = ackPending;
    }
    
    private void setSequenceNumber(byte sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }
   
    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte n = getSequenceNumber();
        // With ackPending set, sequence 0 is written as 0x80; without it, as 0x00.
        out.write(isAckPending()?n|0x80:n&0x7f);
    }
}
