package net.rim.shared.management;

import java.util.Properties;

import net.rim.shared.LogCode;

/**
 * FactoryObjectManagementPolicy is an <code>ObjectManagementPolicy</code> that directely uses a factory to aquire and recycle
 * objects. That is, no management on objects are done here.
 *  
 */

public class FactoryObjectManagementPolicy implements ObjectManagementPolicy, LogCode {

  /** the object factory * */
  private ManagedObjectFactory managedObjectFactory;

  /**
   * Returns the <code>ManagedObject</code> created by the factory with the given properties.
   * 
   * @return ManagedObject the expected managed object.
   */
  public ManagedObject aquireManagedObject(Properties prop) throws ManagementException {

    // A factory must be assigned through assignManagedObjectCreator first, and again after
    // clear().
    if (managedObjectFactory == null) {
      throw new ManagementException(
          "A ManagedObjectFactory was found null. A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy");
    }

    // Every call creates a new object; nothing is pooled or tracked.
    ManagedObject managedObject = managedObjectFactory.createManagedObject(prop);
    return managedObject;
  }

  /**
   * @see net.rim.shared.management.ObjectManagementPolicy#aquireManagedObject()
   */
  public ManagedObject aquireManagedObject() throws ManagementException {
    
    if (managedObjectFactory == null) {
      throw new ManagementException(
          "A ManagedObjectFactory was found null. A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy");
    }

    ManagedObject managedObject = managedObjectFactory.createManagedObject();
    return managedObject;
    
  }
  
  /**
   * New <code>ManagedObject</code> factory is defined here.
   * @param managedObjectCreator 
   * @throws ManagementException 
   */
  @Override
  public void assignManagedObjectCreator(ManagedObjectFactory managedObjectCreator) throws ManagementException {
    // This replaces any earlier factory. Passing null makes the acquire methods throw.
    this.managedObjectFactory = managedObjectCreator;
  }
    
  public void releaseManagedObject(ManagedObject obj) throws ManagementException {
    
    // No pool keeps the object, so release finalizes it at once. A null obj throws
    // NullPointerException. Nulling the parameter affects only this method.
    obj.finalizeObject();
    obj = null;    
  }
  
  public void removeManagedObject(ManagedObject obj) throws ManagementException {
    // Under this policy, removing an object is the same as releasing it.
    releaseManagedObject(obj);
  }

  public void clear() {

    this.managedObjectFactory = null;
  }

  public int getType() {
    return 1;
  }
}
