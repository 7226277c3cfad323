package net.rim.utility.transport.tcp.nio;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * <p>A <code>SocketChannel</code> callback interface for channel I/O operations. </p>
 *
 */

public interface ChannelCallback
{
    /**
     * Called upon receiving bytes over this channel.
     * 
     * @param buf The buffer containing the received bytes.
     */
    public void readFromChannel(byte[] buf) throws IOException;

    /**
     * Used to write bytes to the channel.
     * 
     * @param buf The buffer of bytes to write
     */
    public void writeToChannel(byte[] buf) throws IOException;

    /**
     * @return host name of the peer
     */
    public String getHostAddress();

    /**
     * @return port number of the peer
     */
    public int getPort();

    /**
     * Holds the key SelectorThread sets when it registers the channel; unregister cancels it and
     * sets it back to null.
     */
    public void setKey(SelectionKey key);

    public SelectionKey getKey();

    /**
     * Set to true by SelectorThread once the channel is registered for reads.
     */
    public boolean isRegistered();

    public void setRegistered(boolean registered);

    public SocketChannel getChannel();

    /**
     * Called by SelectorThread on peer close, on a failed read and on a failed registration.
     */
    public void closeCallback() throws IOException;

    /**
     * Gets a string that can be used to identify the 
     * device associated with this channel in log files and such.
     * @return device identification string
     */
    public String getDeviceIdentificationString();
}
