/*
 * Adds to a sync message the accessor for the state it carries.
 */
package net.rim.protocol.im.service.sync;

/**
 * A received message that carries sync state: the knowledge the server sent with it, which the
 * service session merges into its own state.
 */
public interface SyncChange extends SyncInfo {
    SyncState getSyncState();
}
