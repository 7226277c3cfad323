/*
 * Bounded pool that hands out ManagedObject instances from an idle list and records them in an
 * inUse list. It creates new objects through the factory until idle plus in-use reaches maxSize,
 * which is 10 after reset. The mutating methods synchronize on the pool. A caller that finds no
 * idle object and no room waits on the pool's monitor until addIdle or removeInUse notifies.
 * setFactory must be called before the first acquire that needs to create an object.
 */
package net.rim.ippp.pool;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public abstract  class AbstractObjectPool implements ObjectPool {

    public int maxSize;
    public int createdCount;
    public List idle;
    public List inUse;
    public String logPrefix;
    private ManagedObjectFactory factory;
    private Properties properties;

    public AbstractObjectPool() {
        logPrefix = "ObjectPool:";
        reset();
    }

    public void reset() {
        inUse = new Vector();
        idle = new Vector();
        maxSize = 10;
        createdCount = 0;
    }

    public synchronized ManagedObject acquire() throws ManagementException {
        ensureAvailable();
        ManagedObject mo = (ManagedObject) idle.remove( 0 );
        inUse.add( mo );
        return mo;
    }

    /**
     * The given properties are kept, so every later creation uses them, including creations
     * triggered by the no-argument acquire.
     */
    public synchronized ManagedObject acquire(Properties props) throws ManagementException {
        this.properties = props;
        ensureAvailable();
        ManagedObject mo = (ManagedObject) idle.remove( 0 );
        inUse.add( mo );
        return mo;
    }

    public synchronized void addIdle(ManagedObject mo) {
        idle.add( mo );
        notify();
    }

    public void setFactory(ManagedObjectFactory factory) {
        this.factory = factory;
    }

    public List getIdle() {
        return idle;
    }

    public int getTotalSize() {
        return getIdle().size() + getInUse().size();
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getCreatedCount() {
        return createdCount;
    }

    public List getInUse() {
        return inUse;
    }

    public synchronized void release(ManagedObject mo) throws ManagementException {
        if (!inUse.contains( mo ))
            throw new ManagementException( SharedLogger.getResource( "OBJ_NOT_IN_POOL" ) );
        inUse.remove( mo );
        // The total no longer counts the returned object; for example, with maxSize 10 and nine
        // others still counted, 9 < 10, so it goes back to idle, otherwise it is destroyed.
        if ( getTotalSize() < getMaxSize() ) {
            addIdle( mo );
        } else {
            mo.destroy();
            mo = null;
        }
    }

    public synchronized void dispose(ManagedObject mo) throws ManagementException {
        release( mo );
        destroy( mo );
    }

    public synchronized void destroyIdle() throws Exception {
        // Destroys every idle object first, then empties the list, since passing the list to its
        // own removeAll removes all its entries.
        for ( int i = 0; i < idle.size(); i++ ) {
            (( ManagedObject ) idle.get( i )).destroy();
        }
        idle.removeAll( idle );
    }

    public synchronized void destroy(ManagedObject mo) throws ManagementException {
        mo.destroy();
        idle.remove( mo );
    }

    public synchronized void removeInUse(ManagedObject mo) {
        inUse.remove( mo );
        notifyAll();
    }

    public synchronized void ensureAvailable() throws ManagementException {
        try {
            // A while loop rather than an if, because a woken thread must test again: another
            // waiter may already have taken the freed object.
            while (idle.size() == 0) {
                if ( getTotalSize() < getMaxSize() ) {
                    ManagedObject mo = null;

                    if (properties != null)
                        mo = factory.create(properties);
                    else
                        mo = factory.create();
                    addIdle( mo );
                    // Creates exactly one object and leaves the loop, and acquire then removes it
                    // from idle.
                    break;
                } else {
                    try {
                        SharedLogger.log( LogService.LEVEL_DEBUG, logPrefix + "(" + getTotalSize() + "); " + SharedLogger.getResource( "OBJECTPOOL_WAITING" ) );

                        // wait releases the pool lock while blocked; an interrupt is swallowed and
                        // the loop simply tests again.
                        wait();
                    } catch ( InterruptedException xie ) {
                    }
                    SharedLogger.log( LogService.LEVEL_DEBUG, logPrefix + "(" + getTotalSize() + "); " + SharedLogger.getResource( "OBJECTPOOL_NOTIFICATION" ) );

                }
            }
        } catch(Exception ex){
            // Any failure, including a factory exception, is rethrown as a ManagementException
            // that keeps only the message.
            throw new ManagementException(ex.getMessage());

        }
    }

    /**
     * Empties both lists without destroying any object, unlike destroyIdle.
     */
    public void clearAll() {
        idle.clear();
        inUse.clear();
    }
}
