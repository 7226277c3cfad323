/*
 * Handles the refuse-version control packet (subtype 5), whose body is one version byte after the
 * control header. readBody fills version from the stream and writeTo emits it after the header.
 * Processing only sends a ControlPacketAck when the low flag requests one.
 */
package net.rim.ippp.a.b.g.z.packet;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.ippp.a.b.g.z.envelope.Message;
import net.rim.ippp.a.b.g.z.envelope.RoutingMessage;
import net.rim.ippp.session2.log.LogKeys;
import net.rim.ippp.session2.log.LogUtil;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ControlRefuseVersion extends ControlPacket {
    
    private byte version;
    /**
     * Size in bytes of the version field, which getHeaderLength adds to the base control header.
     */
    private int versionSize = 1;
    
    public ControlRefuseVersion() {
        super();
	    setSubtype((byte)5);
    }
    
    @Override
    public void logAttributes(PaneLogAttribute loggableSet) {
        loggableSet.append(LogKeys.type, "ControlRefuseVersion");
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
            }
            else {
                LogUtil.logMessage(LogUtil.format("EV_WRONG_ENV"));
            }
        }
        catch(Throwable e) {
            LogUtil.logException(e);
        }
    }
    
    /**
     * One byte more than the base control header, to cover the version byte.
     */
    @Override
    public int getHeaderLength() {
        return super.getHeaderLength()+versionSize;
    }

    @Override
    public int getLength() {
	    return 0;
    } 
    
    public byte getVersion() {
        return version;
    }
    
    @Override
    public void readBody(InputStream in) throws IOException{
        int v;
        // Only the low three bits are kept, so version is always 0 to 7; a byte 0x2D gives 5.
        if((v=in.read())!=-1) {
            setVersion((byte)(v&7));
        }
        else {
            // An empty stream is an error because the version byte is required.
            throw new EOFException(" "+LogUtil.format("END_OF_STREAM"));
        }
    }
    
    public void setVersion(byte newVersion) {
        version = newVersion;
    }
      
    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        // Writes the low eight bits of version; a value read by readBody is never more than 7.
        out.write(version);
    }
}
