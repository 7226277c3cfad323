package net.rim.protocol.iplayer.connection.handler.server.defaulthandler;

import net.rim.protocol.iplayer.connection.handler.device.defaulthandler.RelayHandler;

/**
 * Adds nothing; all behaviour comes from RelayHandler.
 */
public class Handler extends RelayHandler
{
}
