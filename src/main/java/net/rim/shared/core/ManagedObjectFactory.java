package net.rim.shared.core;

import java.util.Properties;

/**
 * Creates the objects an {@link ObjectManagementPolicy} hands out, e.g. the shared services of
 * the service broker.
 */
public interface ManagedObjectFactory {

    /**
     * Creates an object with the factory's own settings.
     */
    ManagedObject createManagedObject() throws ObjectPoolException;

    /**
     * Creates an object with the given settings.
     */
    ManagedObject createManagedObject(Properties properties) throws ObjectPoolException;
}
