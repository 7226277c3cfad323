package net.rim.protocol.iplayer.connection.handler.server.defaulthandler;

import net.rim.protocol.iplayer.connection.handler.device.defaulthandler.BaseHandler;

/**
 * Adds nothing; all behaviour comes from BaseHandler.
 */
public class Handler extends BaseHandler
{
}
