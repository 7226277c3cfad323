/*
 * Logging helper that sends a message through the inherited HandlerLog.log at debug level, always
 * tagged with the fixed HTTPS protocol tag.
 */
package net.rim.protocol.iplayer.connection.handler.device.https.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;
import net.rim.shared.service.log.LogService;

/**
 * A specialized HandlerLog for logging HTTPS traffic.
 */
public class HttpsLogger extends HandlerLog {
  private static final String PROTOCOL_TAG = "HTTPS";

  public static void log( String message ) {
    log( LogService.LEVEL_DEBUG, PROTOCOL_TAG, message );
  }
}
