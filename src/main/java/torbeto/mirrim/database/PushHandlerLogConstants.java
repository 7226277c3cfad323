/*
 * Handler log constants that inherit everything from HandlerLogConstants and add nothing.
 */
package torbeto.mirrim.database;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogConstants;

public class PushHandlerLogConstants extends HandlerLogConstants {}
