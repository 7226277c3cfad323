/*
 * Hands out one JDBCServiceImpl through the ObjectPool-typed holder interface.
 */
package net.rim.shared.service.jdbc;

import net.rim.shared.management.ObjectPool;
import net.rim.shared.management.ServiceHolderBase;

/** Provides access to the database service instance, creating it on first use.
 */
public class JDBCServiceHolder extends ServiceHolderBase {

    @Override
    public ObjectPool getInstance() {
        // Creates the service on the first call; later calls return that same instance.
        if (instance == null) {
            instance = new JDBCServiceImpl();
        }
        return instance;
    }
}
