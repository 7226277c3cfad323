/*
 * Keeps a table from names to ServiceEntry records and drives the life cycle of the services in
 * it. Each lookup goes through the entry's management policy, which hands out and takes back the
 * Service2 object. startServices and stopServices first walk a fixed start or stop order, then any
 * remaining names in table order. Those two walks and updateServices are serialized on one private
 * monitor. Publishing keeps the first entry registered under a name, and subclasses supply init
 * and initializeServiceRecords.
 */
package net.rim.ippp.mds.server.core.service;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.pool.ManagementPolicy;
import net.rim.ippp.pool.ManagedObjectFactory;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceBroker;

/**
 * Abstract class for organizing and managing Services.
 * This class is mainly responsible for managing a pool of Service objects.
 * It contains a starting and stopping order for starting up or shutting down
 * the published Services.
 * @see net.rim.shared.service.ServiceBroker
 */
public abstract class ServiceRegistry implements ServiceBroker {
        
  /**
   * Maps a service name String to its ServiceEntry; Hashtable synchronizes single get and put
   * calls, while the start, update and stop walks also hold lockMonitor.
   */
  public Hashtable services;
  
  /**
   * The stop order is the start order reversed, so LOG starts first and stops last, and Admin
   * starts last and stops first.
   */
  public String stopOrder[] = { "Admin", "AUTHORIZATION", "Monitor", "JDBC", "LOG" };
  public String startOrder[] = { "LOG", "JDBC", "Monitor", "AUTHORIZATION", "Admin" };
  
  /**
   * Guards only the start, update and stop walks; acquire, release and publish do not take it.
   */
  private Object lockMonitor;
  
  /**
   * A mutex handed out to callers for their own critical sections; nothing in this class acquires
   * it.
   */
  public ServiceLock taskLock;
  
  public ServiceRegistry() {
    services = new Hashtable();
    lockMonitor = new Object();
    if (taskLock == null) {
      taskLock = new ServiceLock();
    }
  }

  public ServiceLock getTaskLock() {
    if (taskLock == null) {
      taskLock = new ServiceLock();
    }
    return taskLock;
  }
  
  public Service2 acquireService(String name) throws PushServiceException {
    if (name == null) {
      throw new PushServiceException(SharedLogger.getResource("ACQUIRE_SERVICENAME_NULL"));
    }
    ServiceEntry s = (ServiceEntry) services.get(name);
    if (s == null) {
      throw new PushServiceException(SharedLogger.getResource("ACQUIRE_SERVICE_WITH_NAME") + " " + name + " " + SharedLogger.getResource("DOES_NOT_EXIST"));
    }
    try {
      // The policy decides which instance is returned; callers hand it back through releaseService
      // under the same name.
      return (Service2) s.getObjManagementPolicy().acquire();
    } catch (ManagementException e) {
      throw new PushServiceException(e.getMessage());
    }    
  }
  
  public Service2 acquireService(String name, Properties props) throws PushServiceException {
    if (name == null) {
      throw new PushServiceException(SharedLogger.getResource("ACQUIRE_SERVICENAME_NULL"));
    }
    if (props == null) {
      throw new PushServiceException(SharedLogger.getResource("ACQUIRE_INITIALDATA_NULL"));
    }
    ServiceEntry s = (ServiceEntry) services.get(name);
    if (s == null) {
      throw new PushServiceException(SharedLogger.getResource("ACQUIRE_SERVICE_WITH_NAME") + " " + name + " " + SharedLogger.getResource("DOES_NOT_EXIST"));
    }
    try {
      // Unlike the one-argument form, the properties reach the policy's acquire, and null
      // properties are rejected before the lookup.
      return (Service2) s.getObjManagementPolicy().acquire(props);      
    } catch (ManagementException e) {
      throw new PushServiceException(e.getMessage());
    }    
  }
  
