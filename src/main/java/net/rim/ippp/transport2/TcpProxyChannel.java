/*
 * A blocking TCP channel element with tag 6. It either wraps a socket supplied through setSocket
 * or opens one to the stored host and port on connect(), and it exposes buffered data streams over
 * that socket. It serializes the same way as TcpChannelRelay: tag byte, version 16, UTF host,
 * 16-bit port. ProtocolRegistry creates it by tag and copies host and port into it. connect must
 * come before getDataInput and getDataOutput, which return null before connect and after
 * disconnect.
 */
package net.rim.ippp.transport2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.channel.TcpChannel;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * A protocol element corresponding to a TCP based channel.
 */
public class TcpProxyChannel extends TcpChannel implements ProtocolElement
{
    /**
     * Set by connect() and cleared by disconnect(). The output side is buffered, so writes reach
     * the socket only after a flush.
     */
    public DataInputStream input2 = null;
    public DataOutputStream output2 = null;
    /**
     * Backs the overridden isConnected and setConnected.
     */
    public boolean connected2;
    public int version = 16;
    private int tag;
    private String name;

    public TcpProxyChannel()
    {
        setTag( 6 );
        setName( "TCP" );
    }

    /**
     * toString relies on this to render the protocol name and host:port.
     */
    public void logTo( PaneLogAttribute att )
    {
        att.append( "PROTOCOL", getName() );
        att.append( "PARAMETERS", "[" + getHost() + ':' + getPort() + "]" );
    }

    /**
     * @return whether or not the socket should be polled using the non-blocking mechanism; always false here.
     */
    public boolean isNonBlocking()
    {
        return false;
    }

    public void setSocket( Object socket ) throws IOException
    {
        try
        {
            // A non-Socket argument raises ClassCastException, which is reported as an
            // IOException.
            this.socket = (Socket) socket;
        }
        catch( Throwable t )
        {
            throw new IOException( t.toString() );
        }
    }

    /**
     * Create the underlying connection associated with this channel. If no socket has been set, one is opened to
     * getHost() and getPort().
     */
    public void connect() throws IOException
    {
        // A second connect without a disconnect fails instead of replacing the open streams.
        if( isConnected() )
        {
            throw new IOException( LogHelper.getResource( "ALREADY_CONNECTED_2" ) );
        }

        try
        {
            // A socket given through setSocket is used as is; a new connection is opened only when
            // there is none.
            if( socket == null )
            {
                socket = new Socket( host, port );
            }
            // false leaves Nagle's algorithm on, so small writes may be coalesced.
            socket.setTcpNoDelay( false );
            // The long timeout is narrowed to int; 0 means reads block indefinitely.
            socket.setSoTimeout( (int) getTimeout() );
            input2 = new DataInputStream( new BufferedInputStream( socket.getInputStream() ) );
            output2 = new DataOutputStream( new BufferedOutputStream( socket.getOutputStream() ) );
            setConnected( true );
        }
        catch( IOException e )
        {
            // Resets the stack trace to this point before rethrowing.
            e.fillInStackTrace();
            throw e;
        }
        catch( Throwable t )
        {
            throw new IOException( t.toString() );
        }

    }

    /**
     * Disconnect the underlying communication streams.
     */
    public synchronized void disconnect() throws IOException
    {

        if( input2 != null )
        {
            input2.close();
            input2 = null;
        }

        if( output2 != null )
        {
            output2.close();
            output2 = null;
        }

        // Because the socket is closed after its streams and then nulled, a later connect opens a
        // fresh connection instead of reusing this one.
        if( socket != null )
        {
            socket.close();
            socket = null;
        }

        setConnected( false );
    }

    public DataInputStream getDataInput()
    {
        return input2;
    }

    public DataOutputStream getDataOutput()
    {
        return output2;
    }

    /**
     * Returns the host.
     */
    public String getHost()
    {
        return host;
    }

    /**
     * Returns the port.
     */
    public int getPort()
    {
        return port;
    }

    public int getVersion()
    {
        return version;
    }

    public boolean isConnected()
    {
        return connected2;
    }

    public void readFrom( DataInputStream in ) throws IOException
    {
        // Same format and version rule as TcpChannelRelay.readFrom; an unsupported version is
        // stored before the exception is thrown.
        version = in.readUnsignedByte();

        switch( version )
        {
            case 16:
                this.host = in.readUTF();
                this.port = in.readUnsignedShort();
                break;
            default:
                throw new IOException( ProtocolElement.UNSUPPORTED_VERSION_MESSAGE + version );
        }
    }

    /**
     * Sets the connected.
     *
     * @param connected
     *            The connected to set
     */
    public void setConnected( boolean connected )
    {
        this.connected2 = connected;
    }

    /**
     * Sets the host.
     *
     * @param host
     *            The host to set
     */
    public void setHost( String host )
    {
        this.host = host;
    }

    /**
     * Sets the port.
     *
     * @param port
     *            The port to set
     */
    public void setPort( int port )
    {
        this.port = port;
    }

    public String toString()
    {
        PaneLogAttribute att = new PaneLogAttribute();
        logTo( att );
        return att.toString();
    }

    public void writeTo( DataOutputStream out ) throws IOException
    {
        out.write( getTag() );

        switch( version )
        {
            case 16:
                out.write( version );
                out.writeUTF( host );
                out.writeShort( port );
                break;
            default:
                throw new IOException( ProtocolElement.UNSUPPORTED_VERSION_MESSAGE + version );
        }

    }

    public int getTag()
    {
        return tag;
    }

    public String getName()
    {
        return name;
    }

    public void setTag( int tag )
    {
        this.tag = tag;
    }

    public void setName( String name )
    {
        this.name = name;
    }

}
