package net.rim.protocol.iplayer.connection.handler.device.ocsp;

/**
 * Class which is used to process certificate status requests.
 */
public class OCSPProvider extends ProxyStatusProvider
{

    private static ResponderConfig responders;

    /**
     * One ResponderConfig is shared by every OCSPProvider instance and every query.
     */
    static
    {
        responders = new ResponderConfig();
    }

    /**
     * Construct the provider with its fixed ID.
     */
    public OCSPProvider()
    {
        // The ID must match the one clients send, since ProxyStatusProvider registers providers
        // under it.
        super(-45497617038542455L);
    }

    /**
     * When a request for multiple certificate status is received,
     * this method is called to process the entries in the request.
     * 
     * @param query
     *            the entries in the request
     * @param listener
     *            used to record certificate status
     * @return true if any status was recorded
     */
    @Override
    public boolean processStatusRequest(StatusSource query, StatusListener2 listener)
    {
        // Each request gets a new engine, so per-query state is never shared between calls.
        return (new OcspQueryEngine(query, listener, responders)).query();
    }
}
