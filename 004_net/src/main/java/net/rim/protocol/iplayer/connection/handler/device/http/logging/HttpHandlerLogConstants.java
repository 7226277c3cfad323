package net.rim.protocol.iplayer.connection.handler.device.http.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;

/**
 *
 * Log Constants to use during HTTP logging functions.
 *
 */
public class HttpHandlerLogConstants extends HandlerLogConstants
{
  /**
   * Attribute - HTTP transmission.
   */
  public static String Attribute_HTTPTRANSMISSION = 
							  IPLayerLogger.getResource("HTTPTRANSMISSION");
  /**
   * Attribute - HTTP transcoder.
   */
  public static String Attribute_TRANSCODER = 
									IPLayerLogger.getResource("HTTP_TRANSCODER");

  /**
   * Value - Received from Device.
   */
  public static String Value_ReceivedFromDevice =
								IPLayerLogger.getResource("RECEIVEDFROMDEVICE");
    
  /**
   * Value - Received from Transcoder.
   */
  public static String Value_ReceivedFromTranscoder = 
								IPLayerLogger.getResource("RECEIVEDFROMTRANSCODER");
    
  /**
   * Value - Received from Server.
   */
  public static String Value_ReceivedFromServer = 
							IPLayerLogger.getResource("RECEIVEDFROMSERVER");
    
  /**
   * Value - Sent to Transcoder.
   */
  public static String Value_SentToTranscoder = 
								IPLayerLogger.getResource("SENTTOTRANSCODER");
  /**
   * Value - Sent to Device.
   */
  public static String Value_SentToDevice = 
									IPLayerLogger.getResource("SENTTODEVICE");
    
  /**
   * Value - Sent to Server.
   */
  public static String Value_SentToServer = 
									IPLayerLogger.getResource("SENTTOSERVER");

  /** 
   * Attribute - authentication mechanism used.
   */
  public static String Attribute_AuthenticationMech =  
									IPLayerLogger.getResource("AUTHENTICATEDWITH");

}
