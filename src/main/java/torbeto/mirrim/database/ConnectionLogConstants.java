/*
 * Empty subclass that exposes HandlerLogConstants under this package.
 */
package torbeto.mirrim.database;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

public class ConnectionLogConstants extends HandlerLogConstants {
}
