/*
 * Empty subclass of HandlerLogConstants that adds no members of its own.
 */
package torbeto.mirrim.gateway;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

public class HandlerLogKeys extends HandlerLogConstants
{
}
