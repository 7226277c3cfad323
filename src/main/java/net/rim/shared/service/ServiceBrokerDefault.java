package net.rim.shared.service;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.shared.SharedLogger;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;
import net.rim.shared.management.ObjectManagementPolicy;

/**
 * The default implementation of ServiceBroker.
 * This will try to be flexible and handle the difficulties of 
 * creating services that may use other services that need connections, etc.
 * @see ServiceBroker
 */
public abstract class ServiceBrokerDefault implements ServiceBroker {
    // guards starting, updating and stopping of the services
    private Object startStopLock;
    /**
     * Binds a service name to the policy that hands out its instances and the factory that policy
     * uses to create them.
     */
    private static class ServiceRecord {
        private ObjectManagementPolicy managementPolicy = null;
        private final String name;
        private ManagedObjectFactory factory;

        // ServiceRecord
        ServiceRecord(String name, String policyClassName, String factoryClassName) throws ServiceException {
            this.name = name;
            try {
                // Both classes are loaded by name and need a public no-argument constructor. Any
                // load or construction failure is rethrown as a ServiceException carrying only the
                // message.
                managementPolicy = (ObjectManagementPolicy) Class.forName(policyClassName).newInstance();
                factory = (ManagedObjectFactory) Class.forName(factoryClassName).newInstance();
                // The policy must be given its factory before anything is acquired through this
                // record.
                managementPolicy.assignManagedObjectCreator(factory);
            } catch (ManagementException e) {
                throw new ServiceException(e.getMessage());
            } catch (ClassNotFoundException e) {
                throw new ServiceException(e.getMessage());
            } catch (InstantiationException e) {
                throw new ServiceException(e.getMessage());
            } catch (IllegalAccessException e) {
                throw new ServiceException(e.getMessage());
            }
        }// ServiceRecord(String,String,String)

        /**
         * publishService rejects a null policy or factory before calling here, so the assignment
         * below can dereference the policy.
         */
        ServiceRecord(String name, ObjectManagementPolicy managementPolicy, ManagedObjectFactory factory)
                throws ServiceException {
            try {
                this.name = name;
                this.managementPolicy = managementPolicy;
                this.factory = factory;
                this.managementPolicy.assignManagedObjectCreator(this.factory);
            } catch (ManagementException e) {
                throw new ServiceException(e.getMessage());
            }
        }// ServiceRecord(String,ObjectManagementPolicy,ManagedObjectFactory)

        String getName() {
            return name;
        }

        ObjectManagementPolicy getManagementPolicy() {
            return managementPolicy;
        }

        ManagedObjectFactory getFactory() {
            return factory;
        }

        /**
         * After this, getManagementPolicy returns null, so the record must not be used to acquire
         * or release again.
         */
        void clear() {
            managementPolicy.clear();
            managementPolicy = null;
            factory = null;
        }

    }// ServiceRecord

    /** Database of services allowed to be used */
    protected Hashtable<String, ServiceRecord> serviceRecords;

    /** Services that should be stopped in this order */
    protected String[] serviceStopOrder =   { "Admin",
                                                "AUTHORIZATION",
                                                "Monitor",
                                                "JDBC",
                                                "LOG" };

    /** Services that should be started in this order */
    protected String[] serviceStartOrder =   {  "LOG",
                                                "JDBC",
                                                "Monitor",
                                                "AUTHORIZATION",
                                                "Admin" };

    /**
     * Public and reassignable, so getTaskLock creates a new lock if the field has been set to
     * null.
     */
    public ServiceTaskLock lock;

    // set up the record table and the locks
    protected ServiceBrokerDefault() {
        serviceRecords = new Hashtable<String, ServiceRecord>();
        startStopLock = new Object();
        // The field has no initializer, so at this point the broker always starts with a fresh
        // lock.
        if(lock == null)
            lock = new ServiceTaskLock();
    }// ServiceBrokerDefault()
    
    // intialize this broker
    protected abstract void init();

    // initialize the lists of services available
    protected abstract void initializeServiceRecords();

    public ServiceTaskLock getTaskLock() {
        if(lock == null)
            lock = new ServiceTaskLock();
        return lock;
    }
    
