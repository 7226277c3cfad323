package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;
import net.rim.protocol.iplayer.base.LogHelper;

/**
 * Each value is looked up once from LogHelper resources when this class initializes; the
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
      Attribute_HTTPTRANSMISSION=LogHelper.getResource("HTTPTRANSMISSION");
      Attribute_TRANSCODER = LogHelper.getResource("HTTP_TRANSCODER");

      /** Events */
      Value_ReceivedFromDevice = LogHelper.getResource("RECEIVEDFROMDEVICE");
      Value_ReceivedFromTranscoder = LogHelper.getResource("RECEIVEDFROMTRANSCODER");
      Value_ReceivedFromServer = LogHelper.getResource("RECEIVEDFROMSERVER");  
      Value_SentToTranscoder  = LogHelper.getResource("SENTTOTRANSCODER"); 
      Value_SentToDevice = LogHelper.getResource("SENTTODEVICE");
      Value_SentToServer  = LogHelper.getResource("SENTTOSERVER");
      // An attribute looked up among the event values; it is used as an attribute label like those
      // above.
      Attribute_AuthenticationMech = LogHelper.getResource("AUTHENTICATEDWITH");
      
      Value_ContentRestored = LogHelper.getResource("CONTENTRESTORED");
    }
    
}
