package net.rim.shared.core;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Object pool that limits concurrent use with a semaphore and waits a
 * limited time for a free object.
 */
public abstract class AbstractObjectPool implements ObjectPool {

    protected static final int DEFAULT_MAX_SIZE = 10;
    protected static final int DEFAULT_MIN_SIZE = 0;
    /**
     * Wait for a permit, in milliseconds (30000 ms is 30 s).
     */
    protected static final int DEFAULT_TIMEOUT = 30000;
    protected static final String DEFAULT_NAME = "ObjectPool:";
    /**
     * An acquire taking 5 ms or more is logged.
     */
    protected static final int DEFAULT_SLOW_ACQUIRE_MS = 5;
    
    /** The maximum number of objects that can live in the pool */
    private final int maxSize;
    /** The minimum number of objects that can live in the pool */
    private final int minSize;
    /** The list of objects available for use */
    private final LinkedList available;
    /** The list of objects in use */
    private final HashSet inUse;
    /** The name of the pool */
    private final String name;

    /** @see ManagedObjectFactory */
    private ManagedObjectFactory factory;
    /** The properties used to configure objects in the pool */ 
    private Properties properties;

    /**
     * How many permits are available. Use semaphores instead of wait()
     * so we can do a limited wait for a free object.
     */
    private final Semaphore permits;

    /** Amount of time to wait for a permit */
    private long timeoutMillis = DEFAULT_TIMEOUT;

    /** Maximum time it can take to acquire an object before it gets logged
     * as being 'slow'.  
     */
    private long slowAcquireMs = DEFAULT_SLOW_ACQUIRE_MS;
    
    /**
     * Constructor - default size is 10, default timeout is 30000.
     */
    public AbstractObjectPool() {
        this(DEFAULT_NAME, DEFAULT_MAX_SIZE, DEFAULT_MIN_SIZE, DEFAULT_TIMEOUT);
    }

    /**
     * Constructor
     * @param name 
     * @param maxSize
     * @param minSize
     * @param timeoutMillis
     */
    public AbstractObjectPool(String name, int maxSize, int minSize, long timeoutMillis) {
        this(name, maxSize, minSize, timeoutMillis, DEFAULT_SLOW_ACQUIRE_MS);
    }
    
    /**
     * Constructor
     * @param name 
     * @param maxSize
     * @param minSize
     * @param timeoutMillis
     * @param slowAcquireMs
     */
    public AbstractObjectPool(String name, int maxSize, int minSize, long timeoutMillis, long slowAcquireMs) {
        // Initial capacity only; the set can still grow past maxSize.
        inUse = new HashSet(maxSize); //initial capacity
        available = new LinkedList();
        this.maxSize = maxSize;
        this.minSize = minSize;
        // One permit per object that may be handed out. Fairness grants permits to waiting threads
        // in arrival order.
        this.permits = new Semaphore(maxSize, true);
        this.name = name;
        this.timeoutMillis = timeoutMillis;
        this.slowAcquireMs = slowAcquireMs;
    }

