/*
 * Reuses TcpConnection unchanged under this package's Handler class name.
 */
package net.rim.protocol.iplayer.connection.handler.server.defaulthandler;

import net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.tcp.TcpConnection;

public class Handler extends TcpConnection
{
}
