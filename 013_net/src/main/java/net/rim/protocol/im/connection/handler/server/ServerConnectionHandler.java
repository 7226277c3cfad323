package net.rim.protocol.im.connection.handler.server;

import java.io.IOException;
import java.util.Properties;

import net.rim.protocol.im.connection.handler.ConnectionHandler;

/**
 * This class is a basic adapter for servers that run as background components.
 * 
 */
public abstract class ServerConnectionHandler implements ConnectionHandler {
	protected Properties properties;
	/**
	 * False until a subclass's start() sets it; this class never changes it.
	 */
	protected boolean started = false;

	/**
	 * Initializes this ServerConnectionHandler using a set of Properties.
	 * 
	 * @param properties
	 *            The configuration properties for this class.
	 */
	public void initialize(Properties properties) {
		// Keeps the caller's Properties object itself, so changes the caller makes later are
		// visible to this handler.
		this.properties = properties;
	}

	/**
	 * Returns whether the server has been started.
	 * 
	 * @return Whether the server has been started.
	 */
	public boolean isStarted() {
		return started;
	}

	/**
	 * Starts the server. This method should set the 'started' variable to
	 * true.
	 * 
	 * @throws IOException
	 *             If any errors occur.
	 */
	public abstract void start() throws IOException;

	/**
	 * Stops the server.
	 * 
	 * @throws IOException
	 *             If any errors occur.
	 */
	public abstract void stop() throws IOException;
}
