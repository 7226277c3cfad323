/*
 * Holds HTTP handler log field names and values, each looked up by key through
 * LogHelper.getResource when the class initialises.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnew.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;
import net.rim.protocol.iplayer.base.LogHelper;

/**
 * The HttpHandlerLogConstants class simply defines attribute names and values to be used in the log file
 */
public class HttpHandlerLogConstants extends HandlerLogConstants
{   
   
  /**
   * Attributes
   */
  public static String Attribute_HTTPTRANSMISSION = LogHelper.getResource("HTTPTRANSMISSION");
  /**
   * Labels the transcoder name in the started and stopped events that Transcoding logs around
   * transcodeServer.
   */
  public static String Attribute_TRANSCODER =  LogHelper.getResource("HTTP_TRANSCODER");
  
  
  /**
   * Values
   */
  
  public static String Value_ReceivedFromDevice = LogHelper.getResource("RECEIVEDFROMDEVICE");
  public static String Value_ReceivedFromServer = LogHelper.getResource("RECEIVEDFROMSERVER");
  public static String Value_SentToDevice = LogHelper.getResource("SENTTODEVICE");
  public static String Value_SentToServer = LogHelper.getResource("SENTTOSERVER");
  
  /**
   * Attributes
   */
  public static String Attribute_AuthenticationMech = LogHelper.getResource("AUTHENTICATEDWITH");
   
}
