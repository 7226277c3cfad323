package net.rim.shared.core;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * A pool that blocks until an object is available or can be created.
 */
public abstract class AbstractBlockingPool implements ObjectPool {

    protected static final int DEFAULT_MAX_SIZE = 10;
    protected static final int DEFAULT_MIN_SIZE = 0;
    protected static final String DEFAULT_NAME = "ObjectPool:";

    /** The maximum number of objects that can live in the pool */
    private final int maxSize;

    /** The minimum number of objects that can live in the pool */
    private final int minSize;

    /** The list of objects available for use */
    private final List available;

    /** The list of objects in use */
    private final Set inUse;

    /** The name of the pool */
    private final String name;

    /** @see ManagedObjectFactory */
    private ManagedObjectFactory factory;

    /** The properties used to configure objects in the pool */
    private Properties properties;

    /**
     * Constructor - default size is 10.
     */
    public AbstractBlockingPool() {
        this(DEFAULT_NAME, DEFAULT_MAX_SIZE, DEFAULT_MIN_SIZE);
    }

    /**
     * Constructor
     * @param name name of the pool
     * @param maxSize
     * @param minSize
     */
    public AbstractBlockingPool(final String name, final int maxSize, final int minSize) {
        this.inUse = new HashSet();
        this.available = new LinkedList();
        this.maxSize = maxSize;
        this.minSize = minSize;
        this.name = name;
    }

    /**
     * Acquires an object from the pool
     * @return ManagedObject ManagedObject with the last configured properties
     * @throws ObjectPoolException
     */
    @Override
    public synchronized ManagedObject acquire() throws ObjectPoolException {
        // Returns with at least one available object. While waiting, wait() gives up this method's
        // monitor so release can run.
        createOrWait();
        ManagedObject mo = (ManagedObject) available.remove(0);
        // remove(0) throws on an empty list, so this only catches a null object that was added to
        // the list.
        if (mo == null) {
            throw new ObjectPoolException("No sessions are available");
        }
        inUse.add(mo);
        return mo;
    }

    /**
     * Acquire an object with the properties specified, this could applied to an object instantiated
     * or not
     * @param properties
     * Before calling acquire(), properties is stored so that on createOrWait time
     * the correct properties can be used to create a new object for the pool
     * @return The object
     */
    @Override
    public synchronized ManagedObject acquire(Properties properties) throws ObjectPoolException {
        // Kept for later plain acquire() calls too, until replaced.
        this.properties = properties;
        return acquire();
    }

    /**
     * Adds an object to the list of available objects and wakes up one waiting thread.
     * @param mo The object to add.
     */
    protected synchronized void addAvailable(ManagedObject mo){
	    available.add(mo);
        // Wakes one thread waiting in createOrWait; each call adds a single object, so one waiter
        // is enough.
        notify();
    }
    /**
     * @see ObjectPool#setFactory(ManagedObjectFactory)
     */
    @Override
    public void setFactory(ManagedObjectFactory factory) {
        this.factory = factory;
    }

    /**
     * @see ObjectPool#getAvailable()
     */
    @Override
    public List getAvailable() {
        return available;
    }

    /**
     * @see ObjectPool#getSize()
     */
    @Override
    public int getSize() {
        return getAvailable().size() + getInUse().size();
    }

    /**
     * @see ObjectPool#getMaxSize()
     */
    @Override
    public int getMaxSize() {
        return maxSize;
    }

    /**
     * @see ObjectPool#getMinSize()
     */
    @Override
    public int getMinSize() {
        return minSize;
    }

    /**
     * @see ObjectPool#getInUse()
     */
    @Override
    public Set getInUse() {
        return inUse;
    }

    /**
     * Releases a ManagedObject into the pool. If the size of the object exceeds
     * the maxSize, the object is destroyed
     * @param mo ManagedObject
     * @throws ObjectPoolException
     */
    @Override
    public synchronized void release(ManagedObject mo) throws ObjectPoolException {
        if (!inUse.contains(mo)) {
            throw new ObjectPoolException(SharedLogger.getResource("OBJ_NOT_IN_POOL"));
        }
        inUse.remove(mo);
        // With maxSize 10, for example, 9 other objects counted means the object is kept; 10 means
        // it is disposed.
        if (getSize() < getMaxSize()) {
            addAvailable(mo);
        } else {
            mo.dispose();
            mo = null;
        }
    }

    /**
     * @see ObjectPool#destroy(ManagedObject)
     */
    @Override
    public synchronized void destroy(ManagedObject mo) throws ObjectPoolException {
        release(mo);
        // release first moves mo out of inUse, so discardObject finds it in the available list.
        discardObject(mo);
    }

    /**
     * Disposes all available objects
     * @throws ObjectPoolException
     */
    public synchronized void disposeAvailable() throws ObjectPoolException {
        for (int i = 0; i < available.size(); i++) {
            ((ManagedObject) available.get(i)).dispose();
        }
        available.removeAll(available);
    }

    /**
     * Disposes specific ManagedObject
     * @param mo ManagedObject to be disposed
     * @throws ObjectPoolException
     */
    public synchronized void discardObject(ManagedObject mo) throws ObjectPoolException {
        mo.dispose();
        available.remove(mo);
    }

    /**
     * Checks the current number of pooled objects. This is done by adding the inUse and
     * available pools. If either at least one object is available or we can allocate a
     * new one without exceeding the max then return. Otherwise, block and wait to be
     * notified. 
     */
    protected synchronized void createOrWait() throws ObjectPoolException {
        try {
            // A loop rather than an if: a woken thread checks again, since another thread may have
            // taken the object or the wakeup was spurious.
            while (available.size() == 0) {
                // With maxSize 10, 10 in use and none available, for example, no object is created
                // and the thread waits.
                if (getSize() < getMaxSize()) {
                    ManagedObject mo = null;
                    if (properties != null) {
                        mo = factory.createManagedObject(properties);
                    } else {
                        mo = factory.createManagedObject();
                    }
                    addAvailable(mo);
                    return;
                }

                try {
                    SharedLogger.log(LogService.LEVEL_DEBUG, name + "(" + getSize() + "); "
                        + SharedLogger.getResource("OBJECTPOOL_WAITING"));
                    // Waits with no timeout; an interrupt is swallowed and the loop waits again.
                    this.wait();
                } catch (InterruptedException e) {
                }
                SharedLogger.log(LogService.LEVEL_DEBUG, name + "(" + getSize() + "); "
                    + SharedLogger.getResource("OBJECTPOOL_NOTIFICATION"));
            }
        } catch (Exception e) {
            // Factory failures are wrapped in ObjectPoolException.
            throw new ObjectPoolException(e);
        }
    }

    /**
     * Clears the pool
     */
    @Override
    public void clear() {
        // Nothing is disposed and no waiting thread is notified; this method is not synchronized.
        available.clear();
        inUse.clear();
    }
}
