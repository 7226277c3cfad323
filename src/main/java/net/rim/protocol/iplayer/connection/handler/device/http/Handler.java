package net.rim.protocol.iplayer.connection.handler.device.http;

/**
 * This class is extended from {@link DeviceHttpHandler}.  
 */
public class Handler extends DeviceHttpHandler
{
    /** Constructor. */
    public Handler()
    {
    }
}
