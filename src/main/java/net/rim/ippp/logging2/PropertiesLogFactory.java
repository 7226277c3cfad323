/*
 * Creates a LogManager configured by setup from a Properties object, remembering the last
 * properties used so that the no-argument create can reuse them.
 */
package net.rim.ippp.logging2;

import java.util.Properties;

import net.rim.ippp.pool.ManagedObject;
import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.pool.ManagedObjectFactory;

public class PropertiesLogFactory implements ManagedObjectFactory, LogConfigKeys
{
    private Properties properties;

    public PropertiesLogFactory(Properties props)
    {
        properties = props;
    }

    public ManagedObject create() throws ManagementException
    {
        return create(properties);
    }

    public ManagedObject create(Properties props) throws ManagementException
    {
        try
        {
            properties = props;
            LogManager manager = new LogManager();
            // Only setup runs here; feature flags are applied only by reconfigure.
            manager.setup(properties);
            return manager;
        }
        catch (Exception e)
        {
            // Failures from setup arrive as ManagementException and are rewrapped keeping only the
            // message.
            throw new ManagementException(e.getMessage());
        }
    }
}
