package net.rim.protocol.iplayer;

import net.rim.protocol.iplayer.connection.AbstractConnection;

/**
 * Cancels a push connection; IPLayerRegistry.cancelAllPushes hands it every active polling
 * connection.
 */
public interface PushCanceler {

    void cancel(AbstractConnection connection);
}
