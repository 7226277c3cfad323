package net.rim.protocol.iplayer.connection.handler;

/**
 * A simple interface used to dispose of a handler.
 */
public interface Disposable {
	/**
	 * Frees up the resources that were being held onto by the handler.
	 */
	void dispose();
}
