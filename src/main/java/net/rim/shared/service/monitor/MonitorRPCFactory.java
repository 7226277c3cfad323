/*
 * Lazily creates one shared factory and one shared monitor RPC client, loading the client class by
 * name at runtime. When that class cannot be loaded or built, the method logs and returns null.
 */
package net.rim.shared.service.monitor;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

public class MonitorRPCFactory {
   static MonitorRPCFactory instance = null;
   static MonitorRPCClient client = null;

   private MonitorRPCFactory() {
   }
   public static MonitorRPCFactory getInstance() {
      if (instance == null) {
         instance = new MonitorRPCFactory();
      }
      return instance;
   }
   public MonitorRPCClient createMonitorRPCClient() {
      try {
         if (client == null) {
            // Because the class is looked up by name, this code does not need the client class to
            // compile.
            Class c = Class.forName("net.rim.monitor.MonitorClient");
            if (c != null){
               client = (MonitorRPCClient)c.newInstance();
            }
         }
      } catch(Exception e) {
         // Any failure leaves client null, so the next call tries to load the class again.
         SharedLogger.log(LogService.LEVEL_INFO, "Monitor RPC not available");
      }
      return client;
   }
}
