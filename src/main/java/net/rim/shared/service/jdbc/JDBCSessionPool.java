/*
 * Configures an object pool named "JDBCConnectionPool" whose maximum size comes from the
 * constructor argument, logging the name and size at debug level.
 */
package net.rim.shared.service.jdbc;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.management.ObjectPoolAbstract;

public class JDBCSessionPool extends ObjectPoolAbstract {
  /**
   * JDBCSessionPool Constructor.
   *
   * @param size Max Pool size
   */
  public JDBCSessionPool( int size ) {
    // This name is also the label in the debug line logged below.
    objectPoolName = "JDBCConnectionPool";
    maxSize = size;
    SharedLogger.log( LogService.LEVEL_DEBUG , objectPoolName + " = " + maxSize );
  }
}
