/*
 * Static lookup from connection id to CmimeP2Connection, guarded by locking the map itself.
 * register adds an entry, find returns it or null, and forget removes it when the connection
 * finishes. start only adds the connection to ConnectionManager and does not register it.
 */
package net.rim.protocol.cmimep2player;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the cMIME push connections by connection id.
 */
public class CmimeP2Registry {

    private static final Map connections = new HashMap();

    public static void register(int connectionId, CmimeP2Connection connection) {
        synchronized (connections) {
            // Registering a second connection with the same id replaces the earlier one.
            connections.put(Integer.valueOf(connectionId), connection);
        }
    }

    public static CmimeP2Connection find(int connectionId) {
        synchronized (connections) {
            return (CmimeP2Connection) connections.get(Integer.valueOf(connectionId));
        }
    }

    static void forget(int connectionId) {
        synchronized (connections) {
            connections.remove(Integer.valueOf(connectionId));
        }
    }

    /**
     * Opens the connection: it counts as a persistent connection until it finishes or is closed.
     */
    public static void start(CmimeP2Connection connection) {
        ConnectionManager.add(connection);
    }
}
