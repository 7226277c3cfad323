/*
 * Empty subclass that takes all of its behaviour from HttpServerHandler.
 */
package net.rim.protocol.iplayer.connection.handler.server.http;

import net.rim.protocol.iplayer.connection.handler.server.http.HttpServerHandler;

public class Handler extends HttpServerHandler
{
}
