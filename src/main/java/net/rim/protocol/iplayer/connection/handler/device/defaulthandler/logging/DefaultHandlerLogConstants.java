/*
 * Gives the default handler's logger the inherited HandlerLogConstants names and adds none of its
 * own.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandler.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

public class DefaultHandlerLogConstants extends HandlerLogConstants {

}
