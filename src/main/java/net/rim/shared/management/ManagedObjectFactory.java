package net.rim.shared.management;

import java.util.Properties;

/**
 * Interface to be implemented by the Factories of all objects that are to be managed
 */
public interface ManagedObjectFactory {
    /**
     * Create a ManagedObject
     */
    public ManagedObject createManagedObject() throws ManagementException;

    /**
     * Create a ManagedObject
     */
    public ManagedObject createManagedObject(Properties properties) throws ManagementException;
}
