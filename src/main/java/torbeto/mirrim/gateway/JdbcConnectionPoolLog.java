/*
 * Stores the fixed label "JDBCConnectionPool" in zwVz and the given value in $zVz. It then logs
 * "JDBCConnectionPool = value" at level 4.
 */
package torbeto.mirrim.gateway;

import net.rim.shared.SharedLogger;
import net.rim.shared.management.xvyv;

/**
 * Sets the JDBC connection pool entry and logs it on construction.
 */
public class JdbcConnectionPoolLog extends xvyv
{
  public JdbcConnectionPoolLog(int value)
  {
    this.zwVz = "JDBCConnectionPool";
    this.$zVz = value;
    SharedLogger.log(4, this.zwVz + " = " + value);
  }
}
