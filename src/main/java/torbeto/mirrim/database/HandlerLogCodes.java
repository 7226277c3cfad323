/*
 * Declares no members, so it offers only what HandlerLogConstants defines.
 */
package torbeto.mirrim.database;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

public class HandlerLogCodes extends HandlerLogConstants
{
}
