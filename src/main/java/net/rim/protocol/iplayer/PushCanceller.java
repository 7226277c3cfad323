package net.rim.protocol.iplayer;

import net.rim.protocol.iplayer.connection.IPLayerConnection;

/**
 * IProxy Layer push cancel interface.
 */
public interface PushCanceller {
    /**
     * Called by cancelAllPushes for each polling connection while that map is locked.
     */
    public void cancel(IPLayerConnection aConnection);
}
