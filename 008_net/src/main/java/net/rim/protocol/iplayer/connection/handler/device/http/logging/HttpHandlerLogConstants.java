package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;

/**
 * Each value is looked up once from IPLayerLogger resources when this class initializes; the
 * fields are public and non-final, so any reassignment is seen by every user.
 */
public class HttpHandlerLogConstants extends HandlerLogConstants{

    /** Log Attributes */
    public static String Attribute_HTTPTRANSMISSION;
    public static String Attribute_TRANSCODER;
    public static String Attribute_AuthenticationMech;

    /** Other constants */
    public static String Value_ReceivedFromDevice;
    public static String Value_ReceivedFromTranscoder;
    public static String Value_ReceivedFromServer;
    public static String Value_SentToTranscoder;
    public static String Value_SentToDevice;
    public static String Value_SentToServer;
    public static String Value_ContentRestored;

    static {
      /** Log Attributes */
      Attribute_HTTPTRANSMISSION=IPLayerLogger.getResource("HTTPTRANSMISSION");
      Attribute_TRANSCODER = IPLayerLogger.getResource("HTTP_TRANSCODER");

      /** Events */
      Value_ReceivedFromDevice = IPLayerLogger.getResource("RECEIVEDFROMDEVICE");
      Value_ReceivedFromTranscoder = IPLayerLogger.getResource("RECEIVEDFROMTRANSCODER");
      Value_ReceivedFromServer = IPLayerLogger.getResource("RECEIVEDFROMSERVER");  
      Value_SentToTranscoder  = IPLayerLogger.getResource("SENTTOTRANSCODER"); 
      Value_SentToDevice = IPLayerLogger.getResource("SENTTODEVICE");
      Value_SentToServer  = IPLayerLogger.getResource("SENTTOSERVER");
      // An attribute looked up among the event values; it is used as an attribute label like those
      // above.
      Attribute_AuthenticationMech = IPLayerLogger.getResource("AUTHENTICATEDWITH");
      
      Value_ContentRestored = IPLayerLogger.getResource("CONTENTRESTORED");
    }
    
}
