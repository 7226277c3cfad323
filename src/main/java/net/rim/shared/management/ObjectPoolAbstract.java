package net.rim.shared.management;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 *  The object pool.  This poolsize has fixed max size and min size.
 *
 */
public abstract class ObjectPoolAbstract implements ObjectPool {
    /**
     * Acquire only creates objects while available plus in-use is below maxSize.
     */
    protected int maxSize;
    protected int minSize;
    protected List availablePool;
    protected List unavailablePool;
    protected String objectPoolName = "ObjectPool:";
    private ManagedObjectFactory factory;
    /**
     * These are the last properties given to aquire(Properties). They stay in use for every later
     * creation, including from the no-argument aquire.
     */
    private Properties properties;
 
      /**
       * Constructor
       */
    public ObjectPoolAbstract() {
        // Lists and sizes are set here. A later initialize() replaces both lists and drops every
        // tracked object.
        initialize();
    }
      /**
       * Initialize the object.  Create the pool lists and set the sizes.
       */
    public void initialize() {
        // Create the vectors to hold the pool objects
        unavailablePool = new Vector();
        availablePool = new Vector();
        // Set the pooling parameters
        maxSize = 10;
        // The pool defaults to at most 10 objects. minSize is only reported and never acted on
        // here.
        minSize = 0;
    }
      /**
       * Get an available object.
       */
    public synchronized ManagedObject aquire() throws ManagementException {
        // Ensures an available object exists, either by creating one or by blocking until one is
        // released.
        waitForAvailableObject();
        // The oldest available object is handed out first.
        ManagedObject mo = (ManagedObject) availablePool.remove(0);
        unavailablePool.add(mo);
        return mo;
    }
      /**
       * Get an available object.
       */
    public synchronized ManagedObject aquire(Properties properties) throws ManagementException {
        // Stored before waiting so that a newly created object is built with these properties.
        this.properties = properties;
        waitForAvailableObject();
        ManagedObject mo = (ManagedObject) availablePool.remove(0);
        unavailablePool.add(mo);
        return mo;
    }
      /**
       * Add this ManagedObject to the available pool
       */
    protected synchronized void addToAvailablePool(ManagedObject managedObject) {
        availablePool.add(managedObject);
        // Wakes one thread blocked in waitForAvailableObject, since exactly one object was added.
        notify();
    }

    /**
    * Assign a ManagedObjectFactory
    */
    public void assignManagedObjectCreator(ManagedObjectFactory factory) {
        this.factory = factory;
    }
      /**
       * Get the available objects
       */
    public List getAvailablePool() {
        return availablePool;
    }
      /**
       * Return the size of the pool.  This includes both the available and not available
       */
    public int getCurrentPoolSize() {
        // For example, 3 available and 2 in use gives 5.
        return getAvailablePool().size() + getUnavailablePool().size();
    }
      /**
       * Get the maximum size of the objects in the pool
       */
    public int getMaxSize() {
        return maxSize;
    }
      /**
       * Get the minimum size of the objects in the pool
       */
    public int getMinSize() {
        return minSize;
    }
      /**
       * Return a Vector of objects in use
       */
    public List getUnavailablePool() {
        return unavailablePool;
    }
      /**
       * Return an object to the pool
       */
    public synchronized void release(ManagedObject managedObject) throws ManagementException {
        // Only objects handed out by this pool can be returned, so a second release of the same
        // object fails here.
        if (!unavailablePool.contains(managedObject))
            throw new ManagementException(SharedLogger.getResource("OBJ_NOT_IN_POOL"));
        unavailablePool.remove(managedObject);
        // The object is pooled again only while the size stays under maxSize. For example, with
        // max 10 and 9 remaining it goes back.
        if (getCurrentPoolSize() < getMaxSize())
            addToAvailablePool(managedObject);
        else
        {
            managedObject.finalizeObject();
            managedObject = null;
        }
    }
      /**
       * Remove an object from the pool
       */
    public synchronized void remove(ManagedObject managedObject) throws ManagementException {
        // Release runs first so the in-use check applies. Then the object is finalized and dropped
        // from the available list.
        release(managedObject);
        removeAvailable(managedObject);
    }
      /**
       * Remove all available objects
       */
    public synchronized void removeAllAvailable() throws Exception {
        // Every available object is finalized before the list is emptied. In-use objects are
        // untouched.
        for (int i = 0; i < availablePool.size(); i++) {
            ((ManagedObject) availablePool.get(i)).finalizeObject();
        }
        availablePool.removeAll(availablePool);
    }
      /**
       * Remove an object from the available pool
       */
    public synchronized void removeAvailable(ManagedObject managedObject) throws ManagementException {
        // The object is finalized even if it is not in the available list.
        managedObject.finalizeObject();
        availablePool.remove(managedObject);
    }
      /**
       * Waits for an available object.
       */

    protected synchronized void waitForAvailableObject() throws ManagementException {
        try {
            // Loops because another thread may take the object first, or the wait may end without
            // a notify.
            while (availablePool.size() == 0) {
                // Room is left, so one object is created now instead of waiting.
                if (getCurrentPoolSize() < getMaxSize()) {
                    ManagedObject mo = null;
                    if (properties != null)
                    	mo = factory.createManagedObject(properties);
                    else
                    	mo = factory.createManagedObject(); 
                    addToAvailablePool(mo);
                    // The caller still holds the lock, so it takes this new object before any
                    // other thread can.
                    return;
                } else {
                    try {
                        SharedLogger.log(LogService.LEVEL_DEBUG,
                                objectPoolName + "(" + getCurrentPoolSize() + "); " +
                                        SharedLogger.getResource("OBJECTPOOL_WAITING"));
                        // Releases the pool lock until addToAvailablePool notifies. An interrupt
                        // is ignored and the loop checks again.
                        wait();
                    } catch (InterruptedException ie) {
                    }
                    SharedLogger.log(LogService.LEVEL_DEBUG,
                            objectPoolName + "(" + getCurrentPoolSize() + "); " +
                                    SharedLogger.getResource("OBJECTPOOL_NOTIFICATION"));
                }
            }
        } catch(Exception e) {
            // Factory and other failures come back as ManagementException carrying only the
            // message.
            throw new ManagementException(e.getMessage());
        }
    }

    /**
     * Clear any resources
     */
    public void clear() {
       // Drops references only. Objects are not finalized, unlike in removeAllAvailable.
       availablePool.clear();
       unavailablePool.clear();
    }
}
