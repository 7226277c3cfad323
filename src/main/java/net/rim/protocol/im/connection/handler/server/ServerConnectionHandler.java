package net.rim.protocol.im.connection.handler.server;

import java.io.IOException;
import java.util.Properties;

import net.rim.protocol.im.connection.handler.ConnectionHandler;

/**
 * An abstract class for server connection handlers. 
 */

public abstract class ServerConnectionHandler implements ConnectionHandler
{

	protected Properties properties;
	/**
	 * Nothing in this class sets started, so isStarted() stays false until a subclass sets it.
	 */
	protected boolean started = false;

	/**
	 * Initialize the handler with properties.
	 */
	public void initialize(Properties props)
	{
		// The reference is kept as given, and null is accepted.
		properties = props;
	}

	/**
	 * Whether or not the handler is started.
	 */
	public boolean isStarted()
	{
		return started;
	}

	/**
	 * Start the handler.
	 */
	public abstract void start() throws IOException;

	/**
	 * Stop the handler.
	 */
	public abstract void stop() throws IOException;
}
