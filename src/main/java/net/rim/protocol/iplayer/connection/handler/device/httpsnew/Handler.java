package net.rim.protocol.iplayer.connection.handler.device.httpsnew;

import net.rim.ippp.certs.SessionOptions;

/**
 * This class is extended from {@link SessionOptions}.
 */
public class Handler extends SessionOptions
{
    /** Constructor. */
    public Handler()
    {
    }
}
