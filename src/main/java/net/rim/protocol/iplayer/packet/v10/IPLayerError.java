package net.rim.protocol.iplayer.packet.v10;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.ippp.connection.ErrorSender;
import net.rim.ippp.connection.errors.ProtocolException;
import net.rim.ippp.impl.service.core.lowerlayer.logging.AppLog;
import net.rim.ippp.impl.service.core.lowerlayer.logging.ResourceKeys;
import net.rim.ippp.push2.AbstractConnection;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.streaming.VectorPipedOutputStream;

/**
 * Tag 128 packet. Payload byte 0 is the error code, and the rest is the message text.
 */
public class IPLayerError extends IPLayerData
{
    /**
     * These defaults remain when the received payload is empty.
     */
    private int errorCode = 127;
    private boolean permenent = true;
    private String message = "<No error message has been specified>";

    /**
     * Default constructor that initializes the tag.
     */
    public IPLayerError()
    {
        setTag( 128 );
        setTagName( "ERROR" );
        setVersion( (byte) 0x10 );
    }

    /**
     * @param dis
     */
    public IPLayerError( DataInputStream dis ) throws IOException
    {
        this();
        readFromStream( dis );
    }

    /**
     * @see net.rim.protocol.iplayer.packet.v10.IPLayerData#appendLogAttributes(PaneLogAttribute)
     */
    public void appendLogAttributes( PaneLogAttribute pla )
    {
        super.appendLogAttributes( pla );
        pla.addAttribute( ResourceKeys.errorCodeKey, getErrorCode() );
        pla.addAttribute( ResourceKeys.errorMessageKey, "[" + getMessage() + "]" );
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#copy(IPLayerPacket)
     */
    public void copy( IPLayerPacket copyFrom )
    {
        super.copy( copyFrom );
        // Only the code is copied. The message and the permanent flag keep this instance's values.
        if( copyFrom instanceof IPLayerError )
        {
            setErrorCode( ( (IPLayerError) copyFrom ).getErrorCode() );
        }
    }

    public void execute()
    {
        Hashtable t = LowerLayerRegistry.getConnectionsOrCreate();
        String errorText = null;
        AbstractConnection conn = null;
        StringBuffer sb = new StringBuffer();
        sb.append(getDeviceIdentificationString()).append( ':' ).append( getConnectionId() );
        String key = sb.toString();

        try
        {
            if( t.containsKey(key) )
            {
                conn = (AbstractConnection)t.get(key);
            }
            else
            {
                // No match for the specific connection, so try a match for
                // connections that are keyed by the connection id alone.
                String keyString = String.valueOf(getConnectionId());
                
                if( t.containsKey(keyString) )
                {
                    conn = (AbstractConnection)t.get(keyString);                
                }
            }
            
            if( conn != null )
            {
                // Queue the error on the connection's output stream.
                ((VectorPipedOutputStream)conn.getOutputStream()).write(new ProtocolException( getErrorCode(), getMessage() ));
                conn.touch();

                // If the error is permanent then force the connection to close.
                if( isPermenent() )
                {
                    conn.close();
                    // A permanent error both closes the connection and drops it from the queues,
                    // so later packets for this id find no connection.
                    LowerLayerRegistry.getQueues().removeConnection(getDeviceIdentificationString(),getConnectionId());
                }
            }
            else
            {
                // Couldn't find the connection to write the error information to.
                errorText = AppLog.getResource( "SEND_ERROR_NONEXISTING_CONNECTION" ) + "[" + getConnectionId() + "]";
            }

            if( errorText != null )
            {
                throw new Throwable( errorText );
            }
        }
        catch (  Throwable rt )
        {
            AppLog.logStackTraceOfThrowable( 4, rt );
            try
            {
                ErrorSender sender = new ErrorSender(getDeviceIdentificationString(), getConnectionId(), getLowerLayerId());
                if (conn != null)
                {
                    // send the error with the connection's current sequence number,
                    // then advance the sequence number and close the connection.
                    sender.sendError( 127, rt, conn.peekSequenceNumber() );
                    conn.nextSequenceNumber();
                    conn.close();
                    conn = null;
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
     * @return byte
     */
    public byte getErrorCode()
    {
        // Codes 128 to 255 come back negative as bytes. writeToStream sends only the low 8 bits,
        // so the wire value is kept.
        return (byte) errorCode;
    }

    /**
     * @return String
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * @return boolean
     */
    public boolean isPermenent()
    {
        return permenent;
    }

    /**
     * @return boolean - always true.
     */
    public boolean isValid()
    {
        return true;
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#readFromStream(DataInputStream)
     */
    public void readFromStream( DataInputStream dis ) throws IOException
    {
        byte[] bytes = new byte[dis.available()];
        dis.readFully( bytes );
        setData( bytes );

        // first byte is the error code, the rest is the message
        switch(bytes.length)
        {
            case 0:
                break;
            case 1:
                errorCode = bytes[0] & 0xff;
                break;
            default:
                errorCode = bytes[0] & 0xff;
                // Decoded with the platform default charset, which matches the getBytes() call in
                // writeToStream.
                message = new String( bytes, 1, bytes.length - 1 );
                break;
        }

        // Set if a fatal error was received according to the spec.
        permenent = errorCode >= 0x00 && errorCode <= 0x7f;
    }

    /**
     * @param b
     */
    public void setErrorCode( byte b )
    {
        errorCode = b;
    }

    /**
     * @param string
     */
    public void setMessage( String string )
    {
        // A null message is stored as an empty string, so writeToStream never fails on it.
        message = string == null ? "" : string;
    }

    /**
     * @param b
     */
    public void setPermenent( boolean b )
    {
        permenent = b;
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#writeToStream(DataOutputStream)
     */
    public void writeToStream( DataOutputStream dos ) throws IOException
    {
        // The payload is rebuilt from the code and message on every write, which replaces any data
        // set earlier.
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bos.write( getErrorCode() );
        bos.write( getMessage().getBytes() );
        super.setData( bos.toByteArray() );
        super.writeToStream( dos );
    }
}
