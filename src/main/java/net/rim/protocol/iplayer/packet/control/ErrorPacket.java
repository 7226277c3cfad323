package net.rim.protocol.iplayer.packet.control;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.streaming.VectorPipedOutputStream;
import net.rim.shared.service.log.LogService;

/**
 *  The ERROR packet refers to a specific error code, and human readable error message.
 */
public class ErrorPacket extends DataPacket
{

    /**
     * These defaults stand when the payload is empty: code 127, recoverable.
     */
    private int errorCode = 127;
    private boolean recoverable = true;
    private String message = "<No error message has been specified>"; //$NON-NLS-1$

    /**
     * Default Constructor
     */
    public ErrorPacket()
    {
        super();
        setTag( 128 );
        setTagName( "ERROR" ); //$NON-NLS-1$
        setVersion( ( byte )16 );
    }

    /**
     * Constructor for creating an instance of <code>ErrorPacket</code>
     * with data from the input stream.
     * @param input the input stream containing the data
     * @throws IOException on IO error
     */
    public ErrorPacket( final DataInputStream input ) throws IOException
    {
        this();
        readFromStream( input );
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#appendLogAttributes(net.rim.utility.logging.attribute.PaneLogAttribute)
     */
    @Override
    public void appendLogAttributes( final PaneLogAttribute attrs )
    {
        super.appendLogAttributes( attrs );
        attrs.appendInt( ResourceKeys.errorCodeKey, getErrorCode() );
        attrs.appendPair( ResourceKeys.errorMsgKey, "[" + getMessage() + "]" ); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#copy(net.rim.protocol.iplayer.packet.IPLayerPacket)
     */
    @Override
    public void copy( final IPLayerPacket object )
    {
        super.copy( object );
        if( object instanceof ErrorPacket )
        {
            final ErrorPacket pkt = ( ErrorPacket )object;
            // Only the code is copied; the message and recoverable flag keep this instance's
            // values.
            setErrorCode( pkt.getErrorCode() );
        }
    }

    //
    // --------------------------------------------------------------
    // Packet specific methods
    // --------------------------------------------------------------
    //

    /**
     * Executes this packet.  The result of calling this method depends
     * upon the contents of the packet.
     */
    @Override
    public void execute()
    {
        final String connectionString = getDeviceIdentificationString() + ':' + getConnectionId();
        Throwable error = null;
        AbstractConnection con = null;
        try
        {
            // Looks up by "<device id>:<connection id>" first, then falls back to the bare
            // connection id.
            if( IPLayerRegistry.containsConnection( connectionString ) )
            {
                con = IPLayerRegistry.getConnection( connectionString );
            }
            else
            {
                final String backupString = String.valueOf( getConnectionId() );
                if( IPLayerRegistry.containsConnection( backupString ) )
                {
                    con = IPLayerRegistry.getConnection( backupString );
                }
            }

            if( con != null )
            {
                final IPLayerException exception = new IPLayerException( getErrorCode(), getMessage() );
                ((VectorPipedOutputStream) con.getOutputStream()).write( exception );
                con.resetStatus();
                // Non-recoverable errors close the connection and drop it from the receive queue.
                if( !isRecoverable() )
                {
                    // A recoverable error leaves the connection open.
                    con.disconnect();
                    IPLayerRegistry.getReceiveQueue().removeConnection(
                            getDeviceIdentificationString(), getConnectionId() );
                }
            }
            else
            {
                error = new Throwable( LogHelper.getResource( "SEND_ERROR_NONEXISTING_CONNECTION" )
                        + "[" + getConnectionId() + "]" ); //$NON-NLS-1$ //$NON-NLS-2$
            }

            if( error != null )
            {
                throw error;
            }
        }
        catch( final Throwable t )
        {
            LogHelper.logStackTraceOfThrowable( LogService.LEVEL_DEBUG, t );
            if( con != null )
            {
                try
                {
                    con.disconnect();
                    IPLayerRegistry.getReceiveQueue().removeConnection(
                            getDeviceIdentificationString(), getConnectionId() );
                }
                catch( final Throwable e2 )
                {
                    LogHelper.logStackTraceOfThrowable( LogService.LEVEL_DEBUG, e2 );
                }
            }
        }
    }

    /**
     * Returns the error code for this packet
     * @return the error code
     */
    public byte getErrorCode()
    {
        // Narrows to a signed byte, e.g. a stored 200 returns -56.
        return ( byte )errorCode;
    }

    /**
     * Returns the error message for this packet
     * @return the error message
     */
    public String getMessage()
    {
        return message;
    }

    /**
     * Indicates whether or not this is a recoverable error packet
     * @return true or false
     */
    public boolean isRecoverable()
    {
        return recoverable;
    }

    /**
     * Error packets are always valid.
     * @return true
     */
    public boolean isValid()
    {
        return true;
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#readFromStream(java.io.DataInputStream)
     */
    @Override
    public void readFromStream( final DataInputStream input ) throws IOException
    {
        final byte[] data = new byte[input.available()];
        input.readFully( data );
        setData( data );
        switch( data.length )
        {
            case 0:
                break;
            case 1:
                // Read unsigned, so byte 0xC8 gives 200.
                errorCode = data[0] & 0xff;
                break;
            default:
                errorCode = data[0] & 0xff;
                // The bytes after the code are decoded with the platform default charset.
                message = new String( data, 1, data.length - 1 );
                break;
        }

        // Codes 0 to 127 are recoverable, e.g. 127 is recoverable and 200 is not. An empty payload
        // keeps 127 and so is recoverable.
        recoverable = ( errorCode >= 0 && errorCode <= 127 );
    }

    /**
     * Sets the error code for this packet
     * @param code the error code
     */
    public void setErrorCode( final byte code )
    {
         // Sign-extends the byte, and does not recompute recoverable.
         errorCode = code;
    }

    /**
    * Sets the error message for this packet
    * @param message the error message
    */
    public void setMessage( final String message )
    {
        // Null becomes "", so writeToStream can always call getBytes.
        this.message = ( message == null ? "" : message ); //$NON-NLS-1$
    }

    /**
     * Whether or not this is a recoverable error packet
     * @param recov - true for recoverable, else false
     */
    public void setRecoverable( final boolean recov )
    {
        recoverable = recov;
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#writeToStream(java.io.DataOutputStream)
     */
    @Override
    public void writeToStream( final DataOutputStream output ) throws IOException
    {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // write(int) keeps the low 8 bits. The message uses the default charset, and the payload
        // is rebuilt on every write.
        byteStream.write( getErrorCode() );
        byteStream.write( getMessage().getBytes() );
        super.setData( byteStream.toByteArray() );
        super.writeToStream( output );
    }
}
