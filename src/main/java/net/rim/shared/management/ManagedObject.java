package net.rim.shared.management;

import java.util.Properties;

/**
 * Interface to be implemented by all objects that are to be managed
 */
public interface ManagedObject {
    /**
     * Initialize a ManagedObject
     */
    public void init(Properties properties) throws ManagementException;

    /**
     * Update a ManagedObject
     */
    public void update(Properties properties) throws ManagementException;

    /**
     * Get the properties of a ManagedObject
     */
    public Properties getProperties();

    /**
     * Finalize a ManagedObject
     */
    public void finalizeObject() throws ManagementException;
}
