package net.rim.protocol.iplayer.connection.handler.device.https;


/**
 * This class is extended from {@link HttpsConnection2}.
 */
public class Handler extends HttpsConnection2
{
    /** Constructor.  */
    public Handler()
    {
    }
}
