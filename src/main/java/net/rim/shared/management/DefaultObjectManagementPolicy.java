package net.rim.shared.management;

import java.util.Properties;

import net.rim.shared.LogCode;

/**
 * Default ObjectManagementPolicy for shared services.<br>
 * This policy allows to manage ManagedObject which do not required any recycling preprocessing.<br>
 */
public class DefaultObjectManagementPolicy implements ObjectManagementPolicy, LogCode {

  /*
   * ManagedObjectFactory assigned to this ObjectManagementPolicy
   */
  private ManagedObjectFactory managedObjectFactory = null ;

  /**
   * Create a ManagedObject with defined properties.
   * 
   * @param Properties
   * @return ManagedObject
   * @throws ManagementException
   */
  public ManagedObject aquireManagedObject(Properties properties) throws ManagementException {
    // The factory is checked on every call because assignManagedObjectCreator accepts null and
    // clear() resets it. Acquiring after clear() therefore fails with ManagementException rather
    // than NullPointerException.
    if (managedObjectFactory == null)
      throw new ManagementException("A ManagedObjectFactory was found null. A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy") ;
    return managedObjectFactory.createManagedObject(properties) ;
  }

  /**
   * Create a ManagedObject with default properties.
   * 
   * @return ManagedObject
   * @throws ManagementException
   */
  public ManagedObject aquireManagedObject() throws ManagementException {
    if (managedObjectFactory == null)
      throw new ManagementException("A ManagedObjectFactory was found null. A ManagedObjectFactory has to be assigned to this ObjectManagementPolicy") ;
    return managedObjectFactory.createManagedObject() ;
  }

  /**
   * Assign the ManagedObjectFactory used to create ManagedObjects.
   * 
   * @param ManagedObjectFactory
   * @throws ManagementException
   */
  public void assignManagedObjectCreator(ManagedObjectFactory managedObjectFactory) throws ManagementException {
    this.managedObjectFactory = managedObjectFactory ;
  }

  /**
   * Invoke finalizeObject method of a ManagedObject
   * 
   * @param ManagedObject
   * @throws ManagementException
   */
  public void releaseManagedObject(ManagedObject managedObject) throws ManagementException {
    // No pooling or recycling happens in this policy: the object is handed to its finalizeObject
    // and nothing is kept.
    managedObject.finalizeObject() ;
  }

  /**
   * Because this policy keeps no objects, removing one is the same as releasing it.
   */
  public void removeManagedObject(ManagedObject o) throws ManagementException {
    releaseManagedObject(o) ;
  }

  /**
   * Clear the assigned ManagedObjectFactory.
   */
  public void clear() {
    managedObjectFactory = null ;
  }

  /**
   * 
   * Return the policy's type, see ObjectManagementPolicy static types
   * 
   * @return integer
   * 
   */
  public int getType() {
    return 1 ;
  }
}
