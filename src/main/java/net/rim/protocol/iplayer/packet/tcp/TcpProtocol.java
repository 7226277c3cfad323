package net.rim.protocol.iplayer.packet.tcp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/** 
 * TCP protocol class. A TCP/IP protocol.
 * 
 * <br>Version 0x10
 * 
 * <pre>
 * 0        
 * +--------+
 * |  Version       byte  
 * +-----------------------------
 * -------------------------------------+
 * |  Host String   UTF
 * +-----------------------------
 * -------------------------------------+
 * |  Port          ushort
 * +-----------------------------
 * -------------------------------------+
 * </pre>
 */
public class TcpProtocol extends net.rim.utility.transport.protocol.TcpProtocol implements PacketProtocol
{
    private int tag;

    private String tagName;

    /* the buffered output stream */
    protected DataOutputStream outputStream = null;

    /** 
     * Creates a TCP protocol with the TCP tag.
     */
    public TcpProtocol()
    {
        super();
        // Tag 6 sets this protocol apart from the channel protocols, which use 7.
        setTag(6);
        setTagName("TCP");
    }

    /**
     * Add PROTOCOL and PARAMETERS values to log attribute.
     */
    @Override
    public void appendLogAttributes(PaneLogAttribute in_paneLogAttribute)
    {
        // Set the protocol and parameters
        in_paneLogAttribute.appendPair("PROTOCOL", getTagName());
        in_paneLogAttribute.appendPair("PARAMETERS", "[" + getHostAddress() + ':' + getPortNumber() + "]");
    }

    /**
     * Returns whether the connection represented by this Protocol is fully secured.
     * 
     * @return  always false for plain TCP.
     */
    @Override
    public boolean isSecure()
    {
        return false;
    }

    @Override
    public void setSocket(Object socket) throws IOException
    {
        try
        {
            // A non-Socket argument fails the cast and is reported as an IOException. A null
            // argument is accepted and makes connect() open a new socket.
            this.socket = (Socket)socket;
        }
        catch (Throwable e)
        {
            // Not a socket:
            throw new IOException(e.toString());
        }
    }

    /**
     * Opens the socket, unless one was set, and its buffered streams. Throws an
     * IOException if already connected or the socket cannot be set up.
     */
    @Override
    public void connect()
    {
        try
        {
            // A second connect() without disconnect() fails instead of replacing the open socket.
            if (isConnected())
            {
                throw new IOException(LogHelper.getResource("ALREADY_CONNECTED_2"));
            }
            try
            {
                // socket may have been set by setSocket
                if (socket == null)
                {
                    socket = new Socket(host, port);
                }
                // false keeps Nagle's algorithm on, so small writes may be coalesced.
                socket.setTcpNoDelay(false);
                // The long timeout is narrowed to int; 0 means reads block without limit.
                socket.setSoTimeout((int) getTimeOut());

                // Get the input and output streams associated with this connection
                inputStream = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                // Output is buffered, so written data reaches the socket only on flush or when the
                // buffer fills.
                outputStream = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                setConnected(true);
            }
            catch (IOException e)
            {
                // fillInStackTrace resets the trace to this point before the rethrow.
                e.fillInStackTrace();
                throw e;
            }
            catch (Throwable e)
            {
                // Wrap any other failure:
                throw new IOException(e.toString());
            }
        }
        catch (IOException e)
        {
            // connect() declares no checked exception, so the IOException leaves unchecked through
            // sneakyThrow.
            throw sneakyThrow(e);
        }
    }

    @Override
    public synchronized void disconnect() throws IOException
    {
        // Each resource is set to null once closed, so a repeated disconnect() only clears the
        // flag.
        if (outputStream != null)
        {
            outputStream.close();
            outputStream = null;
        }
        if (inputStream != null)
        {
            inputStream.close();
            inputStream = null;
        }
        if (socket !=  null) { // see if there is a socket set already
            socket.close();
            socket = null;
        }
        setConnected(false);
    }

    @Override
    public int getVersion()
    {
        return version;
    }

    @Override
    public DataInputStream getDataInputStream2()
    {
        return inputStream;
    }

    @Override
    public DataOutputStream getDataOutputStream2()
    {
        return outputStream;
    }

    @Override
    public String getHostAddress()
    {
        return host;
    }

    @Override
    public int getPortNumber()
    {
        return port;
    }

    /** 
     * The version of this protocol.
     */
    protected int version = 0x10;

    @Override
    public boolean isConnected()
    {
        return connected;
    }

    @Override
    public void readFromStream(DataInputStream in)
    throws IOException
    {
        // The tag is not read here. The stream must already be at the version byte that
        // writeToStream puts after the tag.
        version = in.readUnsignedByte();

        switch( version )
        {
            case 16:
                host = in.readUTF();
                port = in.readUnsignedShort();
                break;
            default:
                throw new IOException(PacketProtocol.UNSUPPORTED_VERSION_MESSAGE+version);
        }
    }

    /**
     * Sets the boolean state of this protocol as connected or not.
     */
    @Override
    protected void setConnected(boolean in_boolean)
    {
        connected = in_boolean;
    }

    /**
     * Sets the address of the host.
     */
    @Override
    public void setHostAddress(String hostName)
    {
        host = hostName;
    }

    /**
     * Sets the port number.
     */
    @Override
    public void setPortNumber(int in_int)
    {
        port = in_int;
    }

    /**
     * Logs the contents of the Protocol
     */
    @Override
    public String toString()
    {
        PaneLogAttribute paneLogAttribute = new PaneLogAttribute();
        appendLogAttributes(paneLogAttribute);
        return paneLogAttribute.toString();
    }

    @Override
    public void writeToStream(DataOutputStream out)
    throws IOException
    {
        out.write(getTag());
        switch( version )
        {
            case 16:
                out.write(version);
                out.writeUTF(host);
                // Only the low 16 bits of port are written, matching the readUnsignedShort in
                // readFromStream.
                out.writeShort(port);
                break;
            default:
                throw new IOException(PacketProtocol.UNSUPPORTED_VERSION_MESSAGE+version);
        }
    }

    @Override
    public int getTag()
    {
        return tag;
    }

    @Override
    public String getTagName()
    {
        return tagName;
    }

    @Override
    public void setTag(int in_int)
    {
        tag = in_int;
    }

    @Override
    public void setTagName(String in_String)
    {
        tagName = in_String;
    }

    /** the buffered input stream */
    protected DataInputStream inputStream = null;

    /** whether this protocol is connected */
    protected boolean connected;

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The erased generic cast is not checked at run time, so the original exception propagates
        // unchanged.
        throw (T) thrown;
    }

}
