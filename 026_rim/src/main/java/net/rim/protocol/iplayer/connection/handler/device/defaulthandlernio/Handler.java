/*
 * Event-driven device handler that takes all its behaviour from NioConnectionHandler unchanged.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandlernio;

public class Handler extends NioConnectionHandler
{

    public Handler()
    {
    }
}
