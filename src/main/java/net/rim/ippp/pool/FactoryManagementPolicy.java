/*
 * Policy with no reuse: each acquire creates a fresh object through the factory, and release
 * destroys the object at once. Both acquire forms throw ManagementException when setFactory has
 * not supplied a factory or clear has removed it.
 */
package net.rim.ippp.pool;

import java.util.Properties;

import net.rim.shared.LogCode;

public class FactoryManagementPolicy implements ManagementPolicy, LogCode {
    private ManagedObjectFactory factory;

    public ManagedObject acquire(Properties properties) throws ManagementException {
        ManagedObject mo = null;
        if (factory == null)
            throw new ManagementException("A ManagedObjectFactory was found null. A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy");
        mo = factory.create(properties);
        return mo;
    }

    public ManagedObject acquire() throws ManagementException {
        ManagedObject mo = null;
        if (factory == null)
            throw new ManagementException("A ManagedObjectFactory was found null. A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy");
        mo = factory.create();
        return mo;
    }

    public void setFactory(ManagedObjectFactory factory) throws ManagementException {
        this.factory = factory;
    }


    public void release(ManagedObject mo) throws ManagementException {
        mo.destroy();
        mo = null;
    }

    public void destroy(ManagedObject mo) throws ManagementException {
        // Under this policy destroying and releasing are the same operation.
        release(mo);
    }

    public void clear() {
        factory = null;
    }

    public int getPolicyType() {
        return POLICY_FACTORY;
    }



}
