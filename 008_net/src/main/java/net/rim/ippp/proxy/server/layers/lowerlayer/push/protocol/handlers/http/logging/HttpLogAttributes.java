package net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.http.logging;

import net.rim.ippp.proxy.server.layers.lowerlayer.logging.AppLog;
import net.rim.ippp.logging6.HandlerResources;

/**
 * Column keys for HTTP log panes. Each is resolved once from AppLog resources when the class
 * loads. Keys used but not declared here are inherited from HandlerResources.
 */
public class HttpLogAttributes extends HandlerResources
{
  public static String transmissionKey = AppLog.getResource("HTTPTRANSMISSION");
  public static String transcoderKey = AppLog.getResource("HTTP_TRANSCODER");
  public static String receivedFromDeviceKey = AppLog.getResource("RECEIVEDFROMDEVICE");
  public static String receivedFromServerKey = AppLog.getResource("RECEIVEDFROMSERVER");
  public static String sentToDeviceKey = AppLog.getResource("SENTTODEVICE");
  public static String sentToServerKey = AppLog.getResource("SENTTOSERVER");
  public static String authenticatedWithKey = AppLog.getResource("AUTHENTICATEDWITH");
}
