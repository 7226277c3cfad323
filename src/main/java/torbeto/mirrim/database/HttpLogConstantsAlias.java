/*
 * Subclass that adds nothing, so the inherited HTTP handler log constants are reachable under this
 * package.
 */
package torbeto.mirrim.database;

import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogConstants;

public class HttpLogConstantsAlias extends HttpHandlerLogConstants {
	
}
