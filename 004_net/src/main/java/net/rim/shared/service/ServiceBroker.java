package net.rim.shared.service;

import java.util.Properties;

import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ObjectManagementPolicy;

/**
 * The <i>ServiceBroker</i> pattern is used in order to enable service discovery.
 * Services do not exists by themselves, but are known througout their business identifier in an environment.
 * Registered service will share the same namespace and can be obtained via their name and properties.
 * The service broker will make the link between business service and implementation of thoses business services.
 * 
 */

public interface ServiceBroker {
    
    /**
    * Initialize type - Logging and monitor
    */
    public static final int INITIALIZE_TYPE_LOGGING_AND_MONITOR = 1;
    
    /**
    * Initialize type - All services.
    */
    public static final int INITIALIZE_TYPE_ALL_SERVICES = 2;
    
    /**
    * Initialize type - SGC Services.
    */
    public static final int INITIALIZE_TYPE_SGC_SERVICES = 3;
  
    /**
     * Acquires a service based on a key.
     * 
     * @param serviceName the name of the wanted service.
     * @return the wanted service 
     * @exception ServiceException if there is a acquisition problem with the <code>Service</code>.
     */
    public Service acquireService(final String serviceName) throws ServiceException;
    
    /**
     * Acquires a service based on a key and some properties.
     * 
     * @param serviceName the name of the wanted service.
     * @param prop properties associated to the acquisition.
     * @return the wanted service 
     * @exception ServiceException if there is a acquisition problem with the <code>Service</code>.
     */
    public Service acquireService(final String serviceName, final Properties prop) throws ServiceException;
    
    /**
     * Get the definition properties associated with the ServiceName.
     * 
     * @param serviceName the name of the wanted service.
     * @return properties associated to the definition ServiceName.
     * @exception ServiceException if there is a acquisition problem with the <code>Service</code>.
     */
    public Properties getServiceProperties(final String serviceName) throws ServiceException;
    
    /**
     * Releases a service.
     * 
     * @param ServiceName the name of the wanted service.
     * @param service the service to get rid of.
     */
    public void releaseService(final String ServiceName, final Service service);
    
    /**
     * Returns the names of the services currently known by the name server.
     * 
     * @return the name of each service registered in this application.
     */
    public String[] getAllListedServices();
    
    /**
     * Publishes a service to this application.
     * 
     * @param serviceName the name of the published service
     * @param className the factory class.
     * @param properties  the factory properties.
     * @exception ServiceException if there is a publish problem with the <code>Service</code>.
     */
    public void publishService(final String serviceName, final String className, final String properties) throws ServiceException;
    
    /**
     * Publishes a service to this application.
     * 
     * @param serviceName the name of the published service
     * @param objectPolicy the object policy to use.
     * @param serviceFactory  the factory that should be used.
     * @exception ServiceException if there is a publish problem with the <code>Service</code>.
     */
    public void publishService(final String serviceName, final ObjectManagementPolicy objectPolicy, final ManagedObjectFactory serviceFactory) throws ServiceException;
    
    /**
     * Removes all the services.
     */
    public void removeAllServices();
    
    /**
     * Start the built in services.
     */
    public void startServices(Properties properties) throws ServiceException;
    
    /**
     * Update the built in services.
     */
    public void updateServices(Properties properties) throws ServiceException;
     
    /**
     * Stop the built in services.
     */
    public void stopServices() throws ServiceException;
    
    /**
     * Returns the factory of the named service.
     */
    public ManagedObjectFactory getServiceFactory(String serviceName) throws ServiceException;
    
    /**
     * Returns the object management policy of the named service.
     */
    public ObjectManagementPolicy getObjManagementPolicy(String serviceName) throws ServiceException;
    
    /**
     * Checks if a service exist in the service broker.
     * 
     * @param serviceName the name of the service.
     * @return true if the service exists.
     */
    public boolean containsService(final String serviceName);          
    
    /**
     * Returns the task lock of this service broker.
     */
    public ServiceTaskLock getTaskLock();

}
