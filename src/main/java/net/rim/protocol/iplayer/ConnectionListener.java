/*
 * A one-method callback that receives the closed AbstractConnection itself, so one listener can
 * serve many connections.
 */
package net.rim.protocol.iplayer;

import net.rim.protocol.iplayer.connection.AbstractConnection;

/**
 * Told of connections that are closed; IPLayerRegistry.cancelAllPushes hands it every active
 * polling connection.
 */
public interface ConnectionListener {
    void connectionClosed(AbstractConnection connection);
}
