package net.rim.protocol.iplayer.connection.handler.logging;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;

/**
 * Resource texts used by the connection handler logging.
 */
public class HandlerResources extends ResourceKeys
{
  /**
   * Looked up once, when the class loads, under the HANDLER resource key.
   */
  public static final String handlerText = LogHelper.getResource("HANDLER");
}
