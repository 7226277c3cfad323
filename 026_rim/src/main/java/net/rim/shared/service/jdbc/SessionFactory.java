/*
 * Builds ClientSession objects from database properties and picks the constructor by driver. The
 * embedded Derby driver gets an EmbeddedDerbySession. A DB2 schema or an Oracle driver name gets a
 * connection built from a Properties object with extra keys. Anything else uses URL, user and
 * password directly. The no-argument form reads the Properties stored by setProperties, which
 * JdbcServiceImpl.init supplies.
 */
package net.rim.shared.service.jdbc;

import java.util.Properties;

import net.rim.shared.pool.BrokerException;
import net.rim.shared.pool.ServiceComponent;
import net.rim.shared.pool.ServiceFactory;

public class SessionFactory
  implements ServiceFactory
{
  private Properties properties;

  @Override
  public ServiceComponent createManagedObject()
    throws BrokerException
  {
    try
    {
      return createManagedObject(this.properties);
    }
    catch (Exception e) {
      throw new BrokerException(e.getMessage());
    }
  }

  @Override
  public ServiceComponent createManagedObject(Properties p)
    throws BrokerException
  {
    ClientSession cs = null;
    try {
      String url = p.getProperty("Database.URL");
      String userId = p.getProperty("Database.UserID");
      String pwd = p.getProperty("Database.Password");
      String schema = p.getProperty("Database.DB2Schema");
      String driver = p.getProperty("Database.Driver");

      if (driver == null) {
        throw new BrokerException("JDBC Driver Is NULL");
      }
      // The Derby check comes first, so a schema setting is ignored for Derby.
      if ("org.apache.derby.jdbc.EmbeddedDriver".equals(driver))
      {
        cs = new EmbeddedDerbySession(url, userId, pwd);
      }
      else {
        Properties props = null;
        // A schema takes precedence over the Oracle check; a missing password becomes an empty
        // string.
        if (schema != null)
        {
          props = new Properties();
          // Properties rejects a null value, so a missing user ID throws here and ends up as a
          // BrokerException.
          props.setProperty("user", userId);
          props.setProperty("password", pwd != null ? pwd : "");
          props.setProperty("currentSchema", schema);
          cs = new ClientSession(url, props);
        }
        else if (driver.indexOf("oracle") >= 0)
        {
          props = new Properties();
          props.setProperty("user", userId);
          props.setProperty("password", pwd != null ? pwd : "");
          // The Oracle timeouts are passed to the driver only when their keys are present.
          if (p.containsKey("Database.Oracle.ReadTimeout")) {
            props.setProperty("oracle.jdbc.ReadTimeout", p
              .getProperty("Database.Oracle.ReadTimeout"));
          }
          if (p.containsKey("Database.Oracle.LoginTimeout")) {
            props.setProperty("oracle.jdbc.LoginTimeout", p
              .getProperty("Database.Oracle.LoginTimeout"));
          }
          cs = new ClientSession(url, props);
        }
        else {
          cs = new ClientSession(url, userId, pwd);
        }
      }
      return cs;
    }
    catch (Exception e)
    {
      throw new BrokerException(e.getMessage());
    }
  }

  public void setProperties(Properties p)
  {
    this.properties = p;
  }

  public Properties getProperties() {
    return this.properties;
  }
}