  /**
   * Acquires an object from the pool
   * @return ManagedObject ManagedObject with the last configured properties
   * @throws ObjectPoolException
   */
    @Override
    public ManagedObject acquire() throws ObjectPoolException {
        /* Truncating to milliseconds is fine because this amount
         * is just used in a warning log. */
        long startMillis = System.currentTimeMillis();
        ManagedObject result = null;
        ManagedObject mo = null;
        try {            
            // reserveObject may block for up to timeoutMillis on the semaphore. Holding this
            // monitor during that wait would stop release, which needs the monitor before it
            // returns a permit.
            reserveObject();
            //Do not synchronize reserveObject(). It will create deadlock.
            synchronized (this) {
                // pollFirst returns null on an empty list instead of throwing.
                mo = (ManagedObject)available.pollFirst();

                if (mo == null) {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "No mo is available in avaPool." + 
                                    " permit="+permits.availablePermits() +
                                    " availPoolSize="+available.size());
                    throw new ObjectPoolException("No sessions are available");
                }
                inUse.add(mo);
                result = mo;
            }
        } finally {
            // Also runs when acquire fails; mo is then null and the second message is logged.
            long took = System.currentTimeMillis()-startMillis;
            if (took >= slowAcquireMs) {
                if (mo != null) {
                    StringBuilder sb = new StringBuilder(64);
                    sb.append(SharedLogger.logPrefix).append(name)
                        .append(" took ").append(took)
                        .append(" ms to acquire ").append(mo);
                    SharedLogger.log(LogService.LEVEL_DEBUG, sb);
                } else {
                    StringBuilder sb = new StringBuilder(64);
                    sb.append(SharedLogger.logPrefix).append(name)
                        .append("(").append(getSize())
                        .append(") took ").append(took)
                        .append(" ms to acquire object. No available object available");
                    SharedLogger.log(LogService.LEVEL_DEBUG, sb);
                }
            }
        }
        return result;
    }
    
    /**
     * Acquire an object with the properties specified, this could applied to an object instantiated
     * or not
     * @param properties
     * Before calling acquire(), properties is stored so that on reserveObject time
     * the correct properties can be used to create a new object for the pool
     * @return The object
     */
    @Override
    public ManagedObject acquire(Properties properties) throws ObjectPoolException {
        // Stored in the pool, not per call: later plain acquire() calls also create objects with
        // these properties until they are replaced.
        this.properties = properties;
        return acquire();
    }

    /**
     * Adds an object to the list of available objects.
     * Synch on this because inUse is also synch'd.
     * @param mo The object to add.
     */
    protected synchronized void addAvailable(ManagedObject mo){
	    // Synchronized on the same monitor that guards inUse.
	    available.add(mo);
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
        return this.available;
    }

    /**
     * @see ObjectPool#getSize()
     */
    @Override
    public int getSize() {
        // Counts available and in-use objects; for example, 3 available and 7 in use give 10.
        return available.size() + inUse.size();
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
        return this.inUse;
    }

    /**
     * Releases a ManagedObject into the pool. If the size of the object exceeds
     * the maxSize, the object is destroyed
     * @param mo ManagedObject
     * @throws ObjectPoolException
     */
    @Override
    public void release(ManagedObject mo) throws ObjectPoolException {
        boolean releasePermit = false;

        try {
            synchronized (this) {
                if (!inUse.contains(mo)) {
                    // Rejects objects not acquired from this pool, or already released.
                    throw new ObjectPoolException(SharedLogger.getResource("OBJ_NOT_IN_POOL"));
                }

                inUse.remove(mo);
                // With maxSize 10, for example, 2 available and 7 still in use give 9, so the
                // object is kept.
                if (getSize() < getMaxSize()) {
                    releasePermit = true;
                    addAvailable(mo);
                } else {
                    mo.dispose();
                    mo = null;
                }
            }
        } finally {
            if (releasePermit) {
                // Runs outside the monitor, and only when the object went back to the available
                // list.
                permits.release();
            }
        }
    }

    /**
     * @see ObjectPool#destroy(ManagedObject)
     */
    @Override
    public synchronized void destroy(ManagedObject mo) throws ObjectPoolException {
        // release first moves mo out of inUse, so discardObject then finds it in the available
        // list.
        release(mo);
        discardObject(mo);
    }


    /**
     * Disposes all available objects
     * @throws ObjectPoolException
     */
    public synchronized void disposeAvailable()
      throws ObjectPoolException {
        for (int i = 0; i < available.size(); i++) {
            ((ManagedObject)available.get(i)).dispose();
        }
        // If a dispose throws, the list is left as it was.
        available.removeAll(available);
    }

    /**
     * Disposes specific ManagedObject
     * @param mo ManagedObject to be disposed
     * @throws ObjectPoolException
     */
    public synchronized void discardObject(ManagedObject mo)
      throws ObjectPoolException {
        mo.dispose();
        available.remove(mo);
    }

    /** 
     * Waits up to the timeout for a permit, then creates a new object if the
     * pool is below its maximum size.
     */
    protected void reserveObject() throws ObjectPoolException {
        try {
            // Waits up to timeoutMillis (30000 by default) for a permit.
            if (!permits.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS)) {
                StringBuilder msg = new StringBuilder(64);
                msg.append(name)
                    .append("(").append(getSize())
                    .append("); No available object available");
                throw new ObjectPoolTimeoutException(msg.toString());
            }

            synchronized (this) {
                // Below maxSize a new object is created. Otherwise the permit is kept and acquire
                // takes an existing available object.
                if (getSize() < getMaxSize()) {
                    ManagedObject mo;
                    try {
                        mo = ((properties != null) ?
                            factory.createManagedObject(properties) :
                            factory.createManagedObject());
                    } catch (Exception e) {
                        // The object was not created, so give the permit back.
                        permits.release();
                        throw e;
                    }
                    addAvailable(mo);
                    return;
                }
            }

        } catch(ObjectPoolTimeoutException to) {
            // Rethrown unwrapped so callers can tell a timeout from other failures. Other
            // exceptions, including interruption and factory errors, are wrapped.
            throw to;
        } catch (Exception e) {
            throw new ObjectPoolException(e);
        }
    }

    /**
     * Clears the pool
     */
    @Override
    public synchronized void clear() {
        try {
            disposeAvailable();
        } catch (Exception e) {
            SharedLogger.log(LogService.LEVEL_DEBUG, "Got "+e+" while removing available objects");
        }
        // In-use objects are forgotten without being disposed; their permits are returned.
        permits.release(inUse.size());
        inUse.clear();
    }
}
