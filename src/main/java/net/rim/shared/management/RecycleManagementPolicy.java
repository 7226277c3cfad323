package net.rim.shared.management;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import net.rim.shared.LogCode;

/**
 * Recycle Management Policy
 */
public class RecycleManagementPolicy implements ObjectManagementPolicy, LogCode {

    /**
     * Used only when no recycled object fits. It is not null-checked, so assign it before the
     * first acquire.
     */
    private ManagedObjectFactory managedObjectCreator;
    private List recycleList;
    /**
     * Released objects beyond this count are finalized instead of kept.
     */
    private int recycleSize = 10; // size of the recycle pool
    
    public RecycleManagementPolicy() {
        // Acquire and release also lock on this list, so check-then-remove stays atomic.
        recycleList = new Vector();
    }
    
    public void assignManagedObjectCreator(ManagedObjectFactory managedObjectCreator) throws ManagementException {
        this.managedObjectCreator = managedObjectCreator;
    }

    /**
     * Acquire a ManagedObject
     * If a ManagedObject exists in the recycle list, a reference is returned 
     * and it gets removed from the list.
     * Otherwise, the ManagedObjectFactory is called to create one
     */
    public ManagedObject aquireManagedObject() throws ManagementException {
        // The size check and removal share one lock so two threads cannot take the same object.
        synchronized(recycleList) {
            if (recycleList.size() > 0) {
                ManagedObject mo = (ManagedObject)recycleList.get(0);
                recycleList.remove(0);
                return mo;
            }
        }
        
        // Created outside the lock so that the factory call does not block releases.
        return managedObjectCreator.createManagedObject();
    }
    
	public ManagedObject aquireManagedObject(Properties properties) throws ManagementException {
	    synchronized(recycleList) {
		    for (int i=0; i < recycleList.size(); i++) {
		   	    ManagedObject mo = (ManagedObject)recycleList.get(i);
		   	    // Only an object whose properties equal the request is reused, and null properties
		   	    // never match. For example, with [A{x=1}, B{x=2}], a request for {x=2} returns B
		   	    // and leaves A.
		   	    if (mo.getProperties() != null && mo.getProperties().equals(properties)) {
		   	        recycleList.remove(i);
		            return mo;
		   	    }
		    }
	    } 
	    
	    // With no match, a new object is created even if the list holds others.
	    return managedObjectCreator.createManagedObject(properties);
	}

    /**
     * Release a ManagedObject
     * If the recycle list is not full, the ManagedObject is added to it for recycling.
     * If full, the ManagedObject is destroyed and the reference is nulled 
     */
    public void releaseManagedObject(ManagedObject managedObject) throws ManagementException {
        synchronized(recycleList) {
            // For example, with 10 objects already held, the 11th release finalizes its object.
            if (recycleList.size() < recycleSize)
                recycleList.add(managedObject);
            else {
                managedObject.finalizeObject();
                managedObject = null;
            }
        }
    }

    /**
     * Removes a ManagedObject
     * Destroy it and set the reference to null
     */
    public void removeManagedObject(ManagedObject managedObject) throws ManagementException {
        // Removed objects never enter the recycle list.
        managedObject.finalizeObject();
        managedObject = null;
    }
        
    
    public List getRecycleList() {
        return recycleList;
    }
    
    public void setRecycleList(List recycleList) {
        // The new list also becomes the lock used by acquire and release.
        this.recycleList = recycleList;
    }
    
	/**
	 * Clear any resources
	 */
	 public void clear() {
	 	this.managedObjectCreator = null;
	 	if (recycleList != null) {
	 	    // Recycled objects are finalized, then dropped. setRecycleList must supply a new
	 	    // list before the policy is used again.
	 	    synchronized(recycleList) {
	 	        for (int i = 0; i < recycleList.size(); i++) {
	 	            try {
	 	                ((ManagedObject)recycleList.get(i)).finalizeObject();
	 	            } catch (Exception e) {
	 	                // continue with the remaining recycled objects
	 	            }
	 	        }
	 	        this.recycleList.clear();
	 	    }
	 	    this.recycleList = null;
	 	}
	 }
 
    /**
     * Return the policy type
     */
    public int getType() {
        return RECYCLE;
    }

}
