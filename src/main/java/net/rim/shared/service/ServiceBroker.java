package net.rim.shared.service;

import java.util.Properties;

import net.rim.shared.core.ManagedObjectFactory;
import net.rim.shared.core.ObjectManagementPolicy;

/**
 * <code>ServiceBroker</code> is the interface which defines
 * the contracting responsibilities between a broker and
 * user of that service.  Service employ this interface as a mechanism for
 * retrieving and manipulating services and their associated
 * management and factory objects.
 */
public interface ServiceBroker
{
    /**
     * Mode 1.
     */
    public final static int MODE_1 = 1;

    /**
     * Mode 2.
     */
    public final static int MODE_2 = 2;

    /**
     * Mode 3.
     */
    public final static int MODE_3 = 3;


    /**
     * Retrieve a {@link ManagedService service} from this broker.
     * Fails if the specified service is not found or if the broker
     * fails to acquire the requested service.
     *
     * @param serviceName a <code>String</code> specifying the name of the
     *        particular service being requested.
     *
     * @return a <code>ManagedService</code> object containing and handling
     *         the service requested.
     */
    public ManagedService acquireService( String serviceName );

    /**
     * Retrieve a {@link ManagedService service} from this broker.
     * This method passes the parameter <code>initialData</code> for
     * each {@link ManagedService service} created, prepared,
     * or initialised accordingly.
     *
     * @param serviceName a <code>String</code> specifying the name of the
     *        particular service being requested.
     * @param initialData a set of <code>Properties</code> passed and specific
     *        to the creation of the particular {@link ManagedService service}.
     *
     * @return a <code>ManagedService</code> object containing and handling
     *         the service requested.
     *
     * @throws ServiceException2 if the specified service name does
     *         not exist, or if the acquisition request fails.
     */
    public ManagedService acquireService( String serviceName, Properties initialData )
            throws ServiceException2;

    /**
     * Retrieve the set of properties which pertain to the
     * associated properties held by the specified service.
     *
     * @param serviceName the name associated with the particular
     *        service.
     *
     * @return A {@link Properties} associated with the specified
     *         service.
     *
     * @throws ServiceException2 if the retrieving of specified
     *         service properties fails.
     *
     * @see ManagedService#getProperties
     */
    public Properties getServiceProperties( String serviceName )
            throws ServiceException2;

    /**
     * Release a {@link ManagedService serviceInstance} back into the {@link ServiceBroker
     * serviceBroker}.
     *
     * @param serviceName a <code>String</code> specifying the name of the
     *        particular service being released.
     * @param serviceInstance a <code>ManagedService</code> object specifying the
     *        particular serviceInstance being released.
     *
     */
    public void releaseService( String serviceName, ManagedService serviceInstance );

    /**
     * This method retrieves an array of service names currently
     * listed within this service broker.
     *
     * @return a <code>String []</code> array containg all particular
     *         names of services held by this service broker.  if
     *         no services exist the array <code>length</code>
     *         will be zero <code>( 0 )</code>.
     *
     * @see ServiceBroker#removeAllServices()
     */
    public String[] getAllListedServices();

    /**
     * Publish ( insert ) a particular service provided by the
     * parameters specified by this method.  This method also
     * requires the services associated {@link ObjectManagementPolicy}
     * and {@link ManagedObjectFactory}.
     *
     * @param serviceName name assigned to the particular
     *        service being published to this manager.
     * @param policy the {@link ObjectManagementPolicy} associated
     *        with and utilised by the particular service.
     * @param factory the {@link ManagedObjectFactory} associated
     *        with and utilised by the particular service.
     *
     * @throws ServiceException2 if the publishing of specified
     *         <code>serviceName</code> fails.
     *
     * @see ServiceBroker#removeAllServices()
     */
    public void publishService( String serviceName, ObjectManagementPolicy policy, ManagedObjectFactory factory )
            throws ServiceException2;

    /**
     * Publish ( insert ) a particular service provided by the
     * parameters specified by this method.  This method also
     * requires the services associated {@link ObjectManagementPolicy}
     * and {@link ManagedObjectFactory}.
     *
     * @param serviceName name assigned to the particular
     *        service being published to this manager.
     * @param policyClass Name of the {@link ObjectManagementPolicy}
     *        associated with the particular service.
     * @param factoryClass Name of the {@link ManagedObjectFactory}
     *        associated with the particular service.
     *
     * @throws ServiceException2 if the publishing of specified
     *         <code>serviceName</code> fails.
     *
     * @see ServiceBroker#removeAllServices()
     */
    public void publishService( String serviceName, String policyClass, String factoryClass )
            throws ServiceException2;

    /**
     * Remove ( uninstall ) all services associated with this
     * particular service broker.
     *
     * @see ServiceBroker#publishService(String,ObjectManagementPolicy,ManagedObjectFactory)
     * @see ServiceBroker#publishService(String,String,String)
     * @see ServiceBroker#getAllListedServices()
     */
    public void removeAllServices();

    /**
     * Starts all services listed in this broker, and passes the
     * parameter <code>data</code> for
     * each {@link ManagedService service} created, prepared,
     * or initialised accordingly.
     *
     * @param data a set of <code>Properties</code> passed and specific
     *        to the creation of the particular {@link ManagedService service}.
     *
     * @throws ServiceException2 if the starting of specified
     *         service fails.
     *
     * @see ServiceBroker#stopServices()
     */
    public void startServices( Properties data )
            throws ServiceException2;

    /**
     * Update all services listed in this broker with the parameter
     * <code>data</code> passed and specific to the updating
     * of the particular {@link ManagedService service}.
     *
     * @param data a set of <code>Properties</code> passed and specific
     *        to the updating of the particular {@link ManagedService service}.
     *
     * @throws ServiceException2 if the updating of specified
     *         service fails.
     *
     * @see ManagedService#updateProperties(Properties)
     */
    public void updateServices( Properties data )
            throws ServiceException2;

    /**
     * Stop all services listed in this broker.
     *
     * @throws ServiceException2 if the stopping of specified
     *         service fails.
     *
     * @see ServiceBroker#startServices(Properties)
     */
    public void stopServices()
            throws ServiceException2;

    /**
     * In AbstractServiceManager a null name throws ServiceException2, while an unknown name
     * returns null rather than throwing. Only the registered record is read; no service instance
     * is acquired or created.
     */
    public ManagedObjectFactory getServiceFactory( String serviceName )
            throws ServiceException2;

    /**
     * In AbstractServiceManager this returns the very policy through which acquireService and
     * releaseService obtain and return instances, so calls on it act on the same instances the
     * broker hands out. A null name throws ServiceException2 and an unknown name yields null.
     */
    public ObjectManagementPolicy getObjManagementPolicy( String serviceName )
            throws ServiceException2;


    /**
     * Returns <tt>true</tt> if this service broker contains the specified service.
     *
     * @return <tt>true</tt> if this service broker contains the specified service.
     */
    public boolean containsService( String serviceName );

    /**
     * Returns the {@link ServiceTaskLock} of this broker.
     */
    public ServiceTaskLock getTaskLock();

}
