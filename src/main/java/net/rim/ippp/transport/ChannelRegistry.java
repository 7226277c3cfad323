/*
 * Process-wide static store of the route and config tables, a Service reference and two flags,
 * shared by every sender and receiver thread. The tables must be set before a thread's configure()
 * runs, because configure looks up its connections in sendRoutes and sendConfig and would
 * otherwise dereference null. The stopped and logging flags are read by the run loops on each
 * packet.
 */
package net.rim.ippp.transport;

import java.util.Hashtable;

import net.rim.service.Service;

public class ChannelRegistry {

   private static Service service;
   private static Hashtable sendRoutes;
   private static Hashtable sendConfig;
   private static Hashtable receiveRoutes;
   private static Hashtable receiveConfig;
   private static boolean logging;
   /**
    * Setting this true ends each run loop only after its current read returns, because the flag is
    * tested once per iteration.
    */
   private static boolean stopped;

   public static Hashtable getReceiveRoutes() {
      return receiveRoutes;
   }

   public static Hashtable getSendRoutes() {
      return sendRoutes;
   }

   public static Hashtable getReceiveConfig() {
      return receiveConfig;
   }

   public static Hashtable getSendConfig() {
      return sendConfig;
   }

   public static Service getService() {
      return service;
   }

   public static boolean isStopped() {
      return stopped;
   }

   public static boolean isLogging() {
      return logging;
   }

   public static void setReceiveRoutes(Hashtable receiveRoutes) {
      ChannelRegistry.receiveRoutes = receiveRoutes;
   }

   public static void setSendRoutes(Hashtable sendRoutes) {
      ChannelRegistry.sendRoutes = sendRoutes;
   }

   public static void setStopped(boolean stopped) {
      ChannelRegistry.stopped = stopped;
   }

   public static void setLogging(boolean logging) {
      ChannelRegistry.logging = logging;
   }

   public static void setReceiveConfig(Hashtable receiveConfig) {
      ChannelRegistry.receiveConfig = receiveConfig;
   }

   public static void setSendConfig(Hashtable sendConfig) {
      ChannelRegistry.sendConfig = sendConfig;
   }

   public static void setService(Service service) {
      ChannelRegistry.service = service;
   }
}
