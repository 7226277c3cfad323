package net.rim.shared.management;

import java.util.List;
import java.util.Properties;

/**
* A pool of managed objects.
*/
public interface ObjectPool {

	/**
	 * Each object acquired from the pool is meant to be returned through releaseObject.
	 */
	public ManagedObject acquireObject() throws ManagementException;

	/**
	* Acquires an object, using the supplied properties.
	*/
	public ManagedObject acquireObject(Properties prop) throws ManagementException;

	/**
	* Returns an object to the pool.
	*/
	public void releaseObject(ManagedObject obj) throws ManagementException;

	/**
	* Returns maxSize value
	*/
	public int getMaxSize();

	/**
	* Returns minSize value
	*/
	public int getMinSize();

	/**
	* Assigns a factory to this Pool to create new objects.
	*/
	public void assignFactory(ManagedObjectFactory factory);

	/**
	* Returns availableObjects List 
	*/
	public List getAvailableObjects();

	/**
	* Returns the number of active objects
	*/
	public int getActiveCount();

	/**
	* Returns active objects
	*/
	public List getActiveObjects();

	/**
	 * May fail with ManagementException while filling the pool.
	 */
	public void populate() throws ManagementException;

	/**
	* Returns whether the pool is full
	*/
	public boolean isFull();

	public void setAutoShrink(boolean autoShrink);

	/**
	 * Empties the pool. Whether held objects are finalized depends on the implementation.
	 */
	public void clear();
}
