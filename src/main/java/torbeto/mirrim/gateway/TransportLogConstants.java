package torbeto.mirrim.gateway;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;
import net.rim.protocol.iplayer.base.LogHelper;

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
      // Each key must match a resource name known to LogHelper, or the field gets whatever
      // getResource returns for an unknown key.
      httpTransmission = LogHelper.getResource("HTTPTRANSMISSION");
      httpTranscoder = LogHelper.getResource("HTTP_TRANSCODER");
      receivedFromDevice = LogHelper.getResource("RECEIVEDFROMDEVICE");
      receivedFromServer = LogHelper.getResource("RECEIVEDFROMSERVER");
      sentToDevice = LogHelper.getResource("SENTTODEVICE");
      sentToServer = LogHelper.getResource("SENTTOSERVER");
      authenticatedWith = LogHelper.getResource("AUTHENTICATEDWITH");
   }
}
