package net.rim.shared.management;

import java.util.List;
import java.util.Properties;

/**
 * An <code>ManagedObjectManager</code> is like <code>ManagedObjectFactory</code>
 * but it manages a set of <code>ManagedObject</code>. 
 *  
 * 
 */
public interface ManagedObjectManager {

  /**
   * Returns the object represented by this class.
   * @return Object the expected object.
   * @exception ManagementException if the reference is no longer valid.
   */
  public ManagedObject acquireManagedObject() throws ManagementException;

  /**
   * Returns the object represented by this class.
   * @return Object the expected object.
   * @exception ManagementException if the reference is no longer valid.
   */
  public ManagedObject acquireManagedObject(Properties properties) throws ManagementException;

  /**
   * Releases the use of this object.
   * @param managedObject the object to return to this manager.
   * @exception ManagementException when the object can's be released. 
   */
  public void releaseManagedObject(ManagedObject managedObject) throws ManagementException;

  /**
   * Returns the total number of object free that can be aquired in this ManagedObjectManager.
   * @return int the size of unused objects.
   */
  public int getPoolSize();

  /**
   * Returns the total number of object in use in this ManagedObjectManager.
   * @return int the size of the objects in use.
   */
  public int getActiveCount();
  
  /**
   * Returns the total number of object managed by this ManagedObjectManager.
   * @return int the number of managed objects.
   */
  public int getCreatedCount();

  /**
   * New <code>ManagedObject</code> creator are defined here (see <code>ManagedObjectFactory</code>)
   */
  public void assignManagedObjectCreator(ManagedObjectFactory ManagedObjectFactory);

  /**
   * Returns the current used <code>ManagedObject</code> in this ManagedObjectManager.  
   */
  public List getManagedObjects();
  
  /**
   * Returns the all <code>ManagedObject</code> in this ManagedObjectManager.  
   */
  public List getAllManagedObjects();  
    
  /**
   * Shuts down this <code>ManagedObjectManager</code>
   * @exception ManagementException if the shutdown of this ManagedObjectManager was not done cleanly
   */
  public void shutdown() throws ManagementException;

  /**
   * Removes all class definition from this ManagedObjectManager.
   */
  public void clear();

}
