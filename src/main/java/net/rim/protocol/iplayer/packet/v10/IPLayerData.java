/*
 * Version 0x10 data packet, tag 0, whose payload is every byte left in the input and which is
 * written back after the base header with no length field. execute looks up the target connection
 * in the LowerLayerRegistry table, first by "deviceId:connectionId" and then by the connection id
 * alone. It writes the payload there and touches the connection. A missing connection or any
 * failure is logged, and error 127 is sent back through ErrorSender. When a connection was found,
 * it is also advanced and closed.
 */
package net.rim.protocol.iplayer.packet.v10;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.ippp.connection.ErrorSender;
import net.rim.ippp.impl.service.core.lowerlayer.logging.AppLog;
import net.rim.ippp.impl.service.core.lowerlayer.logging.ResourceKeys;
import net.rim.ippp.push2.AbstractConnection;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class IPLayerData extends IPLayerPacket
{
    private static byte reserved = 0x00;

    /**
     * Default constructor that initializes the tag.
     */
    public IPLayerData()
    {
        setTag( 0 );
        setTagName( "DATA" );
        setVersion( (byte) 0x10 );
    }

    /**
     * @param dis
     */
    public IPLayerData( DataInputStream dis ) throws IOException
    {
        // Tag, name and version are set before parsing. The implicit super constructor has also
        // loaded the flow-control defaults.
        this();
        readFromStream( dis );
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#appendLogAttributes(PaneLogAttribute)
     */
    public void appendLogAttributes( PaneLogAttribute pla )
    {
        super.appendLogAttributes( pla );
        // Adds the payload length to the base attributes; an absent payload logs as 0.
        pla.addAttribute( ResourceKeys.dataLengthKey, getData().length );
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#execute()
     */
    public void execute()
    {
        Hashtable connections = LowerLayerRegistry.getConnectionsOrCreate();
        AbstractConnection connection = null;
        String key = null;
        StringBuffer t = new StringBuffer();
        
        // For example, device "ABC" with connection 5 gives "ABC:5". A null device id appends as
        // "null", so the key would be "null:5".
        t.append(getDeviceIdentificationString())
                .append(':')
                .append(getConnectionId());
        key = t.toString();
        
        String errorText = null;
        try
        {
            if( connections.containsKey(key) )
            {
                connection = (AbstractConnection)connections.get(key);
            }
            else
            {
                // No match for the specific connection, so try a match for
                // connections that are keyed by the connection id alone.
                String keyString = String.valueOf(getConnectionId());
                
                if( connections.containsKey(keyString) )
                {
                    connection = (AbstractConnection)connections.get(keyString);
                }
            }
            
            if( connection != null )
            {
                connection.writeData( getData() );
                // Touching after the write marks the connection as recently active.
                connection.touch();
            }
            else
            {
                errorText = AppLog.getResource("SEND_DATA_NONEXISTING_CONNECTION") + " ";
                StringBuffer b = new StringBuffer();
                b.append( errorText ).append( key );
                errorText = b.toString();
            }
            
            if (errorText != null)
            {
                // Throwing here sends the missing-connection case through the same handler as
                // write failures, so both report back to the sender.
                throw new Throwable( errorText );
            }
        }
        catch ( Throwable rt )
        {
            // The stack trace is logged before any attempt to reply. A failure while replying is
            // only logged again and not propagated.
            AppLog.logStackTraceOfThrowable( 4, rt );
            
            try
            {
                ErrorSender sender = new ErrorSender(getDeviceIdentificationString(), getConnectionId(), getLowerLayerId());
                if (connection != null)
                {
                    // send the error with the connection's current sequence number,
                    // then advance the sequence number and close the connection.
                    sender.sendError( 127, rt, connection.peekSequenceNumber() );
                    connection.nextSequenceNumber();
                    connection.close();
                    connection = null;
                }
                else
                {
                    // no connection, so the error is sent with sequence number 0.
                    sender.sendError( 127, rt, 0 );
                }
            }
            catch( IOException ioe )
            {
                AppLog.logStackTraceOfThrowable( 4, ioe );
            }
        }
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#readFromStream(DataInputStream)
     */
    public void readFromStream( DataInputStream dis ) throws IOException
    {
        // The payload is whatever available() reports as remaining. For a stream over a byte array
        // that is the rest of the array, and an empty remainder gives a zero-length payload.
        byte[] bytes = new byte[dis.available()];
        dis.readFully( bytes );
        setData( bytes );
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#writeToStream(DataOutputStream)
     */
    public void writeToStream( DataOutputStream dos ) throws IOException
    {
        // The header comes first, then the raw payload with no length prefix, so a reader takes
        // everything after the header as data.
        super.writeToStream( dos );
        dos.write( getData() );
    }
}
