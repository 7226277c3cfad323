/*
 * Reuses released objects from a bounded cache and keeps no record of objects in use. acquire
 * takes any cached object or creates a new one. acquire with properties looks for a cached object
 * whose properties are equal and otherwise creates one with them. release caches up to maxIdle
 * objects, 10 by default, and destroys the rest. Access to the idle list is synchronized on the
 * list itself, while factory creation runs outside that lock.
 */
package net.rim.ippp.pool;

import java.util.List;
import java.util.Properties;
import java.util.Vector;

import net.rim.shared.LogCode;

public class CachingManagementPolicy implements ManagementPolicy, LogCode {
    private ManagedObjectFactory factory;
    private int maxIdle;
    private List idle;

    public CachingManagementPolicy() {
        maxIdle = 10;
        idle = new Vector();
    }

    public void setFactory(ManagedObjectFactory factory) throws ManagementException {
        this.factory = factory;
    }

    public ManagedObject acquire() throws ManagementException {
        ManagedObject mo = null;
        synchronized ( idle ) {
            if (idle.size() > 0) {
                mo = (ManagedObject) idle.get( 0 );
                idle.remove( 0 );
                return mo;
            }
        } // end synched

        mo = factory.create();
        return mo;
    }

    public ManagedObject acquire(Properties properties) throws ManagementException {
        ManagedObject mo = null;

        synchronized ( idle ) {
            for ( int i = 0; i < idle.size(); i++ ) {
                mo = (ManagedObject) idle.get( i );
                // Cached objects with null properties are skipped, so only objects carrying
                // properties can be matched here.
                if (mo.getProperties() != null) {
                    if (mo.getProperties().equals( properties )) {
                        //found existing
                        idle.remove( i );
                        return mo;
                    }
                }
            } // end for
        } // end synched

        mo = factory.create(properties);
        return mo;
    }

    public void release(ManagedObject mo) throws ManagementException {
        synchronized ( idle ) {
            if (idle.size() < maxIdle) {
                idle.add( mo );
            } else {
                mo.destroy();
                mo = null;
            }
        }
    }

    public void destroy(ManagedObject mo) throws ManagementException {
        mo.destroy();
        mo = null;
    }

    public List getIdle() {
        return idle;
    }

    public void setIdle(List idle) {
        this.idle = idle;
    }

    /**
     * Leaves both factory and idle null, so setFactory and setIdle must be called before the
     * policy is used again.
     */
    public void clear() {
        factory = null;
        if (idle != null) {
            idle.clear();
            idle = null;
        }
    }

    public int getPolicyType() {
        return POLICY_CACHE;
    }


}
