/*
 * Singleton request filter that adds a Cookie header from the device's stored cookie store, only
 * while the handler's option flag is on. UserAgentFilter turns that flag off for device versions
 * from 3.8.0. A device with no CookieStore record gets no header, and the chain always continues.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * Sets the HTTP Cookie header from the device-maintained Cookie store.
 *
 */
public final class CookieFilter implements RequestFilter {
    private static CookieFilter INSTANCE = new CookieFilter();

    private CookieFilter() {
    }

    public static CookieFilter getInstance() {
        return INSTANCE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean apply(final HttpRequest request, FilterChain2 eventQueue,
            HttpNioChannel httpnioChannel) {
        // add a cookie header if one was required
        if (httpnioChannel.getHttpHandler().isOptionEnabled()) {
            DeviceStorageRecord cookieStore = httpnioChannel.getDeviceStorage().get("CookieStore"); //$NON-NLS-1$
            if (cookieStore != null) {
                // The handler's enabled flag, which HostHeaderFilter sets for requests to https
                // ports, is passed to the store together with the request.
                final CookieStore2 cks = (CookieStore2) cookieStore.getData();

                // append a cookie header to the request if necessary
                cks.prepareCookieHeader(request,
                        httpnioChannel.getHttpHandler().isEnabled());
            }
        }

        // Always true; a missing store or a disabled option just leaves the request unchanged.
        return true;
    }
}
