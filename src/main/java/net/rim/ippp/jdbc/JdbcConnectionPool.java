package net.rim.ippp.jdbc;

import net.rim.ippp.pool.AbstractObjectPool;
import net.rim.shared.SharedLogger;

/**
 * Represents a connection pool.
 */
public class JdbcConnectionPool extends AbstractObjectPool {
   
    /**
     * poolSize becomes the pool's maximum size and is logged at level 4.
     */
    public JdbcConnectionPool( int poolSize ) {
        logPrefix = "JDBCConnectionPool";
        maxSize = poolSize;
        SharedLogger.log( 4,logPrefix + " = " + poolSize );
    }

}
