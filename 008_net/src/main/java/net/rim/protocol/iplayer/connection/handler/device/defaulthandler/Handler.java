package net.rim.protocol.iplayer.connection.handler.device.defaulthandler;

import net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.tcp.TcpConnection;

/**
 * This class is extended from {@link TcpConnection}.
 */
public class Handler extends TcpConnection
{
    /** Constructor. */
    public Handler()
    {
    }
}
