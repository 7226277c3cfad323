/*
 * Builds the monitor service for the management layer. The factory keeps the properties it was
 * constructed with and uses them when no others are given. It initialises each new service before
 * returning it, and turns any failure into a ManagementException.
 */
package net.rim.shared.service.monitor;

import java.util.Properties;

import net.rim.shared.management.ManagedObject;
import net.rim.shared.management.ManagedObjectFactory;
import net.rim.shared.management.ManagementException;
import net.rim.shared.service.monitor.impl.MonitorServiceImpl;

/**
 * Factory class used to instantiate monitor service objects.
 */
public class MonitorServiceFactory implements ManagedObjectFactory {

    private Properties properties;

   /**
    * Constructor.
    * @param properties the service properties
    */
   public MonitorServiceFactory(Properties properties) {
      this.properties = properties;
   }

   // --------------------------------------------------------------------------------
   // Implementation of ManagedObjectFactory interface
   // --------------------------------------------------------------------------------

	/**
	 * @see net.rim.shared.management.ManagedObjectFactory#createManagedObject()
	 */
   public ManagedObject createManagedObject() throws ManagementException {
      // Falls back to the properties passed to the constructor.
      return createManagedObject(properties);
   }

	/**
	 * @see net.rim.shared.management.ManagedObjectFactory#createManagedObject(Properties)
	 */
   public ManagedObject createManagedObject(Properties properties) throws ManagementException {
      try {
         MonitorServiceImpl monitorService = new MonitorServiceImpl();
         // init runs before the object is returned, so callers never receive a service that has
         // not been initialised.
         monitorService.init(properties);
         return monitorService;
      }
      catch (Exception e) {
         // Only the message of the original exception is carried over; its type and stack trace
         // are not kept.
         throw new ManagementException(e.getMessage());
      }
   }
}
