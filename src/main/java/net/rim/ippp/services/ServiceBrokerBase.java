/*
 * Registry of named services, each held as a record that pairs a management policy with the
 * factory given to that policy, plus lifecycle passes over them. Services are published by name,
 * and the first publish of a name wins. Acquire and release go through the record's policy. Start,
 * update and stop each hold one private monitor, so on one broker these passes do not overlap.
 * Start and stop walk a copy of the registry: first the names in their order arrays, then every
 * other name. Subclasses supply init and initializeServiceRecords.
 */
package net.rim.ippp.services;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.shared.management.ManagementException;
import net.rim.ippp.broker.ManagementPolicy;
import net.rim.ippp.broker.ServiceFactory;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceBroker;

public abstract class ServiceBrokerBase
    implements ServiceBroker {
    /**
     * Names stopped first, in this order. It is startOrder reversed, so LOG comes up first and
     * goes down last. A listed name that was never published is skipped.
     */
    public String[] stopOrder = {
        "Admin", "AUTHORIZATION", "Monitor", "JDBC", "LOG"
    };

    /**
     * Names started first, in this order. Every other published service follows in Hashtable
     * enumeration order, which is unspecified.
     */
    public String[] startOrder = {
        "LOG", "JDBC", "Monitor", "AUTHORIZATION", "Admin"
    };
    /**
     * Maps a published name to its record. Hashtable refuses null keys and values, so every entry
     * has a real record.
     */
    public Hashtable<String, ServiceRecord> services;

    /**
     * Monitor held by startServices, updateServices and stopServices. Publish, acquire and release
     * do not take it.
     */
    private Object lock;
    public ServiceLock taskLock;

   public ServiceBrokerBase()
   {
        services = new Hashtable();
        lock = new Object();
        if(taskLock==null) {
            taskLock = new ServiceLock();
        }
    }

    public ServiceLock getTaskLock()
    {
        if(taskLock==null) {
            taskLock = new ServiceLock();
        }
        return taskLock;
    }

    public abstract void init();

    /**
     * Unknown names raise ServiceException; a ManagementException from the policy is rewrapped keeping
     * only its message.
     */
    public ManagedService acquireService(String name) throws ServiceException {
        if(name==null) {
            throw new ServiceException(SharedLogger.getResource("ACQUIRE_SERVICENAME_NULL"));
        }

        ServiceRecord record = (ServiceRecord)services.get(name);
        if(record==null) {
            throw new ServiceException(SharedLogger.getResource("ACQUIRE_SERVICE_WITH_NAME") + " " +
                                       name + " " + SharedLogger.getResource("DOES_NOT_EXIST"));
        }
        try {
            return (ManagedService)record.getPolicy().acquire();
        } catch(ManagementException e) {
            throw new ServiceException(e.getMessage());
        }
    }


    /**
     * Same lookup as the one-argument form, but the properties are passed to the policy's acquire.
     * Null properties are refused before the name is looked up.
     */
    public ManagedService acquireService(String name, Properties properties) throws ServiceException {
        if(name==null) {
            throw new ServiceException(SharedLogger.getResource("ACQUIRE_SERVICENAME_NULL"));
        }
        if(properties==null) {
            throw new ServiceException(SharedLogger.getResource("ACQUIRE_INITIALDATA_NULL"));
        }
        ServiceRecord record = (ServiceRecord)services.get(name);
        if(record==null) {
            throw new ServiceException(SharedLogger.getResource("ACQUIRE_SERVICE_WITH_NAME") + " " +
                                       name + " " + SharedLogger.getResource("DOES_NOT_EXIST"));
        }
        try {
            return (ManagedService)record.getPolicy().acquire(properties);
        } catch(ManagementException e) {
            throw new ServiceException(e.getMessage());
        }
    }


    /**
     * Best effort. Null arguments, unknown names and any exception from the policy's release are
     * all ignored, so the caller gets no sign that a release failed.
     */
    public void releaseService(String name, ManagedService service) {
        if(service==null || name==null) {
            return;
        }
        ServiceRecord record = (ServiceRecord)services.get(name);
        if(record==null) {
            return;
        }
        try {
            record.getPolicy().release(service);
        } catch(Exception e) {
        }
    }


    /**
     * Starts every published service with the given properties. A ManagementException aborts the pass,
     * and services already started stay started.
     */
    public void startServices(Properties properties) throws ServiceException {
        if(properties==null) {
            throw new ServiceException(SharedLogger.getResource("ACQUIRE_INITIALDATA_NULL"));
        }
        synchronized(lock) {
            ServiceRecord record;
            ManagedService service;

            // Shallow copy, so entries can be removed to mark them done without touching the live
            // registry; the record objects are shared with it.
            Hashtable startables = (Hashtable)services.clone();

            try {
                // init, set managed service's broker and start them
                for(int k=0 ; k<startOrder.length ; k++) {
                    // Ordered pass over startOrder. Each acquire gets the same properties, and the
                    // broker reference is set just before start so it is already in place while
                    // the service starts.
                    record = (ServiceRecord)startables.get(startOrder[k]);
                    if(record!=null) {
                        service = (ManagedService)record.getPolicy().acquire(properties);
                        if(service!=null && !service.isStarted()) {
                            service.setServiceBroker(this);
                            service.start();
                            // A name is removed only when its service was started here. One that
                            // was already running stays in the copy, is acquired again in the
                            // second pass and is skipped there by its isStarted check.
                            startables.remove(startOrder[k]);
                        }
                    }
                }
                // all others...
                for (Enumeration e = startables.keys() ;
                        e.hasMoreElements() ;) {
                    // Remaining services, in enumeration order. A ServiceException thrown by a
                    // service's start is not caught here and ends the pass just as a
                    // ManagementException does.
                    record = (ServiceRecord)startables.get(e.nextElement());
                    if(record!=null) {
                        service = (ManagedService)record.getPolicy().acquire(properties);
                        if(service!=null && !service.isStarted()) {
                            service.setServiceBroker(this);
                            service.start();
                        }
                    }
                }
            } catch(ManagementException e) {
                throw new ServiceException(e.getMessage());
            } finally{
                // Runs on success and on failure. Clearing the copy removes only its own entries;
                // the registry is untouched.
                startables.clear();
                startables = null;
            }

        }
    }


    /**
     * Passes the properties, not checked for null, to reconfigure on every published service,
     * acquiring each without properties. The first ManagementException stops the loop, so later
     * services are left unconfigured.
     */
    public void updateServices(Properties properties) throws ServiceException {
        synchronized(lock) {
            ServiceRecord record;
            String serviceName;

            try {
                for(Enumeration enumeration = services.keys() ;
                        enumeration.hasMoreElements() ;) {
                    serviceName = (String)enumeration.nextElement();
                    record = (ServiceRecord)services.get(serviceName);
                    if(record!=null) {
                         ManagedService service = (ManagedService)record.getPolicy().acquire();
                         if(service!=null) {
                            service.reconfigure(properties);
                         }
                    }
                }
            } catch(ManagementException e) {
                throw new ServiceException(e.getMessage());
            }
        }
    }

    public void stopServices()
        throws ServiceException {
        synchronized(lock) {
            ServiceRecord record;
            ManagedService service;
            // Copied for the same reason as in startServices: entries are removed as they are
            // handled.
            Hashtable stopables = (Hashtable)services.clone();


            try {
                for(int k=0 ; k<stopOrder.length ; k++) {
                    record = (ServiceRecord)stopables.get(stopOrder[k]);
                    if(record!=null) {
                        service = (ManagedService)record.getPolicy().acquire();
                        if(service!=null && service.isStarted()) {
                            service.stop();
                        }
                        // Unlike the start pass, a listed name is removed whether or not its
                        // service was running, so the second loop sees only unlisted names.
                        stopables.remove(stopOrder[k]);
                    }
                }
                // all others...
                for (Enumeration e = stopables.keys() ;
                            e.hasMoreElements() ;) {
                    // The value is cast without a null check, which holds because the copy comes
                    // from a Hashtable, where values cannot be null.
                    service = (ManagedService)((ServiceRecord)
                                            stopables.get(e.nextElement())).getPolicy().acquire();
                    if(service!=null && service.isStarted()) {
                        service.stop();
                    }
                }
            } catch(ManagementException e) {
                // A failure here leaves the remaining services running.
                throw new ServiceException(e.getMessage());
            } finally {
                stopables.clear();
                stopables = null;
            }

        }
    }


    /**
     * Goes through acquireService, so an unknown name raises the same does-not-exist
     * ServiceException.
     */
    public Properties getServiceProperties(String serviceName) throws ServiceException {
        if(serviceName==null) {
            throw new ServiceException(SharedLogger.getResource("GETPROPS_SERVICENAME_NULL"));
        }

        final ManagedService service = acquireService(serviceName);
        return service.getProperties();
    }

    /**
     * Publishing a name that already exists does nothing and keeps the first record. A new record
     * links the factory into the policy, and that step can throw ServiceException.
     */
    public void publishService(String serviceName, ManagementPolicy policy, ServiceFactory factory) throws ServiceException {
        if(serviceName==null) {
            throw new ServiceException(SharedLogger.getResource("PUBLISH_SERVICENAME_NULL"));
        }
        if(policy==null) {
            throw new ServiceException(SharedLogger.getResource("PUBLISH_OBJMANAGEPOLICY_NULL"));
        }
        if(factory==null) {
            throw new ServiceException(SharedLogger.getResource("PUBLISH_MANAGEOBJFACTORY_NULL"));
        }
        if(!services.containsKey(serviceName)) {
            services.put(serviceName, new ServiceRecord(serviceName, policy, factory));
        }
    }


    /**
     * Reflective variant: both arguments must name classes with public no-argument constructors,
     * and both are instantiated at once when the name is new. A duplicate name instantiates
     * nothing.
     */
    public void publishService(String serviceName, String policyName, String factoryName) throws ServiceException {
        if(serviceName==null) {
            throw new ServiceException(SharedLogger.getResource("PUBLISH_SERVICENAME_NULL"));
        }
        if(policyName==null) {
            throw new ServiceException(SharedLogger.getResource("PUBLISH_OBJMANAGEPOLICYCLASS_NULL"));
        }
        if(factoryName==null) {
            throw new ServiceException(SharedLogger.getResource("PUBLISH_FACTORYCLASS_NULL"));
        }
        if(!services.containsKey(serviceName)) {
            services.put(serviceName, new ServiceRecord(serviceName, policyName, factoryName));
        }
    }


    /**
     * Returns a new array of names in Hashtable order. Example: with LOG and JDBC published, the
     * result has two elements in unspecified order.
     */
    public String[] getAllListedServices() {
        String nothing[] = {};
        return services.keySet().toArray(nothing);
    }


    public abstract void initializeServiceRecords();

    /**
     * Unknown names return null; only a null name throws.
     */
    public ServiceFactory getServiceFactory(String serviceName) throws ServiceException {
        if(serviceName==null) {
            throw new ServiceException(SharedLogger.getResource("GETFACTORY_SERVICENAME_NULL"));
        }

        ServiceRecord record = (ServiceRecord)services.get(serviceName);
        if(record!=null) {
            return ServiceRecord.factoryOf(record);
        }
        return null;
    }


    /**
     * Same rule as getServiceFactory: null for an unknown name, an exception only for a null name.
     */
    public ManagementPolicy getObjManagementPolicy(String serviceName) throws ServiceException {
        if(serviceName==null) {
            throw new ServiceException(SharedLogger.getResource("GETOBJ_SERVICENAME_NULL"));
        }

        ServiceRecord record = (ServiceRecord)services.get(serviceName);
        if(record!=null) {
            return ServiceRecord.policyOf(record);
        }
        return null;
    }


    /**
     * Drops every record without stopping any service and without disposing any record.
     */
    public void removeAllServices() {
        services.clear();
    }


    public boolean containsService(String serviceName) {
        if(serviceName!=null) {
            return services.containsKey(serviceName);
        }
        return false;
    }



    /**
     * Binds a service name to a policy and to the factory that was handed to that policy through
     * setFactory.
     */
    private static class ServiceRecord {
        private final String name;
        private ManagementPolicy policy = null;
        private ServiceFactory factory;

        /**
         * Any checked reflection failure, or a ManagementException from setFactory, becomes a
         * ServiceException that carries only the message.
         */
        public ServiceRecord(String name, String policyName, String factoryName) throws ServiceException {
            this.name = name;
            try {
                policy = (ManagementPolicy)Class.forName(policyName).newInstance();
                factory = (ServiceFactory)Class.forName(factoryName).newInstance();
                policy.setFactory(factory);
            } catch(ManagementException e) {
                throw new ServiceException(e.getMessage());
            } catch(ClassNotFoundException e) {
                throw new ServiceException(e.getMessage());
            } catch(InstantiationException e) {
                throw new ServiceException(e.getMessage());
            } catch(IllegalAccessException e) {
                throw new ServiceException(e.getMessage());
            }
        }

        /**
         * policy must be non-null; both publishService overloads check this before constructing a
         * record.
         */
        public ServiceRecord(String name, ManagementPolicy policy,
                             ServiceFactory factory) throws ServiceException {
            try {
                this.name = name;
                this.policy = policy;
                this.factory = factory;
                this.policy.setFactory(this.factory);
            } catch(ManagementException ex) {
                throw(new ServiceException(ex.getMessage()));
            }
        }
        public String getName() {
            return name;
        }
        public ManagementPolicy getPolicy() {
            return policy;
        }
        public ServiceFactory getFactory() {
            return factory;
        }
        /**
         * Destroys the policy and drops both references, after which the record can no longer
         * serve acquires.
         */
        public void dispose()
        {
            policy.destroy();
            policy = null;
            factory = null;
        }

        /**
         * Static equivalents of getFactory and getPolicy.
         */
        public static ServiceFactory factoryOf(ServiceRecord eachRecord)
        {
            return eachRecord.factory;
        }

        public static ManagementPolicy policyOf(ServiceRecord eachRecord)
        {
            return eachRecord.policy;
        }
    }
}
