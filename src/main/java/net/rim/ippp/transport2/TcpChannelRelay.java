/*
 * A non-blocking TCP channel element with tag 7 that records a host and port and can serialize
 * them. Its wire form is shared with the other elements here: the tag byte, the version byte 16,
 * the host as writeUTF (a 2-byte length plus modified UTF-8), and the port as an unsigned 16-bit
 * value.
 */
package net.rim.ippp.transport2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.ippp.channel.nio.NioTcpChannel;

/**
 * A protocol element corresponding to a TCP based channel.
 */
public class TcpChannelRelay extends NioTcpChannel implements ProtocolElement
{
    public DataInputStream input = null;
    public DataOutputStream output = null;
    public boolean connected;
    /**
     * Starts at 16 so a newly built element can be written without reading one first.
     */
    public int version = 16;
    private int tag;
    private String name;

    public TcpChannelRelay()
    {
        setTag( 7 );
        setName( "TCPCHANNEL" );
    }

    /**
     * @return whether or not the socket should be polled using the non-blocking mechanism; always true here.
     */
    public boolean isNonBlocking()
    {
        return true;
    }

    /**
     * Disconnect the underlying communication streams.
     */
    public synchronized void disconnect() throws IOException
    {
        if( input != null )
        {
            input.close();
            input = null;
        }

        if( output != null )
        {
            output.close();
            output = null;
        }

        // channel is inherited from NioTcpChannel. The streams are released first, then the
        // channel, and the flag is cleared last.
        if( channel != null )
        {
            channel.close();
            channel = null;
        }

        setConnected( false );
    }

    public int getVersion()
    {
        return version;
    }

    public void readFrom( DataInputStream in ) throws IOException
    {
        // Any version other than 16 is rejected, and version keeps the rejected value.
        version = in.readUnsignedByte();

        switch( version )
        {
            case 16:
                this.host = in.readUTF();
                // Read unsigned so ports 32768 to 65535 come back intact, matching writeShort,
                // which writes the low 16 bits.
                this.port = in.readUnsignedShort();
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

    public void writeTo( DataOutputStream out ) throws IOException
    {
        // write(int) emits only the low 8 bits of the tag, matching the single byte that
        // readElement reads.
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

    public void setConnected( boolean connected )
    {
        this.connected = connected;
    }
}
