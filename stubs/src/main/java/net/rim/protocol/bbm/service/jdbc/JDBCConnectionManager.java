/*
 * Stand-in for the database connections of the device messenger server, a separate product
 * whose code is not in the sources: only what the server's admin commands call. It holds no
 * connections; it only records which data sources are disabled.
 */
package net.rim.protocol.bbm.service.jdbc;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class JDBCConnectionManager {

    private static final JDBCConnectionManager INSTANCE = new JDBCConnectionManager();

    private final Set<String> disabled = Collections.synchronizedSet(new HashSet<String>());

    private JDBCConnectionManager() {
    }

    public static JDBCConnectionManager getInstance() {
        return INSTANCE;
    }

    public void disableConnections(String dsName) {
        disabled.add(dsName);
    }

    public void enableConnections(String dsName) {
        disabled.remove(dsName);
    }

    /**
     * @return the number of connections in use: none, as this stand-in opens none
     */
    public int getNumOfActiveConnections() {
        return 0;
    }

    /**
     * @return the number of idle connections: none, as this stand-in opens none
     */
    public int getNumOfAvailableConnections() {
        return 0;
    }
}
