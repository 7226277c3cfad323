package net.rim.protocol.mdplayer.packets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import net.rim.protocol.mdplayer.MdpState;
import net.rim.protocol.mdplayer.context.Environment;
import net.rim.protocol.mdplayer.context.StreamHolder;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.service.ServicePipes;
import net.rim.utility.formatting.HexFormatter;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Subsequent data packet of a datagram.
 */
public class SubsequentDataPacket extends FlaggedPacket implements Addressable 
{
   
    /**
     * @see Packet#appendLogAttributes(PaneLogAttribute)
     */
    @Override
    public void appendLogAttributes(PaneLogAttribute attribute)
    {
        attribute.appendPair(LogKeys.TYPE_KEY, "SubsequentData");  //$NON-NLS-1$
        attribute.appendInt(LogKeys.REFERENCE_ID_KEY, getReferenceId() );
        attribute.appendBoolean(LogKeys.MOREFLAG_KEY, isMoreFlag()  );  
        attribute.appendInt(LogKeys.SEQUENCE_NUMBER_KEY, getSequenceNumber()  );
        attribute.appendBoolean(LogKeys.ACK_REQUIRED_KEY, isAckRequired() );
        attribute.appendInt(LogKeys.LAST_SEQUENCE_NUMBER_KEY, getLastSequenceNumber()  );
    }
       

    /**
     * @see Packet#handle(Environment)
     */
    @Override
    public void handle( Environment environment)
    {    
        try
        {            
            // Make sure environment is as expected.
            if( environment instanceof StreamHolder) 
            {
                StreamHolder streamHolder = (StreamHolder)environment;

                // Form a packet acknowledgement, if necessary.
                if( isAckRequired() )
                {
                    // The acknowledgement is sent before the packet joins its datagram, so an
                    // ack-required packet is acknowledged even if routing the datagram later
                    // fails.
                    PacketAck packetAck = new PacketAck(); 
                    packetAck.setReferenceId( getReferenceId() );
                    packetAck.setSequenceNumber( getSequenceNumber() );

                    // Reverse source and destination as we are the sink of this packet.
                    packetAck.setSourceAddress( getDestinationAddress() );
                    packetAck.setDestinationAddress( getSourceAddress() );
                    
                    // Send acknowledgement to sender. 
                    streamHolder.getOutputStream().writePacket( packetAck );
                }

                // Assign the packet to a datagram and see if the datagram is complete.
                Hashtable sessionTable = MdpState.getSessionTable();
                
                // The reference id is appended in decimal; because it is a signed byte, ids above
                // 127 appear as negative numbers, so 0xFD adds "-3".
                String id = HexFormatter.format( getSourceAddress() ).toString() + getReferenceId();

                // The session id is the source address followed by the reference id.
                Datagram datagram = null;

                if( !sessionTable.containsKey( id) )
                {
                    // The first packet seen for a key creates the datagram with this packet's
                    // addresses; later packets with the same key are added to it.
                    datagram = new Datagram( getReferenceId() );
                    
                    datagram.setSourceAddress( getSourceAddress() );
                    datagram.setDestinationAddress( getDestinationAddress() );
                    
                    // Place datagram into session table.
                    sessionTable.put( id, datagram);
                }
                else
                {
                    datagram = (Datagram)sessionTable.get(id);
                }
                
                // Process the packet itself.
                datagram.addPacket( this ); 
                
                // Check if the datagram is complete.
                if( datagram.isComplete() )  
                {
                    // Datagram is complete so get the routing point.
                    short routingPoint = datagram.getRoutingPoint(); 
                    
                    // The routing point is a short, so the property key ends in its signed decimal
                    // value.
                    String key = "MDP.map.destination.routing.point.value." + routingPoint; //$NON-NLS-1$
                    String value = MdpState.getService().getProperties().getProperty( key ); 
                            
                    // We now have the routing point value, but we need to find which service is
                    // assigned to the value key. 
                    if(value != null )
                    {
                        // Get the ServicePipes for the input pipe.
                        ServicePipes servicePipes = (ServicePipes)MdpState.getHigherLayerPipes().get( value );
                        
                        // Pass the datagram up the protocol stack.
                        servicePipes.getServiceToServiceFilterOutputStream().writePacket( datagram );
                        
                        // Send a datagram acknowledgement if necessary.
                        if( datagram.isDatagramAck() )
                        {
                            DatagramAck datagramAck = new DatagramAck();
                            
                            // Build datagram ack to reply to reference id.
                            datagramAck.setReferenceId( getReferenceId() );
                            
                            // Reverse source and destination as we are the sink of this packet.
                            datagramAck.setSourceAddress( getDestinationAddress() );
                            datagramAck.setDestinationAddress( getSourceAddress() );
                            
                            // Now send the datagram acknowledgement down the stream.
                            streamHolder.getOutputStream().writePacket( datagramAck );
                        }
                        
                        // Now remove the datagram if the datagram has been handled.
                        sessionTable.remove( id );
                    }
                    else
                    {
                        StringBuilder log = new StringBuilder();                                                                                
                        log.append("MDP.map.destination.routing.point.value.").append( routingPoint ).append(" is missing"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$                    
                        ProtocolLog.log( log.toString() );   
                    }
                }        
            }
            else 
            {
                // Environment should always be an instance of StreamHolder.
                ProtocolLog.log( ProtocolLog.getResource("EV_WRONG_ENV") ); //$NON-NLS-1$
            }    
        } 
        catch( Throwable throwable ) 
        {
            // Any exception, including one from the higher-layer write, is logged and swallowed;
            // handle never throws.
            ProtocolLog.logStackTraceOfThrowable( throwable );
        }       
    }

    
    /**
     * @see Packet#getHeaderLength()
     */
    @Override
    public int getHeaderLength()
    {
        // Adds nothing to the three-byte flagged header; the payload is counted by getTotalLength,
        // which needs a payload to have been set.
        return super.getHeaderLength();
    }

    
    /**
     * @see Packet#getTotalLength()
     */
    @Override
    public int getTotalLength() 
    {
        // Header length plus payload length.
        return getHeaderLength() + getPayload().length;
    }
       
    /**
     * @see Packet#readFromStream(InputStream)
     */
    @Override
    public void readFromStream(InputStream inputStream) throws IOException 
    {
        // The payload length is the packet length less the three-byte header, so a packet length
        // of 20 leaves 17 bytes; it is then clipped to what the stream has available, and a
        // negative result makes the array allocation throw.
        int lengthOfPayload =  getPacketLength() - getHeaderLength();        
        
        // Take the minimum of either the packet length, as stated in the 
        // MNTX header, or the amount currently available on the stream.
        lengthOfPayload = Math.min(lengthOfPayload, inputStream.available() );
        
        // Read the data portion for this packet.
        byte data[] = new byte[ lengthOfPayload ];        
        inputStream.read( data );
        
        // Assign packet payload.
        setPayload( data );
    }


    /**
     * @see FlaggedPacket#writeToStream(OutputStream)
     */
    @Override
    public void writeToStream(OutputStream outputStream) throws IOException
    {
        // The flagged header goes out first, then the payload bytes, the same order readFromStream
        // expects after the header.
        super.writeToStream(outputStream);
        outputStream.write( getPayload() );
    }


}
