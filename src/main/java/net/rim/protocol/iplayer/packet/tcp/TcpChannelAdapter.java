/*
 * Buffers outgoing messages in a list until a Channel is supplied through setChannel, then hands
 * them and every later write straight to that Channel. connect only flushes that buffer, and fails
 * if no Channel is set or if disconnect was called before one was set. The same object also
 * serializes its host and port as a tag-7 packet protocol record through readFromStream and
 * writeToStream. The methods touching the queue or channel reference are synchronized on this
 * instance. Several socket, stream and session methods are not supported and throw
 * RuntimeException.
 */
package net.rim.protocol.iplayer.packet.tcp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.transport.tcp.Channel;
import net.rim.utility.transport.tcp.ChannelCallback;

import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoSession;

/** 
 * A TCP channel protocol that queues written data until an underlying
 * Channel is set and then delegates to that Channel.
 */
public class TcpChannelAdapter implements PacketProtocol, Channel
{
    private int tag;

    private String tagName;

    /**
     * Starts at 0x10 (16), the only version readFromStream and writeToStream accept;
     * readFromStream overwrites it with the byte it reads.
     */
    protected int version = 0x10;

    private String hostAddress;

    private int portNumber;

    private long timeOut;

    /**
     * Holds objects passed to write while channel is null, in arrival order; flushPending empties
     * it once a Channel exists.
     */
    protected List pendingMessages;

    Channel channel;

    /**
     * Set only by disconnect when no Channel is present, so a later connect fails instead of
     * flushing the queue.
     */
    boolean disconnected;

    public TcpChannelAdapter()
    {
        // writeToStream emits this tag as the first byte of the record; TcpProtocol uses 6
        // instead.
        setTag(7);
        setTagName("TCPCHANNEL");

        pendingMessages = new ArrayList();
    }

    public synchronized void setChannel (Channel channel)
    {
        // Setting the channel does not send queued messages; they wait until connect or
        // flushPending runs.
        this.channel = channel;
    }

    @Override
    public boolean isSecure()
    {
        return true;
    }

    @Override
    public String getHostAddress()
    {
        return hostAddress;
    }

    @Override
    public void setHostAddress(String in_String)
    {
        hostAddress = in_String;
    }

    @Override
    public int getPortNumber()
    {
        return portNumber;
    }

    @Override
    public void setPortNumber(int in_int)
    {
        portNumber = in_int;
    }

    @Override
    public void setTimeOut(long timeOut)
    {
        this.timeOut = timeOut;
    }

    @Override
    public long getTimeOut()
    {
        return timeOut;
    }

    @Override
    public void setSocket(Object source)
    {
        throw new RuntimeException ("bindTo() operation not supported in this implementation");
    }

    /**
     * Add PROTOCOL and PARAMETERS values to log attribute.
     */
    @Override
    public void appendLogAttributes(PaneLogAttribute in_paneLogAttribute)
    {
        // Set the protocol and parameters
        in_paneLogAttribute.appendPair("PROTOCOL",getTagName());
        in_paneLogAttribute.appendPair("PARAMETERS","[" + getHostAddress() + ':' + getPortNumber() + "]");
    }

    @Override
    public String getType()
    {
        return "tcpchannel";
    }

    /**
     * Flushes pending data to the underlying Channel. Throws an IOException if
     * no Channel is set or the connection was already disconnected.
     */
    @Override
    public synchronized void connect()
    {
        try
        {
            // Without a Channel, flushPending would silently leave everything queued, so this case
            // is reported as an error.
            if (channel == null)
            {
                throw new IOException("Must set a Channel before calling connect()");
            }
            if (disconnected)
            {
                throw new IOException("Connection already disconnected");
            }
            flushPending();
        }
        catch (IOException e)
        {
            // Rethrows the IOException unchanged, even though connect declares no checked
            // exception.
            throw sneakyThrow(e);
        }
    }