    /*
     * (non-Javadoc)
     * @see
     * net.rim.shared.service.ServiceBroker#acquireService(java.lang.String)
     */
    public Service acquireService(String serviceName) throws ServiceException {
        if (serviceName == null) {
            throw new ServiceException(SharedLogger.getResource("ACQUIRE_SERVICENAME_NULL"));
        }

        // Look up the service and return it, unless it is null, then throw an Exception
        ServiceRecord record = serviceRecords.get(serviceName);
        if (record == null) {
            throw new ServiceException(SharedLogger.getResource("ACQUIRE_SERVICE_WITH_NAME") + " " + serviceName
                    + " " + SharedLogger.getResource("DOES_NOT_EXIST"));
        }

        try {
            // The record's policy decides whether this returns a new instance or an existing one.
            // Both a null name and an unknown name throw instead of returning null.
            return (Service) record.getManagementPolicy().aquireManagedObject();
        } catch (ManagementException e) {
            throw new ServiceException(e.getMessage());
        }

    }// acquireService(String)

    /*
     * (non-Javadoc)
     * @see
     * net.rim.shared.service.ServiceBroker#acquireService(java.lang.String,
     * java.util.Properties)
     */
    public Service acquireService(String serviceName, Properties initializationData) throws ServiceException {
        // If we don't supply a valid serviceName, or our initializationData is
        // null, throw an exception
        if (serviceName == null) {
            throw new ServiceException(SharedLogger.getResource("ACQUIRE_SERVICENAME_NULL"));
        } else {
            // serviceName has a value at this point so we can safely check for
            // initializationData
            if (initializationData == null) {
                throw new ServiceException(SharedLogger.getResource("ACQUIRE_INITIALDATA_NULL"));
            }
        }

        // Look up the service and return it, unless it is null, then throw an
        // Exception
        ServiceRecord record = serviceRecords.get(serviceName);
        if (record == null) {
            throw new ServiceException(SharedLogger.getResource("ACQUIRE_SERVICE_WITH_NAME") + " " + serviceName
                    + " " + SharedLogger.getResource("DOES_NOT_EXIST"));
        }

        try {
            return (Service) record.getManagementPolicy().aquireManagedObject(initializationData);
        } catch (ManagementException e) {
            throw new ServiceException(e.getMessage());
        }
    }// acquireService(String,Properties)


