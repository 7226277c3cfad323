package net.rim.shared.service;

import java.util.Properties;

import net.rim.ippp.pool.ManagementPolicy;
import net.rim.ippp.pool.ManagedObjectFactory;
import net.rim.ippp.mds.server.core.service.ServiceLock;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.mds.server.core.service.Service2;

/**
 * A Service Broker is responsible for:
 * <ul>
 * <li>selecting a service from a list of services</li>
 * <li>can return a strategy to be used with a connection pool</li>
 * <li>management of the lifecycle of a service, as well as assigning an
 * implementation class</li>
 * </ul>.
 * 
 */

public interface ServiceBroker
{
    /**
     * LEVEL_ONE to LEVEL_THREE are plain ints 1, 2 and 3, and no method of this interface takes
     * them as a parameter.
     */
    public static final int LEVEL_ONE = 1;

    public static final int LEVEL_TWO = 2;

    public static final int LEVEL_THREE = 3;

    /**
     * Acquire a service with the property name associated with this service.
     * 
     * @param name
     *            the property name associated with this service.
     * @return the service interface.
     */
    public Service2 acquireService(String name) throws PushServiceException;

    /**
     * Overload of acquireService(String) that also takes a Properties argument; a failed lookup
     * surfaces as PushServiceException, as in the one-argument form.
     */
    public Service2 acquireService(String name, Properties props) throws PushServiceException;
    
    /**
     * Returns the properties held for serviceName, with failures reported as PushServiceException.
     */
    public Properties getServiceProperties(String serviceName) throws PushServiceException;

    /**
     * Release a service with the property name associated with this service.
     * 
     * @param name
     *            the property name associated with this service.
     */
    public void releaseService(String name, Service2 service);

    /**
     * Returns all the services that are currently listed.
     * 
     * @return an array of names of the listed services.
     */
    public String[] getAllListedServices();

    /**
     * Add a service with it's policy and factory.
     * 
     * @param name
     *            the property name associated with this service.
     * @param policy
     *            the management policy to use for the service.
     * @param factory
     *            the factory to create the service.
     */
    public void publishService(String name, ManagementPolicy policy, ManagedObjectFactory factory) throws PushServiceException;

    /**
     * Add a service with it's policy and factory.
     * 
     * @param name
     *            the property name associated with this service.
     * @param policy
     *            the management policy to use for the service.
     * @param factory
     *            the factory to create the service.
     */
    public void publishService(String name, String policy, String factory) throws PushServiceException;
    
    /**
     * remove all of the services that are registered
     * 
     */
    public void removeAllServices();

    /** 
     * This method will set the server state
     * Services are registered; this tells the server to start any services it needs and put itself in service
     * 
     * @throws PushServiceException 
     */
    public void startServices(Properties objects) throws PushServiceException;

    /** 
     * Tells the the services they may have just had some properties set but the server is not necesarily stopping.
     * This is different from stop because reconfigure can be called while still servicing.
     * Some servers may do nothing here.
     * @throws PushServiceException 
     */
    public void updateServices(Properties props) throws PushServiceException;

    /** 
     * Tells the the services they need to stop and release all resources, server is probably going down.
     * Some servers may do nothing here.
     * @throws PushServiceException 
     */
    public void stopServices() throws PushServiceException;
        
    /**
     * Factory registered under name, the counterpart of the factory argument to publishService.
     */
    public ManagedObjectFactory getServiceFactory(String name) throws PushServiceException;
    
    /**
     * Management policy registered under name; pairs with getServiceFactory for the same name.
     */
    public ManagementPolicy getObjManagementPolicy(String name) throws PushServiceException;
    
    /**
     * Returns true if the ServiceBroker contains a service with this name
     * 
     * @param serviceName
     * @return true if the service is contained
     */
    public boolean containsService(String serviceName);

    /**
     * Returns the synchronization lock object.
     * 
     * @return ServiceLock
     */
    public ServiceLock getTaskLock();
}
