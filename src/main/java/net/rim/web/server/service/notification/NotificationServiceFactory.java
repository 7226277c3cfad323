/*
 * Creates notification services for an object pool. The no-argument form reuses the properties
 * given at construction, while the other accepts explicit ones. Every call builds a fresh instance
 * and initializes it with the supplied properties before returning it, so callers never receive an
 * uninitialized service.
 */
package net.rim.web.server.service.notification;

import java.util.Properties;

import net.rim.shared.core.ManagedObject;
import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectPoolException;

public class NotificationServiceFactory implements ManagedObjectFactory
{
    private final Properties configuration;
    
    public NotificationServiceFactory(final Properties configuration) {
        this.configuration = configuration;
    }
    
    @Override
    public ManagedObject createManagedObject() throws ObjectPoolException {
        return this.createManagedObject(configuration);
    }
    
    @Override
    public ManagedObject createManagedObject(final Properties properties) throws ObjectPoolException {
        final NotificationService service = new NotificationServiceImpl();
        service.initialize(properties);
        return service;
    }
}
