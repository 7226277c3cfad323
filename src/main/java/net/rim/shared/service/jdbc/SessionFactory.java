package net.rim.shared.service.jdbc;

import java.util.Properties;

import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectPoolException;

/**
 * Creates JDBC sessions.
 */
public class SessionFactory implements ManagedObjectFactory {
  /**
   * Used only by the no-argument createManagedObject; it stays null until setProperties is called.
   */
  private Properties properties;

  /**
   * @return a new JDBC session
   */
  public ManagedObject createManagedObject() throws ObjectPoolException {
    try {
      // With no properties set, the overload fails on a null dereference and the caller gets an
      // ObjectPoolException.
      return createManagedObject(properties);
    } catch (Exception e) {
      throw new ObjectPoolException(e);
    }
  }

  /**
   * @param properties properties to create the JDBC session
   * @return a new JDBC session
   */
  public ManagedObject createManagedObject(Properties properties) throws ObjectPoolException {
    ManagedObject obj = null;
    try {
      String url = properties.getProperty("Database.URL");
      String username = properties.getProperty("Database.UserID");
      String password = properties.getProperty("Database.Password");
      String db2Schema = properties.getProperty("Database.DB2Schema");
      String driverName = properties.getProperty("Database.Driver");

      // Checked first because the Oracle branch calls indexOf on driverName. This exception is
      // caught below and rethrown with only its message.
      if (driverName == null) {
        throw new ObjectPoolException("JDBC Driver Is NULL");
      }
      
      //create EmbeddedSession if an embedded driver is loaded
      if (JdbcService.DERBY_DRIVER_CLASS.equals(driverName)) {
        // The Derby driver always gets an EmbeddedSession; any schema or Oracle settings are
        // ignored.
        obj = new EmbeddedSession(url, username, password);
      } else { //otherwise create a typical JdbcSession2
        Properties info = null;

        //if a schema is configured, use the requested schema instead of the default
        if (db2Schema != null) {

          info = new Properties();
          // Properties rejects null values, so a missing Database.UserID ends in an
          // ObjectPoolException. A missing password becomes an empty string.
          info.setProperty("user", username);
          info.setProperty("password", (password == null) ? "" : password);
          info.setProperty("currentSchema", db2Schema);

          obj = new JdbcSession2(url, info);

        // Oracle drivers additionally get the optional Read/Login Timeout properties
        } else if (driverName.indexOf("oracle") >= 0) {
          info = new Properties();
          info.setProperty("user", username);
          info.setProperty("password", (password == null) ? "" : password);
   
          if (properties.containsKey("Database.Oracle.ReadTimeout")) {
            info.setProperty("oracle.jdbc.ReadTimeout", properties.getProperty("Database.Oracle.ReadTimeout"));
          }

          if (properties.containsKey("Database.Oracle.LoginTimeout")) {
            info.setProperty("oracle.jdbc.LoginTimeout", properties.getProperty("Database.Oracle.LoginTimeout"));
          }
          obj = new JdbcSession2(url, info);
        } else {
          //create JdbcSession2 with username and password
          obj = new JdbcSession2(url, username, password);
        }
      }

      return obj;
    } catch (Exception e) {
      // Only the message is kept; the original exception is not chained as the cause.
      throw new ObjectPoolException(e.getMessage());
    }
  }

  public void setProperties(Properties props) {
    properties = props;
  }

  public Properties getProperties() {
    return properties;

  }
}
