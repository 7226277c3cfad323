/*
 * Builds database connection objects from properties. openService uses the properties stored by
 * setProperties, while openConnection takes them as an argument and picks the connection class
 * from the URL.
 */
package net.rim.ippp.services.jdbc;

import java.util.Properties;

import net.rim.ippp.broker.BaseService;
import net.rim.shared.management.ManagementException;
import net.rim.ippp.broker.ServiceFactory;

public class JdbcServiceFactory
    implements ServiceFactory
{

    ////////////////////////////////////////////////////////////////////////////
    // Public Functions


    public BaseService openService()
        throws ManagementException
    {
        try
        {
            // Uses the properties given to setProperties; if none were set, the failure comes back
            // as ManagementException.
            return openConnection(properties);
        }
        catch(Exception e)
        {
            throw new ManagementException(e.getMessage());
        }
    }


    /**
     * URLs starting with jdbc:derby get DerbyConnectionSetup and ignore Database.DB2Schema. Other
     * URLs get JdbcConnection, built from a property set when a schema is given. Example: schema
     * APP yields user, password and currentSchema=APP, with a missing password sent as an empty
     * string.
     */
    public BaseService openConnection( Properties properties )
                    throws ManagementException
    {
        JdbcConnection database = null;
        try
        {
            String dbUrl = properties.getProperty("Database.URL");
            String dbUId = properties.getProperty("Database.UserID");
            String dbPw  = properties.getProperty("Database.Password");
            String schema = properties.getProperty("Database.DB2Schema");

            
            // A missing Database.URL fails here and is rethrown as ManagementException.
            if (dbUrl.startsWith("jdbc:derby"))
                database = new DerbyConnectionSetup( dbUrl, dbUId, dbPw );
            else
            {
                if (schema == null)
                    database = new JdbcConnection( dbUrl, dbUId, dbPw );
                else
                {
                    Properties props = new Properties();
                    // A missing Database.UserID fails here, because Properties rejects null
                    // values, and comes back as ManagementException.
                    props.setProperty("user", dbUId);
                    props.setProperty("password", dbPw == null ? "" : dbPw);
                    props.setProperty("currentSchema", schema);
                    database = new JdbcConnection( dbUrl, props);
                }
                
            }
        }
        catch(Exception e)
        {
            throw new ManagementException(e.getMessage());
        }
        return database;
    }

    public void setProperties(Properties properties)
    {
        this.properties = properties;
    }
    public Properties getProperties()
    {
        return properties;
    }

    /**
     * Set by setProperties and null until then.
     */
    private Properties      properties;

}
