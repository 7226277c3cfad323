/*
 * Relays a byte stream over UDP through two in-memory pipes. connect() resolves the host, opens a
 * DatagramSocket on a local port and wires up the pipes. The caller writes to getDataOutput and
 * reads from getDataInput. run() must run on its own thread after connect; it sends whatever is
 * waiting in the outbound pipe as a datagram to host and port, and writes each received datagram
 * into the inbound pipe. Interrupting that thread ends the relay and closes the socket and the
 * inbound sink. Serialization matches the TCP elements, with tag 17.
 */
package net.rim.ippp.transport2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.SocketChannel;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.streaming.VectorPipedInputStream;
import net.rim.utility.streaming.VectorPipedOutputStream;
import net.rim.shared.service.log.LogService;

/**
 * A protocol element corresponding to a UDP based channel.
 */
public class UdpProxyChannel implements ProtocolElement, Runnable
{

    /**
     * Pipe pairs: dataOutput writes to outboundSink, which run() drains through outboundPipe;
     * run() fills inboundSink, which callers read through inboundPipe and dataInput.
     */
    private VectorPipedInputStream inboundPipe;
    private VectorPipedInputStream outboundPipe;
    private VectorPipedOutputStream outboundSink;
    private VectorPipedOutputStream inboundSink;
    /**
     * Opened by connect or supplied by setSocket or the constructor; closed by run() on exit or by
     * disconnect.
     */
    private DatagramSocket socket;
    private String host;
    private int port;
    private boolean connected;
    /**
     * Destination of every datagram sent by run(), resolved once in connect from host.
     */
    private InetAddress address;
    public int version = 16;
    private long timeout = 0L;
    private int tag;
    private String name;
    private DataOutputStream dataOutput;
    private DataInputStream dataInput;

    public UdpProxyChannel()
    {
        setTag( 17 );
        setName( "UDP" );
    }

    /**
     * Marks the channel connected with the given socket, so a later connect() refuses to run.
     */
    public UdpProxyChannel(DatagramSocket socket)
    {
        this();

        this.socket = socket;
        setConnected( true );
    }

    public boolean isNonBlocking()
    {
        return false;
    }

    public void logTo( PaneLogAttribute att )
    {
        att.append( "PROTOCOL", getName() );
        att.append( "PARAMETERS", "[" + getHost() + ':' + getPort() + "]" );
    }

    /**
     * Casts the passed in object to a datagram socket and uses it for this channel.
     */
    public void setSocket( Object socket ) throws IOException
    {
        try
        {
            this.socket = (DatagramSocket) socket;
        }
        catch( Throwable t )
        {
            throw new IOException( t.toString() );
        }
    }

    /**
     * Always throws, since this channel has no SocketChannel.
     */
    public SocketChannel getChannel() throws IOException
    {
        throw new IOException( "NOT Implemented" );
    }

