package net.rim.protocol.iplayer.connection.handler.device.httpnew;

import net.rim.ippp.http.HttpHandler;

/**
 * This class is extended from {@link HttpHandler}.
 */
public class Handler extends HttpHandler
{
    /** Constructor.  */
    public Handler()
    {
    }
}
