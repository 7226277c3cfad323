/*
 * Singleton request filter that sets the priority flag on the device connection whenever the
 * request carries an x-rim-request-priority header, whatever its value; the header stays on the
 * request and the chain always continues.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.shared.SharedLogger;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.shared.service.log.LogService;

/**
 * Marks the device connection as priority when the request carries an
 * x-rim-request-priority header.
 */
public final class PriorityFilter implements RequestFilter {
    private static PriorityFilter INSTANCE = new PriorityFilter();

    private PriorityFilter() {
    }

    public static PriorityFilter getInstance() {
        return INSTANCE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean apply(final HttpRequest request, FilterChain2 eventQueue,
            HttpNioChannel httpnioChannel) {
        // If we find a X-RIM-REQUEST-PRIORITY, then set the PRIORITY property on
        // the device connection
        if (request.hasHeader("x-rim-request-priority")) { //$NON-NLS-1$
            // The level check comes first so the message string is only built when logging at the
            // finest level.
            if (LogHelper.isLoggingEnabled(LogService.LEVEL_ALL)) {
                SharedLogger
                        .log(
                                LogService.LEVEL_ALL,
                                "Priority header for connectionId: "
                                        + httpnioChannel.getDeviceConnection().getPort());
            }
            // This filter never clears the flag; a later request without the header leaves this
            // setting in place.
            httpnioChannel.getDeviceConnection().setPriority(true);
        }

        return true;
    }
}