    /**
     * Resolves the host, creates the datagram socket and connects the pipes used by <code>run()</code>.
     */
    public void connect() throws IOException
    {
        try
        {
            if( isConnected() )
            {
                throw new IOException( LogHelper.getResource( "ALREADY_CONNECTED_2" ) );
            }

            // A host that cannot be resolved throws here and, through the catch below, surfaces as
            // an IOException before anything is marked connected.
            address = InetAddress.getByName( host );
            socket = new DatagramSocket();
            // The 50 ms receive timeout keeps run() from blocking on receive, so it returns to
            // checking the outbound pipe and its interrupt flag.
            socket.setSoTimeout( 50 );

            this.inboundPipe = new VectorPipedInputStream( "" );
            outboundSink = new VectorPipedOutputStream( "" );
            inboundSink = new VectorPipedOutputStream( "" );
            outboundPipe = new VectorPipedInputStream( "" );
            inboundSink.connect( inboundPipe );
            outboundPipe.connect( outboundSink );

            outboundPipe.setTimeOut( 50 );

            dataInput = new DataInputStream( inboundPipe );
            dataOutput = new DataOutputStream( outboundSink );

            setConnected( true );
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

        // Nothing happens when the socket is already null, for example after run() has closed it.
        if( socket != null )
        {
            socket.close();
            socket = null;

            if( inboundSink != null )
            {
                inboundSink.close();
                inboundSink = null;
            }
            setConnected( false );
        }

    }

    public DataInputStream getDataInput()
    {
        return dataInput;
    }

    public DataOutputStream getDataOutput()
    {
        return dataOutput;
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
        return connected;
    }

    public void readFrom( DataInputStream in ) throws IOException
    {
        // Unlike the TCP elements, this reads a signed byte. Only 16 is accepted, and bytes from
        // 128 upward read as negative values and are rejected.
        version = in.readByte();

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
     * Until the thread is interrupted, sends the data waiting in the outbound pipe as datagrams to the host and port,
     * and writes the data of received datagrams to the inbound pipe.
     */
    public void run()
    {
        DatagramPacket packet = null;
        // 65535 bytes is at least as large as any UDP payload, so received datagrams are not
        // truncated.
        byte[] receiveBuffer = new byte[65535];
        DatagramPacket received = new DatagramPacket( receiveBuffer, receiveBuffer.length );

        // Each pass first sends pending outbound data, then waits up to the socket timeout for one
        // datagram.
        while( !Thread.currentThread().isInterrupted() )
        {
            try
            {
                int selected = outboundPipe.available();

                // The bytes reported as available are read in one call and sent as a single
                // datagram.
                if( selected != 0 )
                {
                    //Send any data we have waiting
                    byte[] b = new byte[selected];
                    outboundPipe.read( b );
                    packet = new DatagramPacket( b, b.length, address, port );
                    socket.send( packet );
                }
            }
            catch( InterruptedIOException ioe )
            {
                // Setting the interrupt flag and continuing ends the loop at its next check, so
                // any failure on the send side stops the relay.
                Thread.currentThread().interrupt();
                continue;
            }
            catch( EOFException eofe )
            {
                Thread.currentThread().interrupt();
                continue;
            }
            catch( Throwable t )
            {
                LogHelper.logStackTraceOfThrowable( LogService.LEVEL_ERROR, t );
                if( !Thread.currentThread().isInterrupted() )
                {
                    Thread.currentThread().interrupt();
                }

                continue;
            }

            try
            {
                // receive shrinks the packet length to the last datagram's size, so the length is
                // reset to the full buffer before each call.
                received.setLength( receiveBuffer.length );
                socket.receive( received );
                int available = received.getLength();

                if( available != 0 )
                {
                    inboundSink.write( received.getData(), 0, available );
                    inboundSink.flush();
                }

            }
            catch( SocketTimeoutException ste )
            {
                // no datagram arrived within the timeout; keep relaying
            }
            catch( InterruptedIOException ioe )
            {
                // Reached only for interrupted I/O other than a timeout, because
                // SocketTimeoutException, its subclass, is caught first and lets a quiet pass
                // continue; this branch stops the relay.
                if( !Thread.currentThread().isInterrupted() )
                {
                    Thread.currentThread().interrupt();
                }
            }
            catch( Throwable t )
            {
                LogHelper.logStackTraceOfThrowable( LogService.LEVEL_ERROR, t );
                if( !Thread.currentThread().isInterrupted() )
                {
                    Thread.currentThread().interrupt();
                }
            }
        }

        //cleanup open resources.
        try
        {
            // Runs once the loop ends. Nulling socket and inboundSink means a later disconnect
            // finds no socket and does nothing.
            socket.close();
            inboundSink.close();
            socket = null;
            inboundSink = null;
        }
        catch( Throwable t )
        {
            LogHelper.logStackTraceOfThrowable( LogService.LEVEL_ERROR, t );
        }
    }

    /**
     * Sets the connected.
     *
     * @param connected
     *            The connected to set
     */
    private void setConnected( boolean connected )
    {
        this.connected = connected;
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

    public long getTimeout()
    {
        return timeout;
    }

    public void setTimeout( long timeout )
    {
        this.timeout = timeout;
    }

    /**
     * Retries are not supported: counts and delays read as 0, and the setters ignore their
     * arguments.
     */
    public long getRetryCount()
    {
        return 0;
    }

    public long getRetryDelay()
    {
        return 0;
    }

    public String getProtocol()
    {
        return "UDP";
    }

    public void setRetryCount( long count )
    {
    }

    public void setRetryDelay( long delay )
    {
    }

}
