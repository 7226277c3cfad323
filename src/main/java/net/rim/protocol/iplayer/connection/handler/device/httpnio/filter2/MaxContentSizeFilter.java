/*
 * Resolves a size limit for the response from its Content-Type value and hands it to the
 * underlying channel through setStatus. It never rejects the response. ContentLengthFilter calls
 * it before its own check.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2;

import net.rim.protocol.iplayer.connection.DeviceConnection;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.utility.mime.MimeTypes;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Sets the channel's content size limit from the response's content type.
 */
public final class MaxContentSizeFilter implements ResponseFilter {
    private static MaxContentSizeFilter instance = new MaxContentSizeFilter();

    private MaxContentSizeFilter() {}

    /**
     * Returns the singleton instance of this filter.
     * 
     * @return filter.
     */
    public static MaxContentSizeFilter getInstance() {
        return instance;
    }

    @Override
    public final boolean check(HttpResponse response, FilterChain2 chain, HttpNioChannel channel) {

        HttpHeader contentTypeHeader = response.getHeader("Content-Type");
        // Without a Content-Type header the channel is left unchanged.
        if (contentTypeHeader != null) {

            // the resolved limit is in kilobytes
            final boolean isIp = channel.getChannel() instanceof DeviceConnection
                    && ((DeviceConnection) channel.getChannel()).isDeferred();
            // isIp holds only when the underlying channel is a DeviceConnection that reports
            // isDeferred. The resolved value is multiplied by 1024, so 64 becomes 65536.
            final int limit = MimeTypes.resolveSendLimit(contentTypeHeader.getValue(), channel.isReadable(), isIp) * 1024;
            // A zero or negative result leaves the channel's current value in place.
            if (limit > 0) {
                channel.getChannel().setStatus(limit);
            }
        }

        // Always true, so this filter never stops the chain.
        return true;
    }
}
