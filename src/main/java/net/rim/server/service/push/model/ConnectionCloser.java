package net.rim.server.service.push.model;

import java.util.Set;

import net.rim.protocol.cmimep2player.ConnectionManager;
import net.rim.protocol.cmimep2player.PersistentConnection;

/**
 * Provides blocking closure of all persistent connections
 */
class ConnectionCloser implements Runnable
{
    /**
     * Closes every persistent connection on the calling thread, then empties the ConnectionManager
     * registry.
     */
    final DataPushService service;

    /**
     * Constructs a <code>ConnectionCloser</code> for the specified
     * <code>DataPushService</code>
     */
    ConnectionCloser(DataPushService service)
    {
        this.service = service;
    }

    /**
     * Closes all persistent connections.
     */
    @Override
    public void run()
    {
    	Set<PersistentConnection> connections = ConnectionManager.getConnections();
        for (PersistentConnection conn : connections)
        {
            conn.close();
        }
        // Runs only after every close() call has returned.
        ConnectionManager.clearConnections();
    }
}
