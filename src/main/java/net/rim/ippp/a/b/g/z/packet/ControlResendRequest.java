/*
 * Handles the resend request control packet (subtype 4), whose 16-byte body is a bitmap with one
 * bit per packet id from 0 to 127. Processing acknowledges the request if asked. It then looks up
 * the datagram in SessionState's token map under the same address:id key the data packets use.
 * Every packet of that datagram whose bit is clear is sent again. Nothing is resent while the
 * datagram is incomplete, because getOrderedPackets then returns null.
 */
package net.rim.ippp.a.b.g.z.packet;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.ippp.a.b.g.z.envelope.RoutingMessage;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.ippp.session2.SessionState;
import net.rim.ippp.app.common.util.format.ByteFormat;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ControlResendRequest extends ControlPacket {
    
    /**
     * 16 bytes of 8 bits cover packet ids 0 through 127, the same limit Datagram uses when it
     * splits a stream.
     */
    private static final int BITMAP_LENGTH=16;
    private byte[] bitmap;
    private int bitmapHeaderSize = BITMAP_LENGTH;
    
    public ControlResendRequest() {
        super();
	    setSubtype((byte)4);
        // A new request starts with every bit clear, so every packet counts as missing until
        // setBit marks it.
        bitmap = new byte[BITMAP_LENGTH];
    }
    
    @Override
    public void logAttributes(PaneLogAttribute loggableSet) {
        loggableSet.append(LogKeys.type, "ControlResendRequest");
        loggableSet.addAttribute(LogKeys.referenceId, getType());
        loggableSet.append(LogKeys.moreFlag, getFlagHigh());
        loggableSet.append(LogKeys.sequenceNumber, getFlags());
        loggableSet.append(LogKeys.ackRequired, getFlagLow());
        loggableSet.append(LogKeys.subtype, getSubtype());
    }

    @Override
    public void process(Message envelope) {
        try {
            if(envelope instanceof RoutingMessage) {
                RoutingMessage msg = (RoutingMessage) envelope;
                if(getFlagLow()) {
                    ControlPacketAck a = new ControlPacketAck();
                    a.setDatagramId(getType());
                    a.setPayload(getTrailer());
                    a.setTrailer(getPayload());
                    msg.getChannel().send(a);
                }
                String address = ByteFormat.toDottedDecimal(getPayload()).toString();
                String tokenId = address + ":" + getType();			        
			    Map tokens = SessionState.getTokens();
                Datagram token = (Datagram) tokens.get(tokenId);
                // An unknown key is only logged, and nothing is resent.
                if(token == null) {
                    LogUtil.logMessage(LogUtil.format("EV_DATAGRAM_DOES_NOT_EXIST"));
                }
                else {
                    ArrayList packets = token.getOrderedPackets();
                    if(packets!=null) {
                        Iterator anIterator = packets.iterator();
                        while(anIterator.hasNext()) {
                            AbstractDataPacket packet = (AbstractDataPacket) anIterator.next();
                            if(isMissing(packet.getPacketId())) {
                                msg.getChannel().send(packet);
                            }
                        }
                    }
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
    public int getHeaderLength() {
        return super.getHeaderLength()+bitmapHeaderSize;
    }

    @Override
    public int getLength() {
	    return 0;
    } 
    
    // a packet counts as missing while its bit in the bitmap is not set
    public boolean isMissing(byte pnum) {
        // Packet n lives in byte n/8 at bit n%8; packet 10 uses byte 1 with mask 0x04.
        int vnum = pnum/8;
        byte msk = (byte) bitMask(pnum%8);
        int partial = bitmap[vnum] & msk;
        // Bits that belong to other packets in the same byte are masked off before the comparison.
        return (partial != msk);
    }

    public void clearBit(Byte number) {
        int vnum = number.intValue()/8;
        int pos = number.intValue()%8;
        // Clears only this packet's bit and leaves the other seven in the byte unchanged.
        bitmap[vnum] &= (byte)~(bitMask(pos));
    }
    
    public void setBit(Byte number) {
        int vnum = number.intValue()/8;
        int pos = number.intValue()%8;
        bitmap[vnum] |= (byte)bitMask(pos);
    }
 
    
    private int bitMask(int pos) {
        return 1 << pos;
    }
    
    @Override
    public void readBody(InputStream in) throws IOException{
        DataInputStream dataIn = new DataInputStream(in);
        // Reads exactly 16 bytes into the bitmap; readFully throws EOFException if the stream ends
        // first.
        dataIn.readFully(bitmap);
    }
    
    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // The bitmap follows the control header, matching the 16 extra bytes that getHeaderLength
        // counts.
        out.write(bitmap);
    }
}
