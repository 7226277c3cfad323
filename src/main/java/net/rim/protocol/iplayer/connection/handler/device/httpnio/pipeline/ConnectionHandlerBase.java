package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterAdapter;

/**
 * A base class for a Connection Handler.
 */
public class ConnectionHandlerBase extends FilterAdapter
{
	/** Device Connection */
	protected HttpNioChannel deviceConnection;

	/**
	 * Constructor
	 * @param handler Parent HTTP Handler
	 */
	public ConnectionHandlerBase(HttpConnectionHandler handler) {
		// The handler passed in must be an HttpNioChannel, or this cast throws ClassCastException.
		// The same object serves as the device connection for all subclasses.
		deviceConnection = (HttpNioChannel) handler;
	}

}
