package net.rim.shared.service.jdbc;

import net.rim.shared.management.ManagedService;
import net.rim.shared.management.ServiceProvider;

/**
 * JdbcServiceProvider supplies the single JdbcService instance
 */

public class JdbcServiceProvider extends ServiceProvider
{
	/**
	 * Returns the instance of the JdbcService, creating it on first use
	 */
	@Override
	public ManagedService getInstance()
	{
		// Created on the first call only; every later call returns the same object.
		if (instance == null)
			instance = new JdbcServiceImpl();
		return instance;
	}
}
