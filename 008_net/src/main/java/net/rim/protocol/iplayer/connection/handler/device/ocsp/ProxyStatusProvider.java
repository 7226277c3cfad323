/*
 * Keeps a static registry of status providers keyed by a long id. When the class loads, the static
 * block instantiates each class named in providerClassNames by reflection and registers it under
 * its id. Callers then look a provider up with getProvider and hand it a channel reader and result
 * cache through processStatusRequest.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.util.Hashtable;

import net.rim.ippp.frame.ChannelReader;
import net.rim.ippp.frame.ResultCache;
import net.rim.ippp.ocsp.status.log.OcspLogger;
import net.rim.ippp.internal.base.common.core.resources.AppLog;

/**
 * This is an abstract status provider. The OCSP, CRL and PGP providers
 * are registered by their provider id when this class is loaded.
 */
public abstract class ProxyStatusProvider
{

    private static Hashtable providers = new Hashtable();

    private long providerId;

    private static final String[] providerClassNames = {
        "net.rim.protocol.iplayer.connection.handler.device.ocsp.OCSPProvider",
        "net.rim.protocol.iplayer.connection.handler.device.crl.CRLProxyStatusProvider",
        "net.rim.protocol.iplayer.connection.handler.device.pgp.PGPProxyStatusProvider" };

    static {
        // A class that fails to load, instantiate or cast is logged and skipped, so the loop still
        // registers the remaining names.
        for (int i = 0, len = providerClassNames.length; i < len; ++i)
            try {
                addProvider((ProxyStatusProvider) Class.forName(
                    providerClassNames[i]).newInstance());
            } catch (Throwable t) {
                OcspLogger.logThrowable(t);
            }
    }

    /**
     * Constructor for abstract ProxyStatusProvider
     * 
     * @param id
     *            long identifier for status provider
     */
    public ProxyStatusProvider(long id)
    {
        this.providerId = id;
    }

    private static final void addProvider(ProxyStatusProvider provider)
    {
        Long id = new Long(provider.getProviderId());

        // The first provider registered under an id is kept, and a later one with the same id is
        // dropped without logging.
        if (providers.get(id) == null) {
            providers.put(id, provider);
            OcspLogger.log(AppLog.getResource("EV_SUCCESSFULLY_ADDED_PROVIDER")
                + " " + provider.getClass().getName());
        }
    }

    public final static ProxyStatusProvider getProvider(long id)
    {
        // Returns null when no provider was registered under this id.
        return (ProxyStatusProvider) providers.get(new Long(id));
    }

    public final long getProviderId()
    {
        return providerId;
    }

    public abstract boolean processStatusRequest(
        ChannelReader requestReader,
        ResultCache resultCache);

}
