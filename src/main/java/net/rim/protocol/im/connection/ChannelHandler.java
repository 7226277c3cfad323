package net.rim.protocol.im.connection;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Contract for a handler tied to one SocketChannel. The readable and writable flags are set from
 * outside through the setters. The meaning of the value returned by getStatus is left to each
 * implementation.
 */
public interface ChannelHandler {

    /**
	 * send data to channel
	 * 
	 * @param outBytes
	 *            output byte array
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
    void send(byte[] outBytes) throws IOException;

    /**
	 * receive data
	 * 
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
    void receive() throws IOException;

    /**
	 * Describes the handler.
	 * 
	 * @return a description of the handler
	 */
    String getDescription();

    /**
	 * Reports the current status of the channel
	 * 
	 */
    int getStatus();

    /**
	 * Set the Selection key objects when it is registered with the selector so
	 * that the proper interest can be placed on it.
	 * 
	 * 
	 * @param k
	 *            The selection key if the channel is registered with the
	 *            Selector
	 */
    void register(SelectionKey k);

    /**
	 * @return the key registered
	 * 
	 * 
	 */
    SelectionKey getSelectionKey();

    /**
	 * @return true if the channel needs to be read, false else.
	 */
    boolean isReadable();

    /**
	 * Set if the channel needs to be read
	 * 
	 * @param b
	 *            true if the channel needs to be read, false else.
	 */
    void setReadable(boolean b);

    /**
	 * Check whether the channel needs a write event
	 * 
	 * @return true if the channel needs a write event
	 */
    boolean isWritable();

    /**
	 * @return the socketChannel used
	 */
    SocketChannel getChannel();

    /**
	 * close the connection
	 * 
	 * 
	 */
    void close() throws IOException;

    /**
	 * get the name of the remote host
	 * 
	 * 
	 */
    String getRemoteHost();

    /**
	 * Sets whether the connection needs write event
	 * 
	 * @param writable
	 */
    void setWritable(boolean writable);

}