  /**
   * A null name or service, or an unknown name, makes this a no-op, and any failure from the
   * policy's release is swallowed.
   */
  public void releaseService(String name, Service2 s_) {
    if (name == null || s_ == null) {
      return;
    }
    ServiceEntry s = (ServiceEntry ) services.get(name);
      if (s != null) {
        try {
          s.getObjManagementPolicy().release(s_);
        } catch (Exception e) {
          // ignore  
        }
      }
  }
  
  public void startServices(Properties props) throws PushServiceException {
    if (props == null) {
      throw new PushServiceException(SharedLogger.getResource("ACQUIRE_INITIALDATA_NULL"));
    }
    synchronized (lockMonitor) {
      // The walk uses a clone so names handled in the ordered pass can be removed without changing
      // the registry's own table.
      Hashtable temp = (Hashtable)services.clone();
      Service2 s = null;
      ServiceEntry sEntry = null;
      try{
        for (int i=0; i<startOrder.length; i++) {
          sEntry = (ServiceEntry)temp.get(startOrder[i]);
          if (sEntry != null) {
            s = (Service2) sEntry.getObjManagementPolicy().acquire(props);
            // A service that is already running is skipped and stays in temp, so the second pass
            // acquires it again and skips it again.
            if (s != null && !s.isRunning()) {
              s.attach(this);
              s.initialize();    
              temp.remove(startOrder[i]);
            }
          }
        }
        // Names outside startOrder start here in Hashtable enumeration order, which follows no
        // fixed sequence.
        Enumeration e = temp.keys();
        while (e.hasMoreElements()) {
          sEntry = (ServiceEntry) temp.get(e.nextElement());
          if (sEntry != null) {
            s = (Service2) sEntry.getObjManagementPolicy().acquire(props);
            if (s != null && !s.isRunning()) {
              s.attach(this);
              s.initialize();
            }
          }
        }
      } catch (ManagementException pe) {
        // A PushServiceException from initialize is not caught here; it propagates as is, ends the
        // walk, and leaves services that already started running.
        throw new PushServiceException(pe.getMessage());
      } finally {
        temp.clear();
        temp = null;
      }
    }
  }
  
  public void updateServices(Properties props) throws PushServiceException {
    synchronized (lockMonitor) {
      try {
        Service2 s = null;
        ServiceEntry sEntry = null;
        Enumeration e = services.keys();
        while (e.hasMoreElements()) {
          String key = (String)e.nextElement();
          sEntry = (ServiceEntry) services.get(key);
          if (sEntry != null) {
            // Every entry, running or not, gets the no-argument acquire and is reconfigured with
            // the same props, in table order.
            s = (Service2) sEntry.getObjManagementPolicy().acquire();
            if (s != null) {              
              s.reconfigure(props);              
            }
          }
        }
      } catch (ManagementException pe) {
        throw new PushServiceException(pe.getMessage());
      }
    }
  }
  
  public void stopServices() throws PushServiceException {
    synchronized (lockMonitor) {
      Hashtable temp = (Hashtable)services.clone();
      ServiceEntry sEntry = null;
      Service2 s = null;
      try {
        for (int i=0; i < stopOrder.length; i++) {
          sEntry = (ServiceEntry) temp.get(stopOrder[i]);
          if (sEntry != null) {
            s = (Service2) sEntry.getObjManagementPolicy().acquire();
            if (s.isRunning()) 
              s.shutdown();
            // Entries in stopOrder are removed whether or not they were running, so the second
            // pass covers only other names.
            temp.remove(stopOrder[i]);
          }
        }
        Enumeration e = temp.keys();
        while (e.hasMoreElements()) {
          sEntry = (ServiceEntry) temp.get(e.nextElement());
          s = (Service2) sEntry.getObjManagementPolicy().acquire();
          if (s.isRunning()) s.shutdown();
        }  
      } catch (ManagementException pe) {
        // A shutdown failure ends the walk, leaving services later in the order running.
        throw new PushServiceException(pe.getMessage());
      } finally {
        temp.clear();
        temp = null;
      }
    }
  }
  
