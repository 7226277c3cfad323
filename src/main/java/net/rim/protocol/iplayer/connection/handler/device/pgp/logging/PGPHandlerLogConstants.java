package net.rim.protocol.iplayer.connection.handler.device.pgp.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

/**
 * This class contains all the Handler log constants
 */
public class PGPHandlerLogConstants extends HandlerLogConstants
{
}
