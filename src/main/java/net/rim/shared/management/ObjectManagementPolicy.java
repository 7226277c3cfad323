package net.rim.shared.management;

import java.util.Properties;

/**
 * Policy for acquiring, releasing and removing ManagedObjects.
 */

public interface ObjectManagementPolicy {
    /**
     * Policy type codes returned by getType(). Each policy class returns one of them, so the
     * values must stay distinct.
     */
    public static final int INSTANCE    = 1;
    public static final int SINGLETON   = 2;
    public static final int POOL		= 3;
    public static final int RECYCLE		= 4;
    
    /**
     * Release a ManagedObject
     */
    public void releaseManagedObject(ManagedObject managedObject) throws ManagementException;
    /**
     * Removes a ManagedObject
     */
    public void removeManagedObject(ManagedObject managedObject) throws ManagementException;
    /**
     * Acquire a ManagedObject
     */
    public ManagedObject aquireManagedObject() throws ManagementException;
    /**
     * The properties let a policy build or pick a matching object, for example by equality in the
     * recycle list.
     */
    public ManagedObject aquireManagedObject(Properties properties) throws ManagementException;
    /**
    * Assign a ManagedObjectFactory
    */
    public void assignManagedObjectCreator(ManagedObjectFactory managedObjectCreator) throws ManagementException;
    /**
    * Clear any resources
    */
    public void clear();
    /**
     * Return the policy type
     */
    
    public int getType();
}