  public Properties getServiceProperties(String name) throws PushServiceException {
    if (name == null) {
      throw new PushServiceException(SharedLogger.getResource("GETPROPS_SERVICENAME_NULL"));
    }
    // An unknown name throws from acquireService before the try, so release runs only for a
    // service that was acquired, even when getProperties throws.
    Service2 s = acquireService(name);
    try {
      return s.getProperties();
    } finally {
      releaseService(name, s);
    }
  }
  
  public void publishService(String name, ManagementPolicy objManagementPolicy, ManagedObjectFactory mof) throws PushServiceException {
    if (name == null) {
      throw new PushServiceException(SharedLogger.getResource("PUBLISH_SERVICENAME_NULL"));
    }
    if (objManagementPolicy == null) {
      throw new PushServiceException(SharedLogger.getResource("PUBLISH_OBJMANAGEPOLICY_NULL"));
    }
    if (mof == null) {
      throw new PushServiceException(SharedLogger.getResource("PUBLISH_MANAGEOBJFACTORY_NULL"));
    }
    // If the name is already published, the new policy and factory are discarded without error.
    if (!services.containsKey(name)) {
      services.put(name, new ServiceEntry(name, objManagementPolicy, mof));
    }
  }
  
  public void publishService(String name, String objManagementPolicyClass, String serviceFactoryClass) throws PushServiceException {
    if (name == null) {
      throw new PushServiceException(SharedLogger.getResource("PUBLISH_SERVICENAME_NULL"));
    }
    if (objManagementPolicyClass == null) {
      throw new PushServiceException(SharedLogger.getResource("PUBLISH_OBJMANAGEPOLICYCLASS_NULL"));
    }
    if (serviceFactoryClass == null) {
      throw new PushServiceException(SharedLogger.getResource("PUBLISH_FACTORYCLASS_NULL"));
    }
    if (!services.containsKey(name)) {
      // The classes are loaded here, so a bad class name fails at publish time rather than at
      // first acquire.
      services.put(name, new ServiceEntry(name, objManagementPolicyClass, serviceFactoryClass));
    }
  }
  
  public String[] getAllListedServices() {
    String[] l = new String[0];
    // Passing an empty array lets toArray allocate one of the right size; the order follows the
    // Hashtable key set.
    return (String[])services.keySet().toArray(l);
  }  
  
  public abstract void init();
  
  public abstract void initializeServiceRecords();
  
  /**
   * Gets the service factory for the specified service name from the pool
   * @param name the service name to check
   * @return an instance of ManagedObjectFactory
   */
  public ManagedObjectFactory getServiceFactory(String name) throws PushServiceException {
    if (name == null) {
      throw new PushServiceException(SharedLogger.getResource("GETFACTORY_SERVICENAME_NULL"));
    }    
    ServiceEntry s = (ServiceEntry) services.get(name);
    if (s != null) {
      return ServiceEntry.factoryOf(s);
    }
    // An unknown name yields null rather than an exception, as in getObjManagementPolicy below.
    return null;
  }

  
  public ManagementPolicy getObjManagementPolicy(String name) throws PushServiceException {
    if (name == null) {
      throw new PushServiceException(SharedLogger.getResource("GETOBJ_SERVICENAME_NULL"));
    }
    ServiceEntry s = (ServiceEntry) services.get(name);
    if (s != null) {
      return ServiceEntry.policyOf(s);
    }
    return null;    
  }
  
  public void removeAllServices() {
    // Entries are dropped without dispose() or shutdown, so their policies are not cleared here.
    services.clear();
  }
  
  /**
   * Checks if the service local pool contains the specified service name
   * @param name the service name to check
   * @return true if the service is local pool, false if not
   */
  public boolean containsService(String name) {
    // A null name returns false instead of reaching Hashtable.containsKey, which throws on null.
    if (name != null) {
      return services.containsKey(name);
    }
    return false;
  }
}
