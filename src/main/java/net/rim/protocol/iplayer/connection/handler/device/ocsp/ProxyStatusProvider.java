package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.util.Hashtable;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.certstatus.CertStatusLogger;

/**
 * Base class for certificate status data providers,
 * used to process status requests.
 */
public abstract class ProxyStatusProvider
{
    private long providerId;
    private static Hashtable providers;
    private static final String[] PROVIDER_CLASS_NAMES = new String[] { "net.rim.protocol.iplayer.connection.handler.device.ocsp.OCSPProvider",
        "net.rim.protocol.iplayer.connection.handler.device.crl.CRLProxyStatusProvider",
        "net.rim.protocol.iplayer.connection.handler.device.pgp.PGPProxyStatusProvider" };

    /**
     * Providers are created by class name. A class that is missing or fails to construct is logged
     * and skipped, so initialization of this class still completes.
     */
    static
    {
        providers = new Hashtable();
        for (int i = 0, n = PROVIDER_CLASS_NAMES.length; i < n; ++i)
        {
            try
            {
                // Each listed class needs a public no-argument constructor.
                ProxyStatusProvider provider = (ProxyStatusProvider) Class.forName(PROVIDER_CLASS_NAMES[i]).newInstance();
                addProvider(provider);
            } catch (Throwable t)
            {
                CertStatusLogger.logStackTraceOfThrowable(t);
            }
        }
    }

    /**
     * Construct a provider with the specified ID.
     * The ID must be the same as that used by the client in
     * certificate status requests.
     * 
     * @param id
     *            the provider's ID
     */
    protected ProxyStatusProvider(long id)
    {
        providerId = id;
    }

    /**
     * Add a provider to the provider list.
     * 
     * @param provider
     *            the provider to be added
     */
    private static final void addProvider(ProxyStatusProvider provider)
    {
        Long id = new Long(provider.getProviderId());
        // The first provider registered under an ID wins. A later one with the same ID is dropped
        // without a log line, so the order of PROVIDER_CLASS_NAMES decides precedence.
        if (providers.get(id) == null)
        {
            providers.put(id, provider);
            CertStatusLogger.log(LogHelper.getResource("EV_SUCCESSFULLY_ADDED_PROVIDER") + " " + provider.getClass().getName());
        }
    }

    /**
     * If there is a providerId matching the given id,
     * return that provider to the caller.
     * 
     * @return the matching provider, or null if none found
     */
    static final ProxyStatusProvider getProvider(long id)
    {
        // Returns null for an unknown ID; StatusQuery.execute skips such requests.
        return (ProxyStatusProvider) providers.get(new Long(id));
    }

    public final long getProviderId()
    {
        return providerId;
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
    public abstract boolean processStatusRequest(StatusSource query, StatusListener2 listener);
}
