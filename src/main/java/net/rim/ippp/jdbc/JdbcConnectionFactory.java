/*
 * Builds connection objects from configuration properties, choosing a Derby-backed connection, a
 * DB2 connection with schema properties, or a plain JDBC connection. The choice depends on the URL
 * and whether a schema is set. The no-argument create() uses the properties stored by
 * setProperties(), so that must be called first. Any failure on either path becomes a
 * ManagementException carrying only the original message.
 */
package net.rim.ippp.jdbc;

import java.util.Properties;

import net.rim.ippp.pool.ManagedObject;
import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.pool.ManagedObjectFactory;

public class JdbcConnectionFactory implements ManagedObjectFactory {
  
  private Properties properties;
  
  public ManagedObject create() throws ManagementException {
    try {
      return create(this.properties);
    } catch (Exception e) {
      throw new ManagementException(e.getMessage());
    }    
  }

  
  public ManagedObject create(Properties props) throws ManagementException {
    ManagedObject mo = null;
    try {
      String connUrl = props.getProperty("Database.URL");   
      String connUser = props.getProperty("Database.UserID");
      String connPswd = props.getProperty("Database.Password"); // could be null
      String connSchema = props.getProperty("Database.DB2Schema"); // could be null
  
      // A Derby URL wins even when a DB2 schema is also set; a missing Database.URL throws here
      // and is wrapped by the catch below.
      if (connUrl.startsWith("jdbc:derby")) {
        mo = new DerbyDatabase(connUrl, connUser, connPswd);
      } else if (connSchema != null) {
        // DB2-specific case
        connPswd = connPswd == null ? "" : connPswd;
        Properties p = new Properties();
        p.setProperty("user", connUser);
        p.setProperty("password", connPswd);
        p.setProperty("currentSchema", connSchema);
        mo = new JdbcConnection(connUrl, p);
      } else {
        // User and password are passed as read, so the password may be null here.
        mo = new JdbcConnection(connUrl, connUser, connPswd);
      }
      return mo;
    } catch (Exception e) {
      throw new ManagementException(e.getMessage());
    }    
  }

  public void setProperties(Properties props) {
    this.properties = props;
  }

  public Properties getProperties() {
    return this.properties;
  }
}
