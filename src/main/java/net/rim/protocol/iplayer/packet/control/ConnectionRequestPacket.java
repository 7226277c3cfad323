/*
 * Turns a device's request to open a connection into a registered, scheduled DeviceConnection.
 * readFromStream normalizes the handler name, parses the protocol options and keeps the remaining
 * bytes as the payload. execute keys the connection as "deviceId:connectionId", configures it from
 * capability bits and the parsed options, writes the payload, registers it and hands it to the
 * default job pool. The two static channel flags are shared by all instances and reloaded from
 * properties on every construction. Any failure, including a duplicate key, is reported through a
 * ConnectionNotifier with code 127, and a connection that was already built is disconnected.
 */
package net.rim.protocol.iplayer.packet.control;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection2.ConnectionNotifier;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.protocol.iplayer.packet.tcp.ProtocolFactory;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.jobpool.JobPool;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 *  A <code>ConnectionRequestPacket</code> represents the opening
 *  of a new connection.
 */
public class ConnectionRequestPacket extends IPLayerPacket implements RoutablePacket
{
    //
    // Data members
    //

    /**
     * The name of the handler associated with this packet.
     */
    private String              handlerName;

    /**
     * Specific protocol options for this connection.
     */
    private PacketProtocol      options;

    /**
     * Whether "nio" is appended to the default and HTTP handler names.
     */
    private static boolean         defaultHandlerChannel = false;
    /**
     * Both flags are static, so each constructor call overwrites them for every instance; they
     * hold false only until the first packet is constructed.
     */
    private static boolean         httpHandlerChannel = false;
    
    //
    // --------------------------------------------------------------
    // Constructor and utilities
    // --------------------------------------------------------------
    //

    /**
     * Default constructor.  Basically sets the tag and version of
     * this packet.
     */
    public ConnectionRequestPacket()
    {
        setTag( 1 );
        setTagName( "CONNECTION-REQUEST" );
        setVersion( ( byte )16 );
        // The property defaults are true, so unless configured otherwise readFromStream appends
        // "nio" to the default and http handler names.
        defaultHandlerChannel = RimPublicProperties.getInstance().getBooleanProperty("application.handler.defaulthandler.channel", true);
        httpHandlerChannel = RimPublicProperties.getInstance().getBooleanProperty("application.handler.httphandler.channel", true);
    }

