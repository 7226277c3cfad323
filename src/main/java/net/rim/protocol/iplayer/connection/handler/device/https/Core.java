package net.rim.protocol.iplayer.connection.handler.device.https;

/**
 * Class is a networking connection handler for HTTPS connections from the device.
 */
public class Core extends net.rim.protocol.iplayer.connection.handler.device.http.Core
{
	/**
	 * Core constructor.
	 */
    public Core()
    {
        super();
        // Only this flag differs from the inherited HTTP handler.
        super.secureConnection = true;
    }
}
