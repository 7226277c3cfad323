/*
 * JDBC connection pool whose only added behaviour is setting the log prefix and the maximum size
 * from its constructor.
 */
package net.rim.ippp.jdbc;

import net.rim.ippp.pool.AbstractObjectPool;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Represents a connection pool.
 */
public class JdbcConnectionPool extends AbstractObjectPool {
   
    public JdbcConnectionPool( int poolSize ) {
        logPrefix = "JDBCConnectionPool";
        maxSize = poolSize;
        SharedLogger.log( LogService.LEVEL_DEBUG,logPrefix + " = " + poolSize );
    }

}
