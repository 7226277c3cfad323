package net.rim.transport;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * 
 * <p>
 * Title: SocketSource
 * </p>
 * <p>
 * Description: Source of socket channels.
 * </p>
 * 
 */
public interface SocketSource
{
	/**
	 * This will create a new SocketChannel instance
	 * 
	 * @return the newly created channel.
	 * @throws IOException
	 */
	public SocketChannel openChannel() throws IOException;
}
