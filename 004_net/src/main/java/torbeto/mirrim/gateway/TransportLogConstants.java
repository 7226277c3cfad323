package torbeto.mirrim.gateway;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;

/**
 * Log message texts for the HTTP transport, each read once by resource key when the class loads.
 */
public class TransportLogConstants extends HandlerLogConstants {
   public static String httpTransmission;
   public static String httpTranscoder;
   public static String receivedFromDevice;
   public static String receivedFromServer;
   public static String sentToDevice;
   public static String sentToServer;
   public static String authenticatedWith;

   static {
      // Each key must match a resource name known to IPLayerLogger, or the field gets whatever
      // getResource returns for an unknown key.
      httpTransmission = IPLayerLogger.getResource("HTTPTRANSMISSION");
      httpTranscoder = IPLayerLogger.getResource("HTTP_TRANSCODER");
      receivedFromDevice = IPLayerLogger.getResource("RECEIVEDFROMDEVICE");
      receivedFromServer = IPLayerLogger.getResource("RECEIVEDFROMSERVER");
      sentToDevice = IPLayerLogger.getResource("SENTTODEVICE");
      sentToServer = IPLayerLogger.getResource("SENTTOSERVER");
      authenticatedWith = IPLayerLogger.getResource("AUTHENTICATEDWITH");
   }
}
