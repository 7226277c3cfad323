/*
 * Sets up the pool named "JDBCConnectionPool" with the given size and maximum object age in
 * milliseconds, and logs the size at debug level.
 */
package net.rim.shared.service.jdbc2;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.core.AbstractObjectPool;

/**
 * Provides object pool functionality.
 */
public class JdbcConnectionPool extends AbstractObjectPool {

    /**
     * Declares object pool functionality.
     */
    public JdbcConnectionPool(final int poolSize, final long maxAgeMillis) {
        super("JDBCConnectionPool", poolSize, 0, maxAgeMillis);
        SharedLogger.log(LogService.LEVEL_DEBUG, "JDBCConnectionPool = " + poolSize);
    }
}
