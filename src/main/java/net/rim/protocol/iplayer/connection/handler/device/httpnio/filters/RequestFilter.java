package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * RequestFilters act on an entire HTTP request prior to processing.
 *
 */
public interface RequestFilter {
    /**
     * Applies the filter to the specified request that is associated with the
     * handler.
     * 
     * @param request The request to filter.
     * @param eventQueue the queue holding events originating with the device
     * @param httpnioChannel channel that gives access to the handler and the device connection
     * @return true if processing should continue; false if an error occurred
     *         and further handling should stop.
     */
    boolean apply(HttpRequest request, FilterChain2 eventQueue, HttpNioChannel httpnioChannel);
}
