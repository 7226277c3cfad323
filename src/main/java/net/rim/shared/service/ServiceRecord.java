package net.rim.shared.service;

import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectManagementPolicy;
import net.rim.shared.core.ObjectPoolException;

/**
 * Stores basic defining properties of a service such as its
 * name, factory, and policy.
 */

class ServiceRecord
{

    /**
     * This field is not final because clear() nulls it; after clear(), a broker call that reaches
     * getPolicy() gets null.
     */
    ObjectManagementPolicy policy = null;

    ManagedObjectFactory factory;

    private final String name;

    /**
     * Contructs a ServiceRecord that associates a name with the
     * ClassNames of a Factory and Policy.
     *
     * @param name the name of the ServiceRecord
     * @param policyName the fully qualified class name of an
     *              ObjectManagementPolicy
     * @param factoryName the fully qualified class name of a
     *              ManagedObjectFactory
     *
     * @exception ServiceException2 occurs if the policyName or
     *            factoryName could not be instantiated
     */
    ServiceRecord( String name, String policyName, String factoryName )
            throws ServiceException2
    {
        this.name = name;
        try
        {
            // Both classes need an accessible no-arg constructor. A class of the wrong type fails
            // the cast with ClassCastException, which is not caught here and leaves unwrapped. Of
            // the caught failures, only the message is kept.
            this.policy = (ObjectManagementPolicy) Class.forName( policyName ).newInstance();
            this.factory = (ManagedObjectFactory) Class.forName( factoryName ).newInstance();
            // Wiring happens only after both objects exist, so any failure leaves no half-built
            // record behind.
            this.policy.setFactory( this.factory );
        }
        catch (ObjectPoolException j1e)
        {
            throw new ServiceException2( j1e.getMessage() );
        }
        catch (ClassNotFoundException cnf)
        {
            throw new ServiceException2( cnf.getMessage() );
        }
        catch (InstantiationException ie)
        {
            throw new ServiceException2( ie.getMessage() );
        }
        catch (IllegalAccessException iae)
        {
            throw new ServiceException2( iae.getMessage() );
        }

    }

    /**
     * Contructs a ServiceRecord that associates a name with a
     * Factory and Policy object.
     *
     * @param name the name of the ServiceRecord
     * @param policy the ObjectManagementPolicy object
     * @param factory the ManagedObjectFactory object
     *
     * @exception ServiceException2 occurs if the policy
     *            factory could not be set.
     */
    ServiceRecord( String name, ObjectManagementPolicy policy, ManagedObjectFactory factory )
            throws ServiceException2
    {
        try
        {
            this.name = name;
            this.policy = policy;
            this.factory = factory;
            // A null policy throws NullPointerException here, unwrapped; the broker rejects nulls
            // before it gets this far.
            this.policy.setFactory( this.factory );
        }
        catch (ObjectPoolException j1e)
        {
            throw new ServiceException2( j1e.getMessage() );
        }

    }

    /**
     * Returns the name of the ServiceRecord.
     *
     * @return the name of the ServiceRecord.
     */
    String getName()
    {
        return name;
    }

    /**
     * Returns the ObjectManagementPolicy object.
     *
     * @return the ObjectManagementPolicy object.
     */
    ObjectManagementPolicy getPolicy()
    {
        return policy;
    }

    /**
     * Returns the ManagedObjectFactory object.
     *
     * @return the ManagedObjectFactory object.
     */
    ManagedObjectFactory getFactory()
    {
        return factory;
    }

    void clear()
    {
        // The policy is cleared before the references are dropped; a second clear() call throws
        // NullPointerException.
        policy.clear();

        policy = null;
        factory = null;
    }
}
