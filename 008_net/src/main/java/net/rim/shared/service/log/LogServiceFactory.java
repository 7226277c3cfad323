/*
 * Builds the log service for the management framework. Each createManagedObject call makes a new
 * LogServiceImpl, initializes it from the given properties and returns it, so repeated calls yield
 * separate instances.
 */
package net.rim.shared.service.log;

import java.util.Properties;

import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;

public class LogServiceFactory implements ManagedObjectFactory, LogConstants
{
    private Properties properties;

    public LogServiceFactory(Properties properties)
    {
        this.properties = properties;
    }

    public ManagedObject createManagedObject() throws ManagementException
    {
        return this.createManagedObject(properties);
    }

    public ManagedObject createManagedObject(Properties properties)
            throws net.rim.shared.management.ManagementException
    {
        try
        {
            // The passed properties replace the stored ones, so a later no-argument call reuses
            // them.
            this.properties = properties;            
            LogServiceImpl logService = new LogServiceImpl();
            logService.init(this.properties);
            return logService;
        }
        catch (Exception e)
        {
            // Any failure during init, such as a level that does not parse as an integer, reaches
            // the caller as a ManagementException carrying only the original message.
            throw new ManagementException(e.getMessage());
        }      
    }

}
