/*
 * Creates a StatisticsMonitor service, either from the properties captured at construction or from
 * properties passed in, and initializes it before returning it. Any exception during construction
 * or initialization becomes a ManagementException carrying the message.
 */
package net.rim.ippp.monitor;

import java.util.Properties;

import net.rim.ippp.server.core.framework.broker.BaseService;
import net.rim.shared.management.ManagementException;
import net.rim.ippp.server.core.framework.broker.ServiceFactory;
import net.rim.ippp.monitor.persistence.StatisticsMonitor;

/**
 * Builds a StatisticsMonitor, by default from the properties given at construction.
 */
public class StatisticsFactory implements ServiceFactory {
   private Properties properties;

   public StatisticsFactory(Properties properties) {
      this.properties = properties;
   }

   /**
    * Each call builds a new monitor from the stored properties.
    */
   public BaseService create() throws ManagementException {
      return this.create(this.properties);
   }

   public BaseService create(Properties properties) throws ManagementException {
      try {
         StatisticsMonitor monitor = new StatisticsMonitor();
         monitor.initialize(properties);
         return monitor;
      } catch (Exception e) {
         // Only the message is kept, not the original exception type or stack trace.
         throw new ManagementException(e.getMessage());
      }
   }
}
