package net.rim.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * the ManagedChannel manages an underlying SocketChannel and gives access to it in a thread safe
 * manner. The class also counts opened and closed channels in the
 * {@link net.rim.transport.ChannelStats stats}.
 */
public class ManagedChannel
{
    private SocketChannel channel;
    /**
     * Set false on the first close, so each channel is counted as closed at most once.
     */
    private boolean active;

    /**
     * wraps the passed channel and sets it to active.
     * 
     * @param channel
     */
    public ManagedChannel(SocketChannel channel)
    {
        this.channel = channel;
        this.active = true;
        // Counted only while stats are on, but close checks the flag again, so a channel opened
        // while stats were off can still be counted as closed.
        if (ChannelStats.active)
        {
            ChannelStats.incrementChannelsOpened();
        }
    }

    /**
     * writes the content of the ByteBuffer to the underlying SocketChannel
     * 
     * @param buffer
     * @return the number of bytes written
     * @throws IOException
     */
    public synchronized int write(ByteBuffer buffer) throws IOException
    {
        int ret = this.channel.write(buffer);
        return ret;
    }

    /**
     * reads data from the underlying SocketChannel
     * 
     * @param buffer
     * @return the number of bytes read
     * @throws IOException
     */
    public synchronized int read(ByteBuffer buffer) throws IOException
    {
        int read = this.channel.read(buffer);
        return read;
    }

    /**
     * closes the underlying channel
     */
    public synchronized void close() throws IOException
    {
        try
        {
            this.channel.close();
        }
        finally
        {
            // Runs even when close throws, so the channel is always marked inactive and counted.
            if (this.active)
            {
                if (ChannelStats.active)
                {
                    ChannelStats.incrementChannelsClosed();
                }

                this.active = false;
            }
        }
    }

    public synchronized boolean isActive()
    {
        // Also false when no channel was given.
        return this.active && this.channel != null;
    }

    public synchronized boolean finishConnect() throws IOException
    {
        return this.channel.finishConnect();
    }

    public synchronized InetAddress getRemoteAddress()
    {
        return this.channel.socket().getInetAddress();
    }

    public synchronized int getRemotePort()
    {
        return this.channel.socket().getPort();
    }

    /**
     * @return true if the underlying channel is connected.
     */
    public synchronized boolean isConnected()
    {
        return this.channel.isConnected();
    }

    public synchronized SocketChannel getSocketChannel()
    {
        return this.channel;
    }

    /**
     * Returns the same monitor the synchronized methods use, so a caller can hold it across
     * several calls.
     */
    public Object getLock()
    {
        return this;
    }

}
