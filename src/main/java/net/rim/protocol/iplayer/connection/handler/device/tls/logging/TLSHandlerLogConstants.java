/*
 * Adds no constants of its own. TLS logging code reaches the inherited HandlerLogConstants through
 * this type.
 */
package net.rim.protocol.iplayer.connection.handler.device.tls.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

public class TLSHandlerLogConstants extends HandlerLogConstants {
}
