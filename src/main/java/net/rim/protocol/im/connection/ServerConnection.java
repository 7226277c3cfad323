package net.rim.protocol.im.connection;

/**
 * A ServerConnection is a Connection used on the server side.
 */
public class ServerConnection extends Connection {
	/**
	 * Points handler lookup at the server package, for example ...handler.server.tcp.Handler.
	 */
	public String getConnectionHandlerCategory() {
		return "server";
	}
}
