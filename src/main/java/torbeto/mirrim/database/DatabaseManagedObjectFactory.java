/*
 * Builds a database connection object from connection properties. The no-argument
 * createManagedObject passes on the Properties stored by setProperties, so setProperties must be
 * called first. The one-argument form reads the URL, user ID and password keys and chooses the
 * connection class by URL prefix. Any failure while building, including a missing property, comes
 * back as a ManagementException carrying only the original message.
 */
package torbeto.mirrim.database;

import java.util.Properties;

import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

public class DatabaseManagedObjectFactory
  implements ManagedObjectFactory
{
  /**
   * Null until setProperties is called; the no-argument createManagedObject reads it.
   */
  private Properties properties;

  public ManagedObject createManagedObject()
    throws ManagementException
  {
    try
    {
      try
      {
        return createManagedObject(this.properties);
      } catch (Exception ex) {
        // A null field fails inside the inner call and is already wrapped there, so it arrives
        // here as a ManagementException.
        throw new ManagementException(ex.getMessage());
      }
    } catch (NullPointerException npe) {
      throw npe;
    } catch (IndexOutOfBoundsException ioe) {
      throw ioe;
    } catch (IllegalArgumentException iae) {
      throw iae;
    }
  }

  public ManagedObject createManagedObject(Properties properties)
    throws ManagementException
  {
    DatabaseConnection db = null;
    try
    {
      try
      {
        // A missing Database.URL gives null here, and the startsWith call below then throws, which
        // ends up as a ManagementException.
        String databaseURL = properties.getProperty("Database.URL");
        String userID = properties.getProperty("Database.UserID");
        String password = properties.getProperty("Database.Password");

        // Derby URLs get the Derby-specific connection type
        if (databaseURL.startsWith("jdbc:derby"))
          db = new MdsPushDatabase(databaseURL, userID, password);
        else {
          // Any URL without the jdbc:derby prefix, for example one starting jdbc:mysql, gets the
          // generic connection.
          db = new DatabaseConnection(databaseURL, userID, password);
        }
        return db;
      } catch (Exception ex) {
        throw new ManagementException(ex.getMessage());
      }
    } catch (NullPointerException npe) {
      throw npe;
    } catch (IndexOutOfBoundsException ioe) {
      throw ioe;
    } catch (IllegalArgumentException iae) {
      throw iae;
    }
  }

  public void setProperties(Properties properties)
  {
    try {
      this.properties = properties;
    } catch (NullPointerException npe) {
      throw npe; } catch (IndexOutOfBoundsException ioe) {
      throw ioe; } catch (IllegalArgumentException iae) {
      throw iae;
    }
  }

  public Properties getProperties()
  {
    try {
      return this.properties; } catch (IllegalArgumentException iae) {
      throw iae; } catch (NullPointerException npe) {
      throw npe;
    }
  }
}
