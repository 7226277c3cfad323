/*
 * Stream-based device handler that takes all its behaviour from StreamHandlerBase unchanged.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandler;

public class Handler extends StreamHandlerBase
{

    public Handler()
    {
    }
}
