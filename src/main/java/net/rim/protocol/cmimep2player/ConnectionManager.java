/*
 * Holds the open persistent connections in a process-wide synchronized set. add and remove are
 * package-private, so only this package changes which connections count as open.
 */
package net.rim.protocol.cmimep2player;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the persistent connections that are open.
 */
public class ConnectionManager {

    private static final Set connections = Collections.synchronizedSet(new HashSet());

    static void add(PersistentConnection connection) {
        connections.add(connection);
    }

    static void remove(PersistentConnection connection) {
        connections.remove(connection);
    }

    /**
     * @return a copy of the open connections
     */
    public static Set getConnections() {
        // A synchronized set must be locked while it is iterated. Copying under that lock keeps
        // concurrent add and remove calls from disturbing the copy.
        synchronized (connections) {
            return new HashSet(connections);
        }
    }

    public static void clearConnections() {
        connections.clear();
    }
}
