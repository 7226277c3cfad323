package net.rim.protocol.iplayer.packet.control;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.queue.SendingQueueManager;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.transport.tcp.Channel;

/**
 *  A <code>FlowControlPacket</code> suspends or resumes sending on a connection.
 */

public class FlowControlPacket extends DataPacket
{

    /** Flow state in which sending on the connection is suspended. */
    public static final byte FLOW_SUSPENDED = 0;
    /** Flow state in which sending on the connection is resumed. */
    public static final byte FLOW_ACTIVE = 1;

    /**
     * Only 0 or 1 is ever stored, because setFlowState masks the low bit.
     */
    private int flowState = FLOW_SUSPENDED;
    
    private static long connectionTimeoutMillis;
    private static long suspendedTimeoutMillis;

    static
    {
        String connectionTimeoutMinutes = IPLayerRegistry.getProperties().getProperty( "IPPP.connection.timeout", "2" );
        String suspendedTimeoutMinutes = IPLayerRegistry.getProperties().getProperty( "IPPP.suspended.connection.timeout", "10" );

        // Properties are in minutes: the defaults 2 and 10 give 120000 and 600000 ms. A
        // non-numeric value fails class initialisation.
        connectionTimeoutMillis = Long.parseLong( connectionTimeoutMinutes ) * 1000L * 60L;
        suspendedTimeoutMillis = Long.parseLong( suspendedTimeoutMinutes ) * 1000L * 60L;

        String connectionTimeoutSubtractSeconds = IPLayerRegistry.getProperties().getProperty( "IPPP.connection.timeout.subtract.seconds", "10" );

        // Only the active timeout is shortened, e.g. 2 minutes minus 10 seconds gives 110000 ms.
        connectionTimeoutMillis -= ( Long.parseLong( connectionTimeoutSubtractSeconds ) * 1000L );
    }

    /**
     * Default constructor.  Basically sets the tag and version of this packet.
     */
    public FlowControlPacket()
    {
        super();
        setTag( 2 );
        setTagName( "FLOW-CONTROL" ); //$NON-NLS-1$
        setVersion( ( byte )16 );
    }

    /**
     * Constructor for creating an instance of <code>FlowControlPacket</code>
     * with data from the input stream.
     * @param input the input stream containing the data
     * @throws IOException on <i>input</i> exception
     */
    public FlowControlPacket( final DataInputStream input ) throws IOException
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
        attrs.appendInt( ResourceKeys.flowCommandKey, getFlowState() );
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#copy(net.rim.protocol.iplayer.packet.IPLayerPacket)
     */
    @Override
    public void copy( final IPLayerPacket object )
    {
        super.copy( object );
        if( object instanceof FlowControlPacket )
        {
            final FlowControlPacket pkt = ( FlowControlPacket )object;
            setFlowState( pkt.getFlowState() );
        }
    }

    /**
     * Executes this packet.  The result of calling this method depends
     * upon the contents of the packet.
     */
    @Override
    public void execute()
    {
        final SendingQueueManager queue = IPLayerRegistry.getReceiveQueue();
        // With no registered connection, the queue is still suspended or resumed by device and
        // connection id.
        final AbstractConnection con = IPLayerRegistry.getConnection(
                getDeviceIdentificationString() + ':' + getConnectionId() );
        Connection2 request = null;
        Channel channel = null;

        if( con != null )
        {
            request = con.getRequest();
            con.resetStatus();
            // Only Channel packet info gets a timeout change and read suspension.
            if( con.getPacketInfo() instanceof Channel )
            {
                channel = ( Channel )con.getPacketInfo();
            }
        }
        switch( getFlowState() )
        {
            case FLOW_SUSPENDED:
                {
                    // sending suspended
                    queue.suspendConnection( getDeviceIdentificationString(), getConnectionId() );
                    if( request != null )
                    {
                        request.setTimeOut( suspendedTimeoutMillis );
                    }
                    if( channel != null )
                    {
                        channel.setTimeOut( suspendedTimeoutMillis );
                        channel.suspendReads(true);
                    }
                    break;
                }
            case FLOW_ACTIVE:
                {
                    // sending resumed
                    queue.resumeConnection( getDeviceIdentificationString(), getConnectionId() );
                    if( request != null )
                    {
                        request.setTimeOut( connectionTimeoutMillis );
                    }
                    if( channel != null )
                    {
                        channel.setTimeOut( connectionTimeoutMillis );
                        channel.resumeReads(true);
                    }
                    break;
                }
        }
    }

    /**
     * Returns the flow control state for this packet
     * @return the flow control state
     */
    public byte getFlowState()
    {
        return ( byte )flowState;
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#readFromStream(java.io.DataInputStream)
     */
    @Override
    public void readFromStream( final DataInputStream input ) throws IOException
    {
        final byte[] data =  new byte[input.available()];
        input.readFully( data );
        setData( data );
        // An empty payload throws ArrayIndexOutOfBoundsException.
        setFlowState( data[0] );
    }

    /**
     * Sets the flow control state for this packet
     * @param state the flow control state
     */
    public void setFlowState( final byte state )
    {
        // Keeps only the low bit, e.g. 2 gives suspended and 3 gives active, so execute always
        // matches one case.
        flowState = ( state & 1 );
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#writeToStream(java.io.DataOutputStream)
     */
    @Override
    public void writeToStream( final DataOutputStream output ) throws IOException
    {
        final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // The payload is rebuilt as the single state byte.
        byteStream.write( getFlowState() );
        super.setData( byteStream.toByteArray() );
        super.writeToStream( output );
    }
}
