/*
 * Strategy contract for handing out, taking back and destroying managed objects. getPolicyType
 * identifies the strategy, and the factory, singleton and caching policies return 1, 2 and 4
 * respectively.
 */
package net.rim.ippp.pool;

import java.util.Properties;

public interface ManagementPolicy {

    public static final int POLICY_SINGLETON = 2;
    public static final int POLICY_FACTORY = 1;
    public static final int POLICY_POOL = 3;
    public static final int POLICY_CACHE = 4;

    public void release(ManagedObject mo) throws ManagementException;

    public void destroy(ManagedObject mo) throws ManagementException;

    public ManagedObject acquire() throws ManagementException;

    public ManagedObject acquire(Properties props) throws ManagementException;

    public void setFactory(ManagedObjectFactory factory) throws ManagementException;

    public void clear();

    public int getPolicyType();

}
