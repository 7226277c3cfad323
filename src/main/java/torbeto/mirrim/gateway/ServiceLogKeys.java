/*
 * Loads log message strings once, when the class is initialized, from ServiceControlManagerLogger
 * resources looked up by fixed names.
 */
package torbeto.mirrim.gateway;

import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.service.logging.ServiceLogConstants;

public class ServiceLogKeys extends ServiceLogConstants {
   public static final String createdQueue;
   public static final String removedQueue;
   public static final String dropped;
   public static final String cancelledPacket;
   public static final String tag;
   public static final String devicePin;
   /**
    * Not final and never assigned here, so it stays null until some code sets it.
    */
   public static String defaultTag;

   static {
      createdQueue = ServiceControlManagerLogger.getResource("CREATEDQUEUE");
      removedQueue = ServiceControlManagerLogger.getResource("REMOVEDQUEUE");
      dropped = ServiceControlManagerLogger.getResource("DROPPED");
      cancelledPacket = ServiceControlManagerLogger.getResource("CANCELLEDPACKET");
      tag = ServiceControlManagerLogger.getResource("TAG");
      devicePin = ServiceControlManagerLogger.getResource("DEVICEPIN");
   }
}
