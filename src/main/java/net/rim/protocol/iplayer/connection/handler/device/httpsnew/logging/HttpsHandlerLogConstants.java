package net.rim.protocol.iplayer.connection.handler.device.httpsnew.logging;

import net.rim.protocol.iplayer.connection.handler.device.httpnew.logging.HttpHandlerLogConstants;

/**
 * Class HttpsHandlerLogConstants Constants for logging in the MDS Connection Service.
 */
public class HttpsHandlerLogConstants extends HttpHandlerLogConstants
{
}
