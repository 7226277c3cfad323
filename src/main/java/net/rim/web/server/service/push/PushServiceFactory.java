package net.rim.web.server.service.push;

import java.util.Properties;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectPoolException;

/**
 * The PushServiceFactory class instantiates the PushService object.
 */
public class PushServiceFactory implements ManagedObjectFactory
{
    /**
     * The single PushService handed out by every factory instance. Once it is set, it is never
     * replaced.
     */
    private static PushService service = null;
    
    /**
     * Creates (or returns an existing) PushService object.  This method fetches
     * the service properties for the PushService object from the RimPublicProperties
     * class.
     */
    @Override
    public ManagedObject createManagedObject() throws ObjectPoolException
    {
        try
        {
            // Properties are read only on the first call. Later calls return the existing service
            // and ignore them.
            if (service == null)
                service = (PushService)createManagedObject(RimPublicProperties.getInstance());
            return service;
        }
        catch (Exception ex)
        {
            throw new ObjectPoolException(SharedLogger.getResource("PUSHSERVICEFACTORY_FAILED"),ex);
        }
    }
    
    /**
     * Creates (or returns an existing) PushService object.
     * @param props The service properties
     */
    @Override
    public ManagedObject createManagedObject(Properties props) throws ObjectPoolException
    {
        try
        {
            synchronized (PushServiceFactory.class)
            {
                if (service == null)
                {
                    // service is assigned only after initialize and start succeed, so a failed
                    // attempt is retried by the next call.
                    PushService created = new PushServiceImpl();
                    created.initialize(props);
                    created.start();
                    service = created;
                }
                return service;
            }
        }
        catch (Exception ex)
        {
            // Every failure, including one from initialize or start, reaches callers as
            // ObjectPoolException with the original exception as its cause.
            throw new ObjectPoolException(SharedLogger.getResource("PUSHSERVICEFACTORY_FAILED"),ex);
        }
    }
}
