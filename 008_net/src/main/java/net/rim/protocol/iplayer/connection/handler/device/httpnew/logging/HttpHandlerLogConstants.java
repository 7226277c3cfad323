package net.rim.protocol.iplayer.connection.handler.device.httpnew.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;

/**
 * The HttpHandlerLogConstants class simply defines attribute names and values to be used in the log file
 */
public class HttpHandlerLogConstants extends HandlerLogConstants
{   
   
  /**
   * Attributes
   */
  public static String Attribute_HTTPTRANSMISSION = IPLayerLogger.getResource("HTTPTRANSMISSION");
  /**
   * These names are looked up once in the logger's resources, when the class loads.
   */
  public static String Attribute_TRANSCODER =  IPLayerLogger.getResource("HTTP_TRANSCODER");
  
  
  /**
   * Values
   */
  
  public static String Value_ReceivedFromDevice = IPLayerLogger.getResource("RECEIVEDFROMDEVICE");
  /**
   * These value strings fill the Event field and mark the direction of each logged transmission.
   */
  public static String Value_ReceivedFromServer = IPLayerLogger.getResource("RECEIVEDFROMSERVER");
  public static String Value_SentToDevice = IPLayerLogger.getResource("SENTTODEVICE");
  public static String Value_SentToServer = IPLayerLogger.getResource("SENTTOSERVER");
  
  /**
   * Attributes
   */
  public static String Attribute_AuthenticationMech = IPLayerLogger.getResource("AUTHENTICATEDWITH");
   
}
