/*
 * Shares one lazily created instance among all callers. release does nothing, while destroy and
 * clear destroy the instance and drop the factory. acquire with properties reuses the instance.
 * When the instance's stored properties differ from those requested, it is destroyed and set up
 * again in place with the new ones.
 */
package net.rim.ippp.pool;

import java.util.Properties;

import net.rim.shared.LogCode;

public class SingletonManagementPolicy implements ManagementPolicy, LogCode {
    private ManagedObjectFactory factory;
    private ManagedObject instance;


    public SingletonManagementPolicy() {
    }

    public ManagedObject acquire() throws ManagementException {
        if (instance == null)
            instance = factory.create();
        return instance;
    }

    public ManagedObject acquire(Properties props) throws ManagementException {

        if (instance == null){
            instance = factory.create(props);
        }else{
            // An instance whose properties are null is returned unchanged, whatever properties are
            // requested.
            if (instance.getProperties() != null) {
                // check if properties are identical
                if (!instance.getProperties().equals( props )) {
                    instance.destroy();
                    instance.setup(props);
                }
            }

        }
        return instance;
    }


    public void release(ManagedObject mo) throws ManagementException {
        // do nothing
    }

    public void destroy(ManagedObject mo) throws ManagementException {
        clear();
    }

    public void setFactory(ManagedObjectFactory factory) throws ManagementException {
        this.factory = factory;
    }

    public void clear() {
        factory = null;
        // Exceptions from destroy are ignored, so clear never throws, and by then the factory is
        // already null.
        try {
            if (instance != null) {
                instance.destroy();
                instance = null;
            }
        } catch ( Exception ex ) {

        }
    }

    public int getPolicyType() {
        return POLICY_SINGLETON;
    }
}
