package net.rim.ippp.session.state;

import java.io.IOException;

public interface StreamTransport {

	/**
	 * Write data to transport layer.
	 */
	public void write(byte[] data) throws IOException;
	/**
	 * JabberConnection ignores the destination and writes to its single socket.
	 */
	public void writeTo(String external, byte[] data) throws IOException;
	/**
	 * Processes a message received from the transport.
	 */
	public void messageCallback(byte[] message);
}
