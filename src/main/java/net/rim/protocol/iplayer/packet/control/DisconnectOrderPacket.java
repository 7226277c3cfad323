package net.rim.protocol.iplayer.packet.control;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

/**
 * The DISCONNECT ORDER packet contains an embedded 'order' set of HTTP headers in its packet payload.
 */
public class DisconnectOrderPacket extends DataPacket
{

    /**
     * Default constructor
     */
    public DisconnectOrderPacket()
    {
        super();
        setTag( 4 );
        setTagName( "DISCONNECT-ORDER" ); //$NON-NLS-1$
        setVersion( ( byte )16 );
    }

    /**
     * Constructor for creating an instance of <code>DisconnectOrderPacket</code>
     * with data from the input stream.
     * @param input the input stream containing the data
     * @throws IOException on <i>input</i> exception
     */
    public DisconnectOrderPacket( final DataInputStream input ) throws IOException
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
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#execute()
     */
    @Override
    public void execute()
    {
		// create a disconnect order task and add it to the disconnect jobpool
		if( IPLayerRegistry.getDisconnectJobPool() != null && IPLayerRegistry.getDisconnectJobPool().getExecutor() != null ) {
			DisconnectTask task = new DisconnectTask( this );

				if ( !IPLayerRegistry.getDisconnectJobPool().tryExecute( task ) )
				{
				    LogHelper.log( LogService.LEVEL_DEBUG, "MDS Too Busy : Could not schedule the disconnect order request." ); //$NON-NLS-1$
				}
		}
    }

    /**
     * Processes this packet as a server disconnect order. 
     */
	public void run() 
	{
		
        LogHelper.log( LogService.LEVEL_DEBUG, "Disconnect request for: PIN=" + getDeviceIdentificationString() + ", ConnectionID=" + getConnectionId() + "...." );

        final StringBuilder conId = new StringBuilder();
        conId.append( getDeviceIdentificationString() ).append( ':' ).append( getConnectionId() );

        final String connectionString = conId.toString();
        AbstractConnection con = null;
        try
        {

            // Removed from the receive queue before the lookup, even if no connection is found.
            IPLayerRegistry.getReceiveQueue().removeConnection(
                    getDeviceIdentificationString(), getConnectionId() );
            // Same lookup as ErrorPacket: the full key first, then the bare connection id.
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
                try
                {
                    // the connection is being disconnected, so no response is needed
                    con.setResponseRequired( false );
                    // The embedded headers are written to the connection before it is
                    // disconnected.
                    con.write( getData() );
                    con.resetStatus();
                    con.disconnect();
                }
                catch( final IOException ioe )
                {
                    LogHelper.logStackTraceOfThrowable( LogService.LEVEL_DEBUG, ioe );
                    // a failed write still ends the connection the order is meant to end
                    con.disconnect();
                }
            }
        }
        catch( final Throwable e2 )
        {
            LogHelper.logStackTraceOfThrowable( LogService.LEVEL_DEBUG, e2 );
            if( con != null )
            {
                try
                {
                    con.disconnect();
                    // Only the failure path removes the registry entry here.
                    IPLayerRegistry.removeConnection( connectionString );
                    con = null;
                }
                catch( final Throwable e3 )
                {
                    LogHelper.logStackTraceOfThrowable( LogService.LEVEL_DEBUG, e3 );
                }
            }
        }
        finally
        {
           // The key's receiving queue is removed whether or not a connection was found or the
           // disconnect failed.
           IPLayerRegistry.getQueue().removeQueue( connectionString );
        }
    }

    /**
     * Returns the WAPPush status associated with this packet
     * @return the WAPPush status
     */
    public String getPushStatus()
    {
        String statusString = null;

        // Results: empty payload gives "4502"; a "400" header gives null; no header with a non-200
        // response gives "234"; a parse failure gives null.
        if( getData() != null && getData().length != 0 )
        {
            try
            {
                final HttpResponse response = new HttpResponse( new ByteArrayInputStream( getData() ) );

                final HttpHeader statusHeader = response.getHeader( "X-Wap-Push-Status" );

                if( statusHeader != null )
                {
                    if( "400".equals( statusHeader.getValue() ) )
                    {
                        statusString = null;
                    }
                    else
                    {
                        statusString = statusHeader.getValue();
                    }
                }
                else if( 200 != response.getStatusAsInt() )
                {
                    // No status header and a non-200 response.
                    statusString = "234";
                }
            }
            catch( final Exception ex )
            {
                // Nothing: an unparsable payload yields no status.
            }
        }
        else
        {
            // No payload to parse
            statusString = "4502";
        }

        return statusString;
    }
}
