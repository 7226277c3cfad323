package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import net.rim.ippp.frame.ChannelReader;
import net.rim.ippp.frame.OcspConfig;
import net.rim.ippp.frame.OcspStatusChecker;
import net.rim.ippp.frame.ResultCache;

/**
 * This class implements {@link ProxyStatusProvider}.
 */
public class OCSPProvider extends ProxyStatusProvider
{
    /**
     * A single config is shared by every instance and passed to each checker.
     */
    private static OcspConfig responder = new OcspConfig();

    /** Constructor. */
    public OCSPProvider()
    {
        // ProxyStatusProvider registers and looks up this provider by this id. If another provider
        // uses the same id, whichever registers later is ignored.
        super(-45497617038542455L);
    }

    /**
     * This method is implemented from {@link ProxyStatusProvider}.
     * It processes the status query as an OCSP request.
     * 
     * @param requestReader
     * {@link ChannelReader} A request reader.
     * 
     * @param resultCache
     * {@link ResultCache} A cached result.
     * 
     * @return
     * {@code boolean} The result of the status check.
     */
    @Override
    public boolean processStatusRequest(
        ChannelReader requestReader,
        ResultCache resultCache)
    {
        // Each request gets a new checker, and its queryAll() result is returned directly.
        return new OcspStatusChecker(requestReader, resultCache, responder).queryAll();
    }
}
