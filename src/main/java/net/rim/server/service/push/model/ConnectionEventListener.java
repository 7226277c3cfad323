package net.rim.server.service.push.model;

import net.rim.protocol.iplayer.ConnectionListener;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.PushConnection;

/**
 * Listens for <code>Connection</code> close events and marks the connection as closed.
 */
class ConnectionEventListener implements ConnectionListener
{
    /**
     * Marks closed push connections. Every connection reported to it must be a PushConnection, or
     * the cast throws ClassCastException.
     */
    final DataPushService service;

    /**
     * Constructs a <code>ConnectionEventListener</code> for the specified
     * <code>DataPushService</code>
     */
    ConnectionEventListener(DataPushService service)
    {
        this.service = service;
    }

    /**
     * Registers the specified <code>Connection</code> object as closed.
     */
    @Override
    public void connectionClosed(AbstractConnection connection)
    {
	// Any other AbstractConnection subtype throws ClassCastException here.
	PushConnection conn = (PushConnection)connection;
	conn.markClosed();
    }
}
