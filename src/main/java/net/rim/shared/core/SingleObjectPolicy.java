package net.rim.shared.core;

import java.util.Properties;

import net.rim.shared.LogCode;

/**
 * Policy which has only one instantiated object for all calls to the acquire
 * method
 */
public class SingleObjectPolicy implements LogCode, ObjectManagementPolicy {

    /** Factory that instantiates new ManagedObject */
    private ManagedObjectFactory factory;

    /** The existing single instance */
    private ManagedObject instance;

    /**
     * Constructor
     */
    public SingleObjectPolicy() {
    }

    /**
     * Returns the single instance initiated on the first call to the acquire
     * method.
     * @return ManagedObject The instance
     */
    @Override
    public ManagedObject acquire() throws ObjectPoolException {
        if (instance == null) {
            // Created on the first acquire and then returned to every caller. Needs a factory,
            // which clear removes.
            instance = factory.createManagedObject();
        }

        return instance;
    }

    /**
     * Returns the single instance. Reinitializes the instance with the
     * properties if they are not equal to its current ones.
     * @param properties The properties
     * @return ManagedObject The instance
     */
    @Override
    public ManagedObject acquire(Properties properties) throws ObjectPoolException {
        if (instance == null) {
            instance = factory.createManagedObject(properties);
        } else {
            // re-initializing with a different set of properties
            if (instance.getProperties() != null && !instance.getProperties().equals(properties)) {
                // An instance whose properties are null is kept unchanged whatever is requested.
                // Otherwise the same object is disposed and initialized again, so every holder
                // sees the new configuration.
                instance.dispose();
                instance.initialize(properties);
            }
        }
        return instance;
    }

    /**
     * @see ObjectManagementPolicy#release(ManagedObject)
     */
    @Override
    public void release(ManagedObject mo) {
        // nothing to do
    }

    /**
     * @see ObjectManagementPolicy#destroy(ManagedObject)
     */
    @Override
    public void destroy(ManagedObject mo) {
        // The argument is ignored: the shared instance is disposed and the factory dropped, so
        // setFactory is needed before the next acquire.
        clear();
    }

    /**
     * @see ObjectManagementPolicy#setFactory(ManagedObjectFactory)
     */
    @Override
    public void setFactory(ManagedObjectFactory factory) {
        this.factory = factory;
    }

    /**
     * Clears the policy
     */
    @Override
    public void clear() {
        factory = null;
        // A failing dispose is ignored and leaves instance set, although the factory is already
        // null.
        try {
            if (instance != null) {
                instance.dispose();
                instance = null;
            }
        } catch (Exception e) {
            // trivial
        }
    }

    /**
     * @see ObjectManagementPolicy#getType()
     */
    @Override
    public int getType() {
        return TYPE_SINGLE;
    }
}
