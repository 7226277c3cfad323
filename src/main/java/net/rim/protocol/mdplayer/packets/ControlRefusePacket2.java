package net.rim.protocol.mdplayer.packets;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mdplayer.context.Environment;
import net.rim.protocol.mdplayer.context.StreamHolder;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Control refuse version packet. Carries the MDP version that is being refused.
 */
public class ControlRefusePacket2 extends ControlPacket 
{

    private byte version;
    /**
     * Counts the single version byte that follows the control header, so getHeaderLength is the
     * parent's length plus one.
     */
    private int headerLength = 1;
    
    
    /**
     * @see ControlPacket#ControlPacket()
     */
    public ControlRefusePacket2()
    {
        // Every refuse packet is created with stream index 5.
        setStreamIndex( (byte) 5 );    
    }
    
    
    /**
     * @see Packet#appendLogAttributes(PaneLogAttribute)
     */
    @Override
    public void appendLogAttributes(PaneLogAttribute attribute)
    {
        attribute.appendPair(LogKeys.TYPE_KEY, "ControlRefuseVersion");  //$NON-NLS-1$
        attribute.appendInt(LogKeys.REFERENCE_ID_KEY, getReferenceId() );
        attribute.appendBoolean(LogKeys.MOREFLAG_KEY, isResponseRequired());  
        attribute.appendInt(LogKeys.SEQUENCE_NUMBER_KEY, getRouteIndex()  );
        attribute.appendBoolean(LogKeys.ACK_REQUIRED_KEY, isLastPacket() );
        attribute.appendInt(LogKeys.STATUS_KEY, getStreamIndex());
    }
    
    
    /**
     * @see Packet#handle(Environment)
     */
    @Override
    public void handle(Environment environment)
    {
        try
        {            
            // Make sure environment is as expected.
            if( environment instanceof StreamHolder) 
            {
                StreamHolder streamHolder = (StreamHolder)environment;

                // Form a refuse acknowledgement, if necessary.
                if( isLastPacket() )
                {
                    ControlPacketAck controlPacketAck = new ControlPacketAck(); 
                    controlPacketAck.setReferenceId( getReferenceId() );

                    // Reverse source and destination as we are the sink of this packet.
                    controlPacketAck.setSourceAddress( getDestinationAddress() );
                    controlPacketAck.setDestinationAddress( getSourceAddress() );
                    
                    // Send acknowledgement to sender. 
                    streamHolder.getOutputStream().writePacket( controlPacketAck );
                }
            }
            else 
            {
                ProtocolLog.log( ProtocolLog.getResource("EV_WRONG_ENV") ); //$NON-NLS-1$        
            }
        }
        catch( Throwable throwable )
        {
            // Any failure, including a write error, is logged and swallowed, so handle never
            // throws to its caller.
            ProtocolLog.logStackTraceOfThrowable( throwable );
        }                    
    }

    
    /**
     * @see ControlPacket#getHeaderLength()
     */ 
    @Override
    public int getHeaderLength()
    {
        return super.getHeaderLength() + headerLength;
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
     * Returns the version of MDP we are refusing.
     * @return MDP version.
     */
    public byte getVersion()
    {
        return version;
    }

    /**
     * @see Packet#readFromStream(InputStream)
     */
    @Override
    public void readFromStream(InputStream inputStream) throws IOException 
    {
        int value = inputStream.read();
        
        if( value != -1 )
        {
            // Only the low three bits are kept, so the version is 0 to 7; a byte read as 0x2B
            // gives 3.
            setVersion( (byte)(value & 0x07) );
        }
        else
        {
            // A stream that ends before the version byte fails the read instead of leaving the
            // version at 0.
            throw new EOFException( " "  + ProtocolLog.getResource("END_OF_STREAM") ); //$NON-NLS-1$ //$NON-NLS-2$        
        }
    }

    /**
     * Sets the version of MDP we are refusing.
     * @param version MDP version.
     */
    public void setVersion(byte version)
    {
        this.version = version;
    }



    /**
     * @see ControlPacket#writeToStream(OutputStream)
     */
    @Override
    public void writeToStream(OutputStream outputStream) throws IOException
    {
        super.writeToStream(outputStream);

        // Written after the parent's header; write(int) emits only the low eight bits of the
        // version.
        outputStream.write( version );
    }
}
