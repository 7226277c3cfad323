package net.rim.protocol.iplayer.connection.handler.device.https.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;

/**
 * A specialized HandlerLog for logging HTTPS traffic.
 */
public class HttpsLogger extends HandlerLog {
  private static final String PROTOCOL_TAG = "HTTPS";

  public static void log( String message ) {
    // Every message is logged at level 4 under the HTTPS tag.
    log( 4, PROTOCOL_TAG, message );
  }
}