    /**
     * Release a given service for future use
     * @param serviceName the name of the service to be released back
     * @param service the Service to release
     */
    public void releaseService(String serviceName, Service service) {
        // A null name or service, or a name with no record, is ignored.
        if (service == null || serviceName == null) {
            return;
        }

        ServiceRecord record = serviceRecords.get(serviceName);
        if (record != null) {
            // Any exception from the policy is discarded, so a release never reaches the caller as
            // a failure.
            try {
                record.getManagementPolicy().releaseManagedObject(service);
            } catch (Exception e) {
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * net.rim.shared.service.ServiceBroker#startServices(java.util.Properties)
     */
    public void startServices(Properties initializationData) throws ServiceException {
        if (initializationData == null) {
            throw new ServiceException(SharedLogger.getResource("ACQUIRE_INITIALDATA_NULL"));
        }
        // make sure we arent calling start services from two places in memory.
        synchronized(startStopLock) {
            // catalog the services to be started
            Hashtable<String, ServiceRecord> copyOfServiceRecords = (Hashtable<String, ServiceRecord>) serviceRecords.clone();
            
            try { 
                // initialize and start the services listed in the start order
                for (int i = 0; i < serviceStartOrder.length; i++) {
                    Service service = null;
                    String serviceName = serviceStartOrder[i];
                    ServiceRecord record = (ServiceRecord)copyOfServiceRecords.get(serviceName);
                    if(record != null) {
                        // Every service is acquired with the caller's initialization data before
                        // it is started.
                        service = (Service) record.getManagementPolicy().aquireManagedObject(initializationData);
                        if (service != null && !service.started()) {
                            service.setServiceBroker(this);
                            service.start();
                            // Only a service this loop actually started is taken out of the
                            // snapshot. One that was already running or came back null stays, and
                            // is acquired again in the second pass.
                            copyOfServiceRecords.remove(serviceName);
                        }
                    }
                }
                // start the remaining services in any order
                Enumeration listOfServices = copyOfServiceRecords.keys();
                // Services not named in serviceStartOrder start after all the listed ones, in
                // Hashtable order, which is unspecified.
                while(listOfServices.hasMoreElements()) {
                    Service service = null;
            
                    ServiceRecord record = (ServiceRecord)copyOfServiceRecords.get((String)listOfServices.nextElement());
                    if(record != null) {
                service = (Service) record.getManagementPolicy().aquireManagedObject(initializationData);
                if (service != null && !service.started()) {
                            service.setServiceBroker(this);
                    service.start();
                }
            }
                }
                
            } catch (ManagementException e) {
                throw new ServiceException(e.getMessage());
            } finally {// clear out the copies
                // Empties only the snapshot table. The catalog and its records are untouched.
                copyOfServiceRecords.clear();
                copyOfServiceRecords = null;
            }
        }            
    } // startServices(Properties)

    
    /**
     * Update all Services.  This is the equivalent of starting them, however, 
     * all services are told to update, instead of a start.  
     * @param initializationData properties to be used when initiating/updating a service
     * @exception ServiceException when an error occurs while updating a service.
     * @see Service#update
     */
    public void updateServices(Properties initializationData) throws ServiceException {
        synchronized(startStopLock){
            try {

                // Walks the live catalog rather than a copy, and acquires without initialization
                // data. The data goes to update instead.
                Enumeration listOfServices = serviceRecords.keys();
                while(listOfServices.hasMoreElements()) {
                    String serviceName = (String)listOfServices.nextElement();
                    ServiceRecord record = (ServiceRecord)serviceRecords.get(serviceName);
                    if( record != null ){
                        Service service = null;
                        service = (Service)record.getManagementPolicy().aquireManagedObject();
                        if(service != null) {
                            service.update(initializationData);
                        }
                    }
                }
            } catch(ManagementException e) {
                throw new ServiceException(e.getMessage());
            }
        }
    }


    /**
     * Stop all services in the reverse order from which they were started
     * @exception ServiceException when a service is unable to stop
     * @see net.rim.shared.service.ServiceBroker#stopServices()
     */
    public void stopServices() throws ServiceException {
        synchronized(startStopLock) {
            // A snapshot, as in startServices, so listed services can be removed without touching
            // the catalog.
            Hashtable<String,ServiceRecord> listOfServices = (Hashtable<String,ServiceRecord>) serviceRecords.clone();
            try {
                Service service = null;
    
                //first stop the services in our list.
                for (int i = 0; i < serviceStopOrder.length; i++) {
                    String serviceName = serviceStopOrder[i];
                    ServiceRecord record = listOfServices.get(serviceName);
                    if(record != null) {
                        service = (Service)record.getManagementPolicy().aquireManagedObject();
                        if (service.started()) {
                            service.stop();
                        }
                        // A listed service is dropped from the snapshot whether or not it was
                        // running, so the pass below only sees unlisted services.
                        listOfServices.remove(serviceName);
                    }
                }
                // now stop all other services not in the list.
                Enumeration servicesLeft = listOfServices.keys();
                while(servicesLeft.hasMoreElements()) {
                    ServiceRecord record = (ServiceRecord)listOfServices.get((String)servicesLeft.nextElement());
    
                    service = (Service)record.getManagementPolicy().aquireManagedObject();
                    if (service.started()) {
                        service.stop();
                    }
                }
            } catch (ManagementException e) {
                throw new ServiceException(e.getMessage());
            } finally {
                listOfServices.clear();
                listOfServices=null;
            }
        }
    }// stopServices()

    /*
     * (non-Javadoc)
     * @see
     * net.rim.shared.service.ServiceBroker#getServiceProperties(java.lang.String
     * )
     */
    public Properties getServiceProperties(String serviceName) throws ServiceException {
        if (serviceName == null) {
            throw new ServiceException(SharedLogger.getResource("GETPROPS_SERVICENAME_NULL"));
        } else {
            // Goes through acquireService, so an unknown name throws instead of returning null.
            Service service = acquireService(serviceName);
            return service.getProperties();
        }
    }// getServiceProperties(String)

    /*
     * (non-Javadoc)
     * @see
     * net.rim.shared.service.ServiceBroker#publishService(java.lang.String,net
     * .rim.shared.management.ObjectManagementPolicy,net.rim.shared.management.
     * ManagedObjectFactory)
     */
    public void publishService(String serviceName, ObjectManagementPolicy managementPolicy,
            ManagedObjectFactory factory) throws ServiceException {
        if (serviceName == null) {
            throw new ServiceException(SharedLogger.getResource("PUBLISH_SERVICENAME_NULL"));
        }
        if (managementPolicy == null) {
            throw new ServiceException(SharedLogger.getResource("PUBLISH_OBJMANAGEPOLICY_NULL"));
        }
        if (factory == null) {
            throw new ServiceException(SharedLogger.getResource("PUBLISH_MANAGEOBJFACTORY_NULL"));
        }

        // attempt to add this to our catalog
        if (!serviceRecords.containsKey(serviceName)) {
            serviceRecords.put(serviceName, new ServiceRecord(serviceName, managementPolicy, factory));
        }

    }// publishService(String,ObjectManagementPolicy,ManagedObjectFactory)

    /*
     * (non-Javadoc)
     * @see
     * net.rim.shared.service.ServiceBroker#publishService(java.lang.String,java
     * .lang.String, java.lang.String)
     */
    public void publishService(String serviceName, String managementPolicyClassName, String managedObjectFactory)
            throws ServiceException {
        if (serviceName == null) {
            throw new ServiceException(SharedLogger.getResource("PUBLISH_SERVICENAME_NULL"));
        }
        if (managementPolicyClassName == null) {
            throw new ServiceException(SharedLogger.getResource("PUBLISH_OBJMANAGEPOLICYCLASS_NULL"));
        }
        if (managedObjectFactory == null) {
            throw new ServiceException(SharedLogger.getResource("PUBLISH_FACTORYCLASS_NULL"));
        }

        // attempt to add this to the catalog
        if (!serviceRecords.containsKey(serviceName)) {
            serviceRecords.put(serviceName, new ServiceRecord(serviceName, managementPolicyClassName,
                    managedObjectFactory));
        }

    }// publishService(String,String,String)

    /*
     * (non-Javadoc)
     * @see net.rim.shared.service.ServiceBroker#getAllListedServices()
     */
    public String[] getAllListedServices() {

        // A zero-length array lets toArray allocate a String[] of the right size. An empty catalog
        // yields an empty array, not null.
        String[] returnval = new String[0];
        return serviceRecords.keySet().toArray(returnval);
    }// getAllListedServices()

    /*
     * (non-Javadoc)
     * @see net.rim.shared.service.ServiceBroker#getServiceFactory(java.lang.String)
     */
    public ManagedObjectFactory getServiceFactory(String serviceName) throws ServiceException {
        if (serviceName == null) {
            throw new ServiceException(SharedLogger.getResource("GETFACTORY_SERVICENAME_NULL"));
        }
        // Unlike acquireService, an unknown name returns null here instead of throwing.
        ServiceRecord record = (ServiceRecord) serviceRecords.get(serviceName);
        if (record != null) {
            return record.getFactory();
        }
        return null;
    }// getServiceFactory(String)
    
    /*
     * (non-Javadoc)
     * @see net.rim.shared.service.ServiceBroker#getObjManagementPolicy(java.lang.String)
     */
    public ObjectManagementPolicy getObjManagementPolicy(String serviceName) throws ServiceException {
        if (serviceName == null) {
            throw new ServiceException(SharedLogger.getResource("GETOBJ_SERVICENAME_NULL"));
        }
        ServiceRecord record = (ServiceRecord) serviceRecords.get(serviceName);
        if (record != null) {
            return record.getManagementPolicy();
        }
        return null;
    }// getObjManagementPolicy(String)

    /*
     * (non-Javadoc)
     * @see net.rim.shared.service.ServiceBroker#removeAllServices()
     */
    public void removeAllServices() {
        // clear the records
        serviceRecords.clear();
    }// removeAllServices()

    /*
     * (non-Javadoc)
     * @see
     * net.rim.shared.service.ServiceBroker#containsService(java.lang.String)
     */
    public boolean containsService(String serviceName) {
        // A null name returns false, because Hashtable would throw on a null key.
        if (serviceName != null) {
            return serviceRecords.containsKey(serviceName);
        }
        return false;
    }// containsService(String)

}// ServiceBrokerDefault
