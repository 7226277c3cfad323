package net.rim.shared.service.admin;

import net.rim.application.ipproxyservice.Features;

/**
 * This class provides an instance of DBStorageImpl 
 * or null, based on the available features.  Classes that 
 * need access to the storage implementation, can simply
 * call upon the storage interface to get null or the database 
 * implementation.
 * 
 */

class AdminStorageFactory 
{

	/**
	 * The storage implementation
	 */
	private AdminStorageInterface storage = null;
	
	/*
	 * Singleton instance 
	 */
	private static AdminStorageFactory instance = null;
		
	/**
	 * Creates the factory
	 */
	private AdminStorageFactory() { 
	}
	
	/**
	 * Returns the singleton StorageFactory object,
	 * creating it on first use.
	 * 
	 * @return the factory instance
	 */
	static AdminStorageFactory getInstance() {		
		// Lazy creation; the instance is kept for the rest of the process.
		if (instance == null) 
		{
			instance = new AdminStorageFactory();
		}
		return instance;
	}

	/**
	 * @return the current storage implementation
	 */
	AdminStorageInterface getStorage()
	{	
		// no storage without the db feature
		if((Features.hasFeature("db"))==false)
		{
			return null;	
		}				
		// Each call creates a new DBStorageImpl, so every caller holds its own storage object.
		return new DBStorageImpl();
	}
}
