/*
 * Singleton request filter that checks, in order, that the request is well formed, that its URL
 * can be built and that the device may reach that URL. The first two failures are answered with
 * 400 and an authorization failure with 403 naming the URL. Each failure writes its error response
 * through the event queue and returns false to stop the chain; only a request passing all three
 * checks continues.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import java.io.IOException;
import java.net.URL;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline.MessageHolder;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Rejects invalid requests and URLs that the device is not authorized to
 * access.
 *
 */
public final class UrlAuthorizationFilter implements RequestFilter {
    private static UrlAuthorizationFilter INSTANCE = new UrlAuthorizationFilter();

    private UrlAuthorizationFilter() {
    }

    public static UrlAuthorizationFilter getInstance() {
        return INSTANCE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean apply(final HttpRequest request, FilterChain2 eventQueue,
            HttpNioChannel httpnioChannel) {
        // Malformed requests fail here, before any URL is built from them.
        if (!request.isValid()) {
            // malformed requests are caught here
            final HttpResponse response = httpnioChannel.getResponse();
            ErrorHandler2
                    .sendError(
                            response,
                            LogHelper.getResource("BAD_REQUEST_BB") //$NON-NLS-1$
                                    + " ["
                                    + httpnioChannel
                                            .getDeviceConnection().getDeviceIdentificationString()
                                    + "]", 400);
            eventQueue.fireWrite(new MessageHolder(response), null);
            return false;
        }

        URL url;
        try {
            // getURL reports a URL that cannot be built as an IOException.
            url = request.getURL();
        } catch (IOException ioe) {
            // badly formed URL's are caught here
            final HttpResponse response = httpnioChannel.getResponse();
            ErrorHandler2
                    .sendError(
                            response,
                            LogHelper.getResource("BAD_REQUEST_BB") //$NON-NLS-1$
                                    + " ["
                                    + httpnioChannel
                                            .getDeviceConnection().getDeviceIdentificationString()
                                    + "]", 400);
            eventQueue.fireWrite(new MessageHolder(response), null);
            return false;
        }

        // The identification string is lowercased before the check, so ids differing only in case
        // are checked the same way.
        try {
            // verify that the device may access this URL
            DeviceConnection.authorizeUrl(httpnioChannel.getDeviceConnection()
                    .getDeviceIdentificationString().toLowerCase(), url);
        } catch (SecurityException se) {
            final HttpResponse response = httpnioChannel.getResponse();
            // Unlike the 400 errors, the 403 message carries the URL rather than the device id.
            ErrorHandler2.sendError(response, LogHelper
                    .getResource("NOT_AUTHORIZED") //$NON-NLS-1$
                    + url.toString(), 403);
            eventQueue.fireWrite(new MessageHolder(response), null);
            return false;
        }

        return true;
    }
}
