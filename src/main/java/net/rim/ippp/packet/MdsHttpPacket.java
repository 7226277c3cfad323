/*
 * Carries a raw HTTP request as its payload and opens a TCP channel to the host named in that
 * request. readFrom reads the payload, takes the host and port from its Host header, and stores
 * the channel and its protocol string on the packet. recordStatistics then finds or creates the
 * per-device HttpConnection2. A packet whose sequence lacks the continuation flag is queued as
 * pending; a packet with the flag resets the connection and feeds it every pending payload and
 * then its own. writeTo appends the payload after the common header.
 */
package net.rim.ippp.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.service.gateway.im.yahoo.HttpConnection2;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.channel.Channel;
import net.rim.ippp.channel.ChannelFactory;

public class MdsHttpPacket
    extends DevicePacket
{
    private String url;
    private Channel connection;

    public MdsHttpPacket()
    {
        super();
        // The type value is fixed for this packet kind; the zero footer is set here so writeTo
        // never has to supply its default.
        this.setType( '\u2003' );
        this.setFooter( new byte[ ]{ ( byte )0x00, ( byte )0x00, ( byte )0x00, ( byte )0x00 } );
    }
    
    @Override
    public String getOpcodeName()
    {
        return "OPCODE_MDS_HTTP";
    }

    @Override
    public void recordStatistics()
    {
        super.recordStatistics();
        
        Hashtable httpConnections = YahooSharedData.getHttpConnections();
        HttpConnection2 connection = null;
        
        try
        {
            // Connections are keyed by device id, so all packets from one device share a single
            // HttpConnection2 and its pending list.
            if( httpConnections.containsKey( deviceId ) )
            {
                connection = ( HttpConnection2 )httpConnections.get( deviceId );
            }
            else
            {
                connection = new HttpConnection2( deviceId );
                connection.init( this.getDeviceId(), this.getUrl(), this.getConnection() );
                connection.setConnectionId(this.getConnectionId());
                YahooSharedData.addHttpConnection( deviceId, connection );
            }
            
            if( connection != null )
            {
                connection.setConnectionId(this.getConnectionId());
                
	            // Without the continuation flag the packet is only buffered; with it, the
	            // connection is reset and rebuilt from every pending payload in order, followed by
	            // this packet's payload.
	            if( ( this.getSequence() & HttpConnection2.continuationFlag ) == 0 )
	            {
	                connection.getPending().addElement( this );
	            }
	            else
	            {
	                connection.reset();
	                Vector pending = connection.getPending();
	                DevicePacket packet = null;
	                
	                for( int i = 0; i < pending.size(); i++ )
	                {
	                    packet = ( DevicePacket )pending.elementAt( i );
	                    connection.appendData( packet.getData() );
	                }
	                
	                connection.appendData( this.getData() );
	            }
            }
        }
        catch( Throwable t )
        {
            // Any failure, including one from creating or initializing the connection, is reported
            // by sending an error packet for this device, then stopping the connection if one was
            // obtained.
            try
            {
                MdsMessagePacket packet = new MdsMessagePacket( deviceId, t, true );
                // Replaces the code the constructor derived from the exception type.
                packet.setSequence( -252 );
                packet.setConnectionId(this.getConnectionId());
                packet.send();
                
                if( connection != null )
                    connection.stop();
            }
            catch( IOException uncaught )
            {
                ProxyLog.log( 4, uncaught );
            }
        }
    }
    
    @Override
    public void send()
    {
        super.send();
    }
    
    @Override
    public void readFrom( DataInputStream in )
        throws IOException
    {
        try
        {
            super.readFrom( in );
    
            // The payload is read as UTF-8 text; the configured default host and port apply when
            // no Host header is present.
            String data = new String( this.getData(), "UTF-8" );
            String host = YahooSharedData.insiderHost;
            int port = YahooSharedData.insiderPort;
            int hostIndex = data.indexOf( "Host:" );
            
            if( hostIndex != -1 )
            {
                // The header value runs from just after "Host:" to the next CRLF; for example
                // "Host: example.org:8080" gives " example.org", trimmed later, and port 8080.
                // Without a colon the port is 80, and with no CRLF after the header substring
                // throws.
                int headerEnd = data.indexOf( "\r\n", hostIndex );
                String header = data.substring( hostIndex + 5, headerEnd );
                int portIndex = header.indexOf( ":" );
                                
                if( portIndex != -1 )
                {
                    host = header.substring( 0, portIndex );
                    // A non-numeric port throws NumberFormatException, which the catch below also
                    // turns into an IOException.
                    port = Integer.parseInt( header.substring( portIndex + 1 ) );
                }
                else
                {
                    host = header;
                    port = 80;
                }
            }

            Channel connection = ChannelFactory.create( YahooSharedData.tcpChannelName, host.trim(), port );
            // The channel's retry count and delay are taken from the send and receive queue limit
            // settings.
            connection.setRetryCount( YahooSharedData.sendQueueLimit );
            connection.setRetryDelay( YahooSharedData.receiveQueueLimit );
            this.setUrl( connection.getProtocol() );
            this.setConnection( connection );
        }
        catch( Exception e ) 
        {
        	// Every failure, parse errors included, is logged and rethrown as an IOException with
        	// the same message, so callers only see IOException.
        	ProxyLog.log(e.getMessage());
        	throw new IOException(e.getMessage());
        }
    }
    
    @Override
    public void writeTo( DataOutputStream out )
        throws IOException
    {
        super.writeTo( out );
        // The common header goes first, then the raw payload bytes.
        out.write( this.getData() );
    }
    
    public String getUrl()
    {
        return url;
    }
    
    public Channel getConnection()
    {
        return connection;
    }
    
    public void setUrl( String url )
    {
        this.url = url;
    }
    
    public void setConnection( Channel connection )
    {
        this.connection = connection;
    }
}