    /** Simply calls disconnect() on the underlying Channel. */
    @Override
    public synchronized void disconnect() throws IOException
    {
        // When a Channel is present the disconnected flag stays false; only the Channel's own
        // state changes.
        if (channel != null)
        {
            channel.disconnect();
        }
        else
        {
            disconnected = true;
        }
    }

    @Override
    public int getVersion()
    {
        return version;
    }

    @Override
    public DataInputStream getDataInputStream2()
    {
        throw new RuntimeException ("getDataInputStream() operation not supported in this implementation");
    }

    @Override
    public DataOutputStream getDataOutputStream2()
    {
        throw new RuntimeException ("getDataOutputStream() operation not supported in this implementation");
    }

    @Override
    public void readFromStream(DataInputStream in)
    throws IOException
    {
        // No tag byte is read here; the first byte consumed is the version, read unsigned in the
        // range 0 to 255.
        version = in.readUnsignedByte();

        switch( version )
        {
            case 16:
                // readUTF expects a two-byte length followed by modified UTF-8, and the port is
                // read unsigned, 0 to 65535.
                hostAddress = in.readUTF();
                portNumber = in.readUnsignedShort();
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

    @Override
    public void writeToStream(DataOutputStream in_DataOutputStream)
    throws IOException
    {
        // write(int) emits only the low 8 bits, so tag 7 takes a single byte.
        in_DataOutputStream.write(getTag());

        switch( version )
        {
            case 16:
                in_DataOutputStream.write(version);
                in_DataOutputStream.writeUTF(hostAddress);
                // writeShort keeps the low 16 bits: port 65535 goes out as 0xFFFF, and
                // readUnsignedShort turns it back into 65535. A null hostAddress makes writeUTF
                // throw NullPointerException.
                in_DataOutputStream.writeShort(portNumber);
                break;
            default:
                throw new IOException(PacketProtocol.UNSUPPORTED_VERSION_MESSAGE+version);
        }
    }

    /** 
     * Writes the data to the underlying Channel, or queues it until a
     * Channel is set.
     * 
     * @param data	the data to write
     */
    @Override
    public synchronized void write(Object data)
    {
        if (channel == null)
        {
            pendingMessages.add(data);
        }
        else
        {
            channel.write(data);
        }
    }

    @Override
    public boolean isConnected()
    {
        if (channel != null)
        {
            return channel.isConnected();
        }
        else
        {
            return false;
        }
    }

    @Override
    public void setCallback(ChannelCallback callback)
    {
        throw new RuntimeException("Not applicable for this type of Channel.");
    }

    @Override
    public synchronized void suspendReads(boolean force)
    {
        if (channel != null)
        {
            channel.suspendReads(force);
        }
    }

    @Override
    public synchronized void resumeReads(boolean force)
    {
        if (channel != null)
        {
            channel.resumeReads(force);
        }
    }

    @Override
    public synchronized boolean isWritable()
    {
        if (channel != null)
        {
            return channel.isWritable();
        }

        // Reports false before a Channel is set, even though write still accepts data into the
        // queue then.
        return false;
    }

    @Override
    public synchronized void flushPending()
    {
        if (channel != null)
        {
            // a channel is set, flush all pending messages
            if (!pendingMessages.isEmpty())
            {
                for (Iterator iter = pendingMessages.iterator(); iter.hasNext();)
                {
                    // This call re-enters the lock this thread already holds. Because channel is
                    // non-null here, write passes each message to channel.write rather than
                    // queueing it again.
                    write(iter.next());
                }

                // The queue is cleared only after every message has been passed on.
                pendingMessages.clear();
            }
        }
    }

    @Override
    public IoSession getSession()
    {
        throw new RuntimeException("Not applicable for this type of Channel.");
    }

    @Override
    public void setConnector(IoConnector connector)
    {
        throw new RuntimeException("Not applicable for this type of Channel.");
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased, so the original Throwable is thrown as is. At the call
        // site T is inferred as RuntimeException, which lets callers omit a throws clause. The
        // return type exists only so callers can write "throw sneakyThrow(e)"; the method never
        // returns.
        throw (T) thrown;
    }
}
