package net.rim.protocol.mdplayer.packets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.context.Environment;
import net.rim.protocol.mdplayer.context.StreamHolder;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Ping packet. A requested ping is answered by sending the packet back with
 * source and destination swapped.
 */
public class PingPacket extends Packet
{
    /**
     * Only the constructor sets this, to 0, since the setter is private.
     */
    private byte referenceId;
    private boolean pingRequested;    
    
    /** The header is a single flag byte. */
    private int headerLength = 1;

    
    /**
     * Initialised the ping packet. 
     */
    public PingPacket()
    {
        super();
    
        // By default pingRequested is false.
        setPingRequested( false );
        
        setReferenceId( (byte) 0x00 );
    }


    /**
     * @see Packet#appendLogAttributes(PaneLogAttribute)
     */
    @Override
    public void appendLogAttributes(PaneLogAttribute attribute)
    {
        attribute.appendPair(LogKeys.TYPE_KEY, "PingPacket"); //$NON-NLS-1$
        attribute.appendInt(LogKeys.REFERENCE_ID_KEY, getReferenceId());
        attribute.appendBoolean(LogKeys.MOREFLAG_KEY, isPingRequested()); 
    }

    
    /**
     * @see Packet#handle(Environment)
     */
    @Override
    public void handle(Environment environment)
    {        
        // A ping that was not requested, or a wrong environment, is ignored without any log entry.
        try
        {            
            // Make sure environment is as expected.
            if( environment instanceof StreamHolder) 
            {
                StreamHolder streamHolder = (StreamHolder)environment;
                
                // Only send a ping reply if it was requested.
                if( isPingRequested() ) 
                {                
                    // Set ping packet to a reply.
                    setPingRequested( false );
                    
                    // Swap source and destination address as we are the sink of this packet.
                    byte temp[] = getSourceAddress();             
                    // The reply is this same object changed in place: after handle the addresses
                    // stay swapped and the request flag stays cleared.
                    setSourceAddress( getDestinationAddress() );
                    setDestinationAddress( temp );

                    // Send ping to source. 
                    streamHolder.getOutputStream().writePacket( this );
                }
            }
        }
        catch( Throwable throwable )
        {
            // Always log throwables.
            ProtocolLog.logStackTraceOfThrowable( throwable );
        }                    
    }


    /**
     * @see Packet#getHeaderLength()
     */
    @Override
    public int getHeaderLength()
    {
        return headerLength;
    }
    
    /**
     * @see Packet#getTotalLength()
     */
    @Override
    public int getTotalLength()
    {
        return 0;
    }

    /**
     * Returns the reference id.
     * @return 8-bit reference id.
     */
    private byte getReferenceId()
    {
        return referenceId;
    }

    /**
     * Returns whether or not the sender wishes to receive a ping response.
     * @return True if the sender wishes to receive a ping response.
     */
    public boolean isPingRequested()
    {
        return pingRequested;
    }
    
    /**
     * @see Packet#readFromStream(InputStream)
     */
    @Override
    public void readFromStream(InputStream inputStream)
    {
        // Nothing to read for a ping packet.
    }
    
    /**
     * Sets if the sender wishes to receive a ping response.
     * @param pingRequested True if the sender wishes to receive a ping response.
     */
    public void setPingRequested(boolean pingRequested)
    {
        this.pingRequested = pingRequested;
    }

    /**
     * Sets the reference id.
     * @param referenceId 8-bit reference id.
     */
    private void setReferenceId(byte referenceId)
    {
        this.referenceId = referenceId;
    }

    /**
     * @see Packet#writeToStream(OutputStream)
     */
    @Override
    public void writeToStream(OutputStream outputStream) throws IOException 
    {
        // The reference id is always 0, so the byte written is 0x80 for a request and 0x00 for a
        // reply.
        int flagByte = getReferenceId();
        flagByte = isPingRequested() ? flagByte | 0x80 : flagByte & 0x7F;

        // The whole packet on the wire is this one byte; readFromStream consumes nothing.
        outputStream.write( flagByte );
    }
}
