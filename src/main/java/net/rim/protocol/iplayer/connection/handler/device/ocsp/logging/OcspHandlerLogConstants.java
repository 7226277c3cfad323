package net.rim.protocol.iplayer.connection.handler.device.ocsp.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

/**
 * Logger constants for the OCSP handler
 */
public class OcspHandlerLogConstants extends HandlerLogConstants
{
}
