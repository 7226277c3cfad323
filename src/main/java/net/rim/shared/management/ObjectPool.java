package net.rim.shared.management;

import java.util.List;
import java.util.Properties;

/**
 * Objects move between the available list and the unavailable (in use) list. The current size
 * counts both.
 */
public interface ObjectPool {
      /**
       * Return an object from the pool
       */
    public ManagedObject aquire() throws ManagementException;
    /**
     * When the pool must create an object, these properties are passed to the factory.
     */
    public ManagedObject aquire(Properties properties) throws ManagementException;
      /**
       * Replace an object into the pool
       */
    public void release(ManagedObject managedObject) throws ManagementException;
      /**
       * Remove an object from the pool
       */
    public void remove(ManagedObject managedObject) throws ManagementException;
      /**
       * Get the maximum size of the objects in the pool
       */
    public int getMaxSize();
      /**
       * Get the minimum size of the objects in the pool
       */
    public int getMinSize();
    /**
    * Assign a ManagedObjectFactory
    */
     public void assignManagedObjectCreator(ManagedObjectFactory factory);
    /**
     * Get the objects available
     */
    public List getAvailablePool() ;
    /**
     * Get the current pool size
     */
    public int getCurrentPoolSize();
      /**
       * Return the objects in use
       */
    public List getUnavailablePool();
    /**
    * Initialize the pool
    */
    public void initialize() throws ManagementException;
    /**
     * Clear any resources
     */
     public void clear();
}
