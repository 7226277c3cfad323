package net.rim.ippp.jabber.session;

import java.io.IOException;

import net.rim.ippp.session.state.StreamTransport;

/**
 * Adds a closing flag to writes, plus connect and disconnect. In JabberConnection a true flag
 * closes the socket once the packet has been sent.
 */
public interface StreamConnection extends StreamTransport {

	/**
	 * Write data to transport layer.
	 */
	public void write(byte[] data, boolean closing) throws IOException;

	/**
	 * Write data to transport layer.
	 */
	public void writeTo(String external, byte[] data, boolean closing) 
				throws IOException;

	
	/**
	 * Establish connection.
	 */
	public void connect() throws Exception;

	/**
	 * Disconnect connection.
	 */
	public void disconnect();
}
