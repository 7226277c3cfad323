package net.rim.protocol.iplayer.connection.handler.device.https.logging;

import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogConstants;

/**
 * Class HttpsHandlerLogConstants Constants for logging in the MDS Connection Service.
 * 
 *
 */
public class HttpsHandlerLogConstants extends HttpHandlerLogConstants
{
}
