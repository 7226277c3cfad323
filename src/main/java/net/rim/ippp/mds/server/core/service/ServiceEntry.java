/*
 * Holds one registry record: a service name bound to a management policy and the factory that
 * policy uses to create service objects. Both constructors wire the factory into the policy. The
 * string form loads both classes by name through reflection, using their no-argument constructors,
 * and rewraps loading failures as PushServiceException with only the message kept. After dispose()
 * clears the policy and drops both references, the getters return null.
 */
package net.rim.ippp.mds.server.core.service;

import net.rim.ippp.pool.ManagementException;
import net.rim.ippp.pool.ManagementPolicy;
import net.rim.ippp.pool.ManagedObjectFactory;

/**
 * Contains service information used to organize the service pool in ServiceRegistry
 * @see net.rim.ippp.mds.server.core.service.ServiceRegistry
 */
public class ServiceEntry {
  private ManagementPolicy objManagementPolicy = null;
  private final String name;
  private ManagedObjectFactory factory;
  
  public ServiceEntry(String name, String objManagementPolicyClass, String mofClass) throws PushServiceException {
    this.name = name;         
    try {
      // Both named classes need accessible no-argument constructors; a loaded class of the wrong
      // type fails the cast with ClassCastException, which none of the catches below handles.
      objManagementPolicy = (ManagementPolicy) (Class.forName(objManagementPolicyClass).newInstance());
      factory = (ManagedObjectFactory) (Class.forName(mofClass).newInstance());
      // setFactory runs only after both objects exist, so a failed load leaves the policy without
      // a factory.
      objManagementPolicy.setFactory(factory);      
    } catch (ManagementException pe) {
      throw new PushServiceException(pe.getMessage());
    } catch (ClassNotFoundException e) {
      throw new PushServiceException(e.getMessage());
    } catch (InstantiationException e) {
      throw new PushServiceException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new PushServiceException(e.getMessage());
    }
  }
  
  public ServiceEntry(String name, ManagementPolicy objManagementPolicy, ManagedObjectFactory mof) throws PushServiceException {
    try {
      this.name = name;
      this.objManagementPolicy = objManagementPolicy;
      this.factory = mof;
      // The caller's policy and factory are stored as given; a null policy throws
      // NullPointerException here, which is not rewrapped.
      this.objManagementPolicy.setFactory(factory);        
    } catch (ManagementException pe) {
      throw new PushServiceException(pe.getMessage());
    }
  }
  
  public String getName() {
    return name;
  }
  
  public ManagementPolicy getObjManagementPolicy() {
    return objManagementPolicy;
  }
  
  public ManagedObjectFactory getFactory() {
    return factory;
  }
  
  public void dispose() {
    // The policy is cleared before the references are dropped, so its managed objects are released
    // while it is still reachable.
    objManagementPolicy.clear();
    objManagementPolicy = null;
    factory = null;
  }

  /**
   * These static accessors read the fields directly and return the same values as getFactory() and
   * getObjManagementPolicy().
   */
  public static ManagedObjectFactory factoryOf(ServiceEntry s) {
    return s.factory;
  }
  
  public static ManagementPolicy policyOf(ServiceEntry s) {
    return s.objManagementPolicy;
  }
}
