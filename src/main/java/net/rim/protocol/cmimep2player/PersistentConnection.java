package net.rim.protocol.cmimep2player;

/**
 * A connection to devices that stays open until it has finished or is closed.
 */
public interface PersistentConnection {

    /**
     * Closes the connection; pins not yet served are reported as failed.
     */
    void close();
}
