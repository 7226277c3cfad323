package net.rim.shared.core;

import java.util.Properties;

import net.rim.shared.LogCode;

/**
 * Refers to the policy where a new object is created and returned
 * on every acquire
 */
public class DirectObjectPolicy implements LogCode, ObjectManagementPolicy {

    /** @see ManagedObjectFactory */
    private ManagedObjectFactory factory;

    /**
     * Default constructor
     */
    public DirectObjectPolicy() {
    }

    /**
     * Acquire an object with the properties specified, this could applied to an object instantiated
     * or not
     * @param properties
     * @return The object
     */
    @Override
    public ManagedObject acquire(Properties properties) throws ObjectPoolException {
        // clear sets the factory to null, so acquiring after clear throws here until setFactory is
        // called again.
        if (factory == null) {
            throw new ObjectPoolException("A ManagedObjectFactory was found null. " +
                                          "A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy");
        }
        // A new object on every call; nothing is reused.
        return factory.createManagedObject(properties);
    }

    /**
     * @see ObjectManagementPolicy#acquire()
     */
    @Override
    public ManagedObject acquire() throws ObjectPoolException {
        if (factory == null) {
            throw new ObjectPoolException("A ManagedObjectFactory was found null. " +
                                          "A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy");
        }
        return factory.createManagedObject();
    }

    /**
     * @see ObjectManagementPolicy#setFactory(ManagedObjectFactory)
     */
    @Override
    public void setFactory(ManagedObjectFactory factory) {
        this.factory = factory;
    }

    /**
     * @see ObjectManagementPolicy#release(ManagedObject)
     */
    @Override
    public void release(ManagedObject mo) throws ObjectPoolException {
        // Objects are never reused: release disposes them, so the caller must drop its reference.
        mo.dispose();
        mo = null;
    }

    /**
     * @see ObjectManagementPolicy#destroy(ManagedObject)
     */
    @Override
    public void destroy(ManagedObject mo) throws ObjectPoolException {
        // For this policy, destroying is the same as releasing.
        release(mo);
    }

    /**
     * Clears the policy
     */
    @Override
    public void clear() {
        // Objects already handed out stay with their callers and are not disposed.
        factory = null;
    }

    /**
     * @see ObjectManagementPolicy#getType()
     */
    @Override
    public int getType() {
        return TYPE_DIRECT;
    }

}
