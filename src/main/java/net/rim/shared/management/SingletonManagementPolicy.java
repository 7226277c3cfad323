package net.rim.shared.management;

import java.util.Properties;

import net.rim.shared.LogCode;

/**
 * Singleton Management Policy
 */
public class SingletonManagementPolicy implements ObjectManagementPolicy, LogCode {

    private ManagedObjectFactory managedObjectCreator;
    /**
     * The one shared object. Every caller gets the same reference.
     */
    private ManagedObject managedObject;

    /**
     * Acquire a ManagedObject
     * If a managedObject is already referenced in this class, then just return it.
     * If not, then the properties are passed on to the ManagedObjectFactory to create one
     */
    public ManagedObject aquireManagedObject() throws ManagementException {
        if (managedObject == null) {
            // Created on the first acquire only. Later calls return this same object.
            managedObject = managedObjectCreator.createManagedObject();
        }
        // return a reference to the only Object
        return managedObject;
    }

	public ManagedObject aquireManagedObject(Properties properties) throws ManagementException {
	    if (managedObject == null) {
	        managedObject = managedObjectCreator.createManagedObject(properties);
	    } else {
		    // If properties don't match, reinitialize the ManagedObject
		    if (managedObject.getProperties() != null &&
		        !(managedObject.getProperties().equals(properties))) {
		        // Finalized and reinitialized in place, so every holder of the reference sees the
		        // new properties. If the current properties are null, the object is returned
		        // unchanged.
		        managedObject.finalizeObject();
		        managedObject.init(properties);
		    }
	    }
	    return managedObject;
	}


    /**
     * Release a ManagedObject
     */
    public void releaseManagedObject(ManagedObject managedObject) throws ManagementException {
    }

    /**
     * Remove a ManagedObject
     */
    public void removeManagedObject(ManagedObject managedObject) throws ManagementException {
    	// Also drops the factory, so it must be assigned again before the next acquire.
    	clear();
    }

    /**
     * Assign a ManagedObjectCreator
     */
    public void assignManagedObjectCreator(ManagedObjectFactory managedObjectCreator) throws ManagementException {
        this.managedObjectCreator = managedObjectCreator;
    }

  	/**
	 * Clear any resources
	 */
    public void clear() {
        this.managedObjectCreator = null;
        // Finalize failures are ignored so clear always completes. The factory is already null at
        // this point.
        try {
	        if (managedObject != null) {
    	        managedObject.finalizeObject();
    	        managedObject = null;
	        }
        }
        catch(Exception e) {;}

    }
    
    /**
     * Return the policy type
     */
    public int getType() {
        return SINGLETON;
    }

}
