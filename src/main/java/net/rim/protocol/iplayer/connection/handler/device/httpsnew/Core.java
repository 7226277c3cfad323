package net.rim.protocol.iplayer.connection.handler.device.httpsnew;

/**
 * Class is a networking connection handler for HTTPS connections from the device.
 */
public class Core extends net.rim.protocol.iplayer.connection.handler.device.httpnew.Core
{
    /** Core constructor. */
    public Core()
    {
        // The plain HTTP handler is built first, then switched to secure.
        super();
        // set connection to be secure
        super.setSecureConnection(true);
    }
}
