/*
 * Exposes BaseHttpServerHandler as Handler in this package, adding nothing.
 */
package net.rim.protocol.iplayer.connection.handler.server.http;

public class Handler extends BaseHttpServerHandler
{
}
