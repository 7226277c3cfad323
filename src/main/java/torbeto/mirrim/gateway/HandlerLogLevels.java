/*
 * Subclass that inherits HandlerLogConstants unchanged and adds no members.
 */
package torbeto.mirrim.gateway;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

public class HandlerLogLevels extends HandlerLogConstants {

}
