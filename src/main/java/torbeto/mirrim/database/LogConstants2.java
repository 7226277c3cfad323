/*
 * Declares no members, so it carries only the inherited handler log constants.
 */
package torbeto.mirrim.database;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

public class LogConstants2 extends HandlerLogConstants
{
}
