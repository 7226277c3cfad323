/*
 * Lazily creates a singleton that loads a monitor client by reflection and caches it in a static
 * field.
 */
package net.rim.ippp.monitor;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class MonitorClientLocator {
   public static MonitorClientLocator INSTANCE = null;
   public static MonitorClient monitorClient = null;

   private MonitorClientLocator() {
   }

   public static MonitorClientLocator getInstance() {
      if (INSTANCE == null) {
         INSTANCE = new MonitorClientLocator();
      }

      return INSTANCE;
   }

   public MonitorClient getMonitorClient() {
      try {
         if (monitorClient == null) {
            // Any failure to load, create or cast the class is logged at info level and leaves the
            // client null, so later calls try again.
            Class c = Class.forName("net.rim.monitor.MonitorClient");
            if (c != null) {
               monitorClient = (MonitorClient)c.newInstance();
            }
         }
      } catch (Exception e) {
         SharedLogger.log(LogService.LEVEL_INFO, "Monitor RPC not available");
      }

      return monitorClient;
   }
}
