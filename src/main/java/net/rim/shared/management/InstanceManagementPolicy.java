/*
 * Implements the instance policy: each acquire asks the assigned factory for a new object, and no
 * object is kept between calls. A factory must be assigned before any acquire, or a
 * ManagementException is thrown. Calling clear drops the factory again, so it must be reassigned
 * before the next acquire.
 */
package net.rim.shared.management;

import java.util.Properties;

import net.rim.shared.LogCode;

/**
 * Instance Management Policy
 */
public class InstanceManagementPolicy implements ObjectManagementPolicy, LogCode {

    private ManagedObjectFactory managedObjectCreator;

    /**
     * Acquire a ManagedObject
     */

    public ManagedObject aquireManagedObject(Properties properties) throws ManagementException {
        // Checked on each call, because clear or a null assignment can leave the field empty.
        if (managedObjectCreator == null) {
            throw new ManagementException("A ManagedObjectFactory was found null. A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy");
        } else {
            return managedObjectCreator.createManagedObject(properties);
        }
    }

    public ManagedObject aquireManagedObject() throws ManagementException {
        if (managedObjectCreator == null) {
            throw new ManagementException("A ManagedObjectFactory was found null. A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy");
        } else {
            return managedObjectCreator.createManagedObject();
        }
    }

    public void assignManagedObjectCreator(ManagedObjectFactory managedObjectCreator) throws ManagementException {
        this.managedObjectCreator = managedObjectCreator;
    }

    /**
     * Release a ManagedObject
     * Destroy it and set the reference to null
     */
    public void releaseManagedObject(ManagedObject managedObject) throws ManagementException {
        // Finalizing is the only cleanup, because the policy keeps no list of the objects it has
        // handed out.
        managedObject.finalizeObject();
        managedObject = null;
    }

     /**
     * Removes a ManagedObject
     * Destroy it and set the reference to null
     */
    public void removeManagedObject(ManagedObject managedObject) throws ManagementException {
        // Removing and releasing do the same thing here: both finalize the object.
        releaseManagedObject(managedObject);
    }

    /**
     * Clear any resources
     */
     public void clear() {
        managedObjectCreator = null;
     }


    /**
     * Return the policy type
     */
    public int getType() {
        return INSTANCE;
    }
}
