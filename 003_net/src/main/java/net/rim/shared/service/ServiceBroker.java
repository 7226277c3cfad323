/*
 * Contract for a registry of named services, each published with an object management policy and a
 * factory. Callers acquire instances by name, optionally passing properties, and hand them back
 * with releaseService.
 */
package net.rim.shared.service;

import java.util.Properties;

import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ObjectManagementPolicy;

public interface ServiceBroker {

	public Service acquireService(String serviceName) throws ServiceException;

	public Service acquireService(String serviceName, Properties args) throws ServiceException;

	public void releaseService(String serviceName, Service s);

	public Properties getServiceProperties(String serviceName) throws ServiceException;

	public String[] getAllListedServices();

	public void publishService(String serviceName, ObjectManagementPolicy policy, ManagedObjectFactory oFactory)
		throws ServiceException;

	/**
	 * Publishes by names instead of objects, leaving resolution of the policy name and factory
	 * class name to the implementation.
	 */
	public void publishService(String serviceName, String policyName, String factoryClassName)
		throws ServiceException;

	public void removeAllServices();

	public void startServices(Properties props) throws ServiceException;

	public void stopServices() throws ServiceException;

	public ManagedObjectFactory getServiceFactory(String serviceName) throws ServiceException;

	public ObjectManagementPolicy getObjManagementPolicy(String serviceName) throws ServiceException;

	public boolean containsService(String servicename);
}
