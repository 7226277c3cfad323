/*
 * Supplies one shared DataPushService to the managed-object pool, creating, configuring and
 * starting it on the first request. The no-argument form loads the public properties and passes
 * them to the Properties form. After that, both forms return the cached instance, and they wrap
 * failures in ObjectPoolException.
 */
package net.rim.server.service.push.model;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectPoolException;
import net.rim.shared.service.ServiceException2;

public class PushServiceFactory implements ManagedObjectFactory
{
    private static DataPushService instance = null;

    @Override
    public ManagedObject createManagedObject() throws ObjectPoolException
    {
        try
        {
            if (instance == null)
            {
            	// Get the properties
                Properties props = RimPublicProperties.getInstance();

                // Instantiate
                instance = createManagedObject(props);
            }

            return instance;
        }
        catch (Exception e)
        {
            // Any exception, including an ObjectPoolException from the inner call, is wrapped once
            // more here.
            throw new ObjectPoolException("DataPushServiceFactory() failed", e);
        }
    }

    @Override
    public DataPushService createManagedObject(Properties initialData) throws ObjectPoolException
    {
        try
        {
            // the calls below may throw ServiceException2 without declaring it
            if (false)
            {
                throw (ServiceException2) null;
            }

            if (instance == null)
            {
                // Instantiate
                DataPushService created = new DataPushService();

                // Configure
                created.applyProperties(initialData);

                // Initialize
                created.start();
                // Assigned only after start() returns, so if configuring or starting fails,
                // instance stays null and the next call tries again.
                instance = created;
            }

            return instance;
        }
        catch (ServiceException2 ex)
        {
            throw new ObjectPoolException("DataPushServiceFactory(initialData) failed", ex);
        }
    }
}
