/*
 * Declares nothing of its own; it only makes the HandlerLogConstants members reachable under this
 * class.
 */
package torbeto.mirrim.gateway;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

public class ProxyLogConstants extends HandlerLogConstants
{
}
