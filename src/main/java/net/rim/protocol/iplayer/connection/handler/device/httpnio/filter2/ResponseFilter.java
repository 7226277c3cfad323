package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Allows filtering of HTTP responses in the chain.
 */
public interface ResponseFilter {
    /**
     * Checks the response.
     * 
     * @param response
     *        the HTTP response.
     * @param chain
     *        the filter chain.
     * @param channel
     *        the channel this response arrived on.
     * @return true to continue processing the response.
     */
    boolean check(HttpResponse response, FilterChain2 chain, HttpNioChannel channel);
}
