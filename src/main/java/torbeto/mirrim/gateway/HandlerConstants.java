package torbeto.mirrim.gateway;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

/**
 * Constants for handler implementation
 */

public class HandlerConstants extends HandlerLogConstants {

}
