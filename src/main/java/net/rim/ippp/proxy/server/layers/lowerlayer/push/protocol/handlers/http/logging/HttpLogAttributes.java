package net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.http.logging;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.logging6.HandlerResources;

/**
 * Column keys for HTTP log panes. Each is resolved once from LogHelper resources when the class
 * loads. Keys used but not declared here are inherited from HandlerResources.
 */
public class HttpLogAttributes extends HandlerResources
{
  public static String transmissionKey = LogHelper.getResource("HTTPTRANSMISSION");
  public static String transcoderKey = LogHelper.getResource("HTTP_TRANSCODER");
  public static String receivedFromDeviceKey = LogHelper.getResource("RECEIVEDFROMDEVICE");
  public static String receivedFromServerKey = LogHelper.getResource("RECEIVEDFROMSERVER");
  public static String sentToDeviceKey = LogHelper.getResource("SENTTODEVICE");
  public static String sentToServerKey = LogHelper.getResource("SENTTOSERVER");
  public static String authenticatedWithKey = LogHelper.getResource("AUTHENTICATEDWITH");
}
