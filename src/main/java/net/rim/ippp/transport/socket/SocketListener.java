package net.rim.ippp.transport.socket;

import java.nio.ByteBuffer;

/**
 * Callbacks through which a connection reports received packets, finished sends, errors,
 * disconnection and successful connection.
 */
public interface SocketListener
{
	void packetArrived( SocketConnection2 con, Object packet );

	void packetSent( SocketConnection2 con, ByteBuffer buf );

	void socketException( SocketConnection2 con, Exception ex );
	
    void socketDisconnected( SocketConnection2 con );
    
    void socketConnected( SocketConnection2 con );
}