    /**
     * Constructor for creating an instance of <code>ConnectionRequestPacket</code>
     * with data from the input stream.
     * @param input the input stream containing the data
     * @throws IOException on <i>input</i> exception
     */
    public ConnectionRequestPacket( final DataInputStream input )
        throws IOException
    {
        // this() runs first so that the channel flags are loaded before readFromStream consults
        // them.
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
        attrs.appendPair( ResourceKeys.connectionHandlerKey, getHandlerName() );
        // Relies on options and data having been set, either by readFromStream or by copy.
        getOptions().appendLogAttributes( attrs );
        attrs.appendInt( ResourceKeys.SIZE_KEY, getData().length );
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#copy(net.rim.protocol.iplayer.packet.IPLayerPacket)
     */
    @Override
    public void copy( final IPLayerPacket object )
    {
        super.copy( object );
        // Handler name and options are copied only from another ConnectionRequestPacket;
        // setOptions stores the same options reference, so both packets then share one object.
        if( object instanceof ConnectionRequestPacket )
        {
            final ConnectionRequestPacket pkt = ( ConnectionRequestPacket )object;
            setHandlerName( pkt.getHandlerName() );
            setOptions( pkt.getOptions() );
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
        DeviceConnection con = null;
        final StringBuilder conId = new StringBuilder();
        // The key has the form deviceId:connectionId, so device "A" with connection 7 gives "A:7";
        // the disconnect, error and flow-control packets look connections up under the same form.
        conId.append( getDeviceIdentificationString() ).append( ':' ).append( getConnectionId() );
        final String connectionString = conId.toString();
        String error = null;

        try
        {
            // Don't allow opening of duplicate connections
            if( !IPLayerRegistry.containsConnection( connectionString ) )
            {
                // Create a new incoming connection and set the LowerLayerId
                con = new DeviceConnection( connectionString );
                con.setLowerLayerId( this.getLowerLayerId() );

                StatisticsLogger.increment("DeviceConnections");

                con.sendMessage( getConnectionId(), getDeviceIdentificationString(),
                        getHandlerName() );

                // Setup and register the connection
                con.setResponseRequired( true );
                // Bit 0 (value 1) enables queueing and bit 1 (value 2) enables SRP; for example, a
                // value of 3 enables both and a value of 2 enables SRP only.
                con.setQueueEnabled( ( ( ippCapabilities & 1 ) != 0 ) );
                con.setSrpEnabled( ( ( ippCapabilities & 2 ) != 0 ) );

                String srpGuid = RimPublicProperties.getInstance().getProperty( "SRP.GUID" );
                // This check only logs, and the connection is still set up when a handshake is
                // required but SRP.GUID is missing or empty.
                if (con.isHandshakeRequired() && ( srpGuid == null || srpGuid.length() == 0 )) {
                    LogHelper.log( LogService.LEVEL_ERROR, "Connection request requires handshake but SRP.GUID is empty.  Connections will hang." );
                }

                // Version and options must be set before sendOnConnection, because that call
                // schedules the connection on the job pool.
                con.setVersion( getVersion() );
                con.setPacketInfo( getOptions() );
                sendOnConnection( con, connectionString );
            }
            else
            {
                // The connection already exists; report it as an error.
                final StringBuilder builder = new StringBuilder();
                builder.append( LogHelper.getResource( "OPEN_EXISTING_CONNECTION" ) + " " ).append( connectionString );
                error = builder.toString();
            }

            // error is set only in the duplicate branch. Throwing it sends a duplicate down the
            // same notifier path as real failures, where con is null and status 0 is reported.
            if( error != null )
            {
                // Handled by the catch( Throwable ) below.
                throw new Throwable( error );
            }
        }
        catch( final Throwable  t )
        {
            LogHelper.logStackTraceOfThrowable( LogService.LEVEL_DEBUG, t );

            {
                // Let the notifier send the appropriate error message
                final ConnectionNotifier noti =
                    new ConnectionNotifier( getDeviceIdentificationString(), getConnectionId(), getLowerLayerId() );
                // con is non-null only when the failure came after the DeviceConnection was built,
                // so its current status is reported before it is torn down.
                if( con != null )
                {
                    noti.sendException( 127, t, con.getStatus() );
                    con.getSequenceNumber();
                    con.disconnect();
                    IPLayerRegistry.removeConnection( con.getLowerLayerName() );
                    con = null;
                }
                else
                {
                    noti.sendException( 127, t, 0 );
                }
            }
        }
    }

    /**
     * Writes the packet data to the connection, registers it and
     * schedules it for execution.
     */
    private void sendOnConnection( final AbstractConnection con, final String connectionString )
        throws IOException
    {
        // The payload is written before registering and scheduling so the job finds it. If
        // tryExecute refuses, the IOException reaches execute's catch, which disconnects the
        // connection and removes it from the registry.
        con.write( getData() );
        con.resetStatus();
        IPLayerRegistry.registerConnection( connectionString, con );
        if( !JobPool.getDefault().tryExecute( con ) )
        {
            throw new IOException( "MDS Too Busy : Executor queue limit reached" );
        }
    }

    /**
     * @see net.rim.protocol.iplayer.packet.control.RoutablePacket#getHandlerName()
     */
    @Override
    public String getHandlerName()
    {
        return handlerName;
    }

    /**
     * @see net.rim.protocol.iplayer.packet.control.RoutablePacket#getOptions()
     */
    @Override
    public PacketProtocol getOptions()
    {
        return options;
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#readFromStream(java.io.DataInputStream)
     */
    @Override
    public void readFromStream( final DataInputStream input ) throws IOException
    {
        //
        //  Handler names are matched in lower case.
        //
        String channelName = input.readUTF().toLowerCase();
        // An empty name maps to the default handler: "" becomes "defaulthandler", then
        // "defaulthandlernio" when the default flag is on.
        if( "".equals( channelName ) )
        {
            channelName = "defaulthandler";
        }
        if( "defaulthandler".equals( channelName ) && defaultHandlerChannel )
        {
            channelName += "nio";
        }
        
        // The test runs on the already lower-cased name, so "HTTP" becomes "httpnio" when the http
        // flag is on.
        if( channelName != null && channelName.startsWith( "http" ) && httpHandlerChannel )
        {
            channelName += "nio";
        }
        
        setHandlerName( channelName );
        try
        {
            // Options are parsed using the final, suffixed name, so ProtocolFactory sees "httpnio"
            // rather than "http".
            setOptions( ProtocolFactory.readProtocol( input, channelName ) );

            // Everything left after the options becomes the payload, sized by available(); for an
            // in-memory stream that is the whole remainder.
            final byte[] data = new byte[input.available()];
            input.readFully( data );
            setData( data );
        }
        catch( final Exception e )
        {
            // Any parse failure, runtime ones included, is logged and rethrown as an IOException
            // that carries only the message.
            LogHelper.log( e.getMessage() );
            throw new IOException( e.getMessage() );
        }
    }

    /**
     * @see net.rim.protocol.iplayer.packet.control.RoutablePacket#setHandlerName(java.lang.String)
     */
    @Override
    public void setHandlerName( final String name )
    {
        this.handlerName = name;
    }

    /**
     * @see net.rim.protocol.iplayer.packet.control.RoutablePacket#setOptions(net.rim.protocol.iplayer.packet.tcp.PacketProtocol)
     */
    @Override
    public void setOptions( final PacketProtocol options )
    {
        this.options = options;
    }

    /**
     * @see net.rim.protocol.iplayer.packet.IPLayerPacket#writeToStream(java.io.DataOutputStream)
     */
    @Override
    public void writeToStream( final DataOutputStream output ) throws IOException
    {
        super.writeToStream( output );
        // Fields are written in the order readFromStream reads them: the UTF handler name, then
        // the options, then the raw payload with no length prefix, so the payload must stay last.
        output.writeUTF( getHandlerName() );
        options.writeToStream( output );
        output.write( getData() );
    }
}
