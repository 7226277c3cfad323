/*
 * Extends HttpHandlerLogConstants and adds no members of its own.
 */
package torbeto.mirrim.gateway;

import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogConstants;

public class HttpLogConstants extends HttpHandlerLogConstants
{
}
