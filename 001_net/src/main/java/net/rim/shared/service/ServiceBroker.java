package net.rim.shared.service;

import java.util.Properties;

import net.rim.ippp.platform.core.services.management.ManagementPolicy;
import net.rim.ippp.platform.core.services.management.ServiceFactory;
import net.rim.ippp.services.ManagedService;
import net.rim.ippp.services.ServiceException;
import net.rim.ippp.services.ServiceLock;

/**
 * Contract for publishing named services, acquiring and releasing their instances, and starting,
 * updating and stopping the service subsystem as a whole. Each published service pairs a
 * ManagementPolicy with a ServiceFactory, and both can be looked up again by the published name.
 * Every instance obtained from acquireService is meant to be handed back through releaseService
 * under the same name.
 */
public interface ServiceBroker
{
    /**
     * Lifecycle codes for the service subsystem. They run from 1 to 3, so 0 never denotes a valid
     * state and can serve as an unset value. Keep them distinct if more states are added.
     */
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_SUSPENDED = 2;
    public static final int STATE_STOPPED = 3;

    /**
     * 
     * Acquires the named service for use.
     * 
     * @param name The name of the service to get an instance of.
     * @return An object representing the service.
     */
    public ManagedService acquireService(String name) throws ServiceException;

    /**
     * 
     * Acquires the named service for use.
     * 
     * @param name The name of the service to get an instance of.
     * @param args Properties for the service.
     * @return An object representing the service.
     */
    public ManagedService acquireService(String name, Properties args) throws ServiceException;

    /**
     * 
     * Retrieves the property list associated with a named service.
     * 
     * @param name The name of the service.
     * @return The properties defined for the service.
     */
    public Properties getServiceProperties(String name) throws ServiceException;

    /**
     * 
     * Releases a previously acquired service.
     * 
     * @param name The name of the service to release.
     * @param o The datum previously acquired through a call to acquireService.
     */
    public void releaseService(String name, ManagedService o);

    /**
     * 
     * Retrieves a listing of all services currently defined by the service layer.
     * 
     * @return An array of names of services.
     */
    public String[] getAllListedServices();

    /**
     * 
     * Publishes a service into the service layer under a given name using the provided ManagementPolicy and ServiceFactory objects.
     * 
     * @param name The name to publish the service under.
     * @param policy The management policy for the service.
     * @param factory A ServiceFactory object to use to generate instances of the service.
     */
    public void publishService(String name, ManagementPolicy policy, ServiceFactory factory) throws ServiceException;

    /**
     * 
     * Publishes a service into the service layer under a given name using the provided class names.
     * 
     * @param name The name to publish the service under.
     * @param policyClass The class name of the policy to use for managing instances of the service.
     * @param objClass The class name of the factory to be used to create instances of the service
     */
    public void publishService(String name, String policyClass, String objClass) throws ServiceException;

    /**
     * 
     * Removes all services from service manager
     * 
     */
    public void removeAllServices();

    /**
     * 
     * Starts the service subsystem.
     * 
     * @param config The configuration properties to be supplied to the service subsystem as well as all services expected to be in scope.
     */
    public void startServices(Properties config) throws ServiceException;

    /**
     * 
     * Updates the properties of services
     * 
     * @param config The configuration properties to be supplied to the service subsystem as well as all services expected to be in scope.
     */
    public void updateServices(Properties config) throws ServiceException;

    /**
     * 
     * Stops the service subsystem.
     * 
     */
    public void stopServices() throws ServiceException;

    /**
     * 
     * Returns the ServiceFactory instance associated with a service.
     * 
     * @param name The name of the service to return the factory for.
     */
    public ServiceFactory getServiceFactory(String name) throws ServiceException;

    /**
     * 
     * Returns the ManagementPolicy instance associated with a service.
     * 
     * @param name The name of the service to return the policy for.
     */
    public ManagementPolicy getObjManagementPolicy(String name) throws ServiceException;

    /**
     * 
     * Determines if a particular service exists.
     * 
     * @param name the name of the service which should be looked for.
     * @return true if a service by that name exists; false otherwise.
     */
    public boolean containsService(String name);

    /**
     * 
     * Gets the lock to access the task service
     * 
     * 
     */
    public ServiceLock getTaskLock();
}
