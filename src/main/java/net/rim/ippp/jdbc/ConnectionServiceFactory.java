/*
 * Pool factory that builds a JdbcServiceImpl and runs setup on it with a Properties set. Any setup
 * failure is rethrown as ManagementException carrying only the original message.
 */
package net.rim.ippp.jdbc;

import java.util.Properties;

import net.rim.ippp.pool.ManagedObject;
import net.rim.ippp.pool.ManagedObjectFactory;
import net.rim.ippp.pool.ManagementException;

public class ConnectionServiceFactory implements ManagedObjectFactory
{
  private Properties properties = null;

  public ConnectionServiceFactory(Properties properties)
  {
    this.properties = properties; }

  public ManagedObject create() throws ManagementException
  {
    return create(this.properties);
  }

  public ManagedObject create(Properties p) throws ManagementException
  {
    // Replaces the stored properties, so a later no-argument create reuses the set passed here.
    this.properties = p;

    
    JdbcService result = new JdbcServiceImpl();

    try
    {
      result.setup(p);
    } catch (Exception e) {
      throw new ManagementException(e.getMessage());
    }
    return result;
  }
}
