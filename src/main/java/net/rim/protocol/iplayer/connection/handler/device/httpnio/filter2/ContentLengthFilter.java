/*
 * Checks that a response with a Content-Length header has a length below the value the channel
 * reports. Otherwise it replaces the response with a 413 plain-text reply and counts it as
 * truncated. It first runs MaxContentSizeFilter so that the channel is updated from the content
 * type before the comparison.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.shared.StatisticsLogger;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Rejects responses with a content length whose content is not below the
 * channel's size limit.
 */
public final class ContentLengthFilter implements ResponseFilter {
    private static ContentLengthFilter instance = new ContentLengthFilter();

    private ContentLengthFilter() {}

    /**
     * Returns the singleton instance of this filter.
     * 
     * @return filter.
     */
    public static ContentLengthFilter getInstance() {
        return instance;
    }

    @Override
    public final boolean check(HttpResponse response, FilterChain2 chain, HttpNioChannel channel) {

        // Runs first so that its update to the channel happens before the size comparison.
        if (!MaxContentSizeFilter.getInstance().check(response, chain, channel))
            return false;

        // Responses without a Content-Length header pass unchecked.
        if (response.getHeader("Content-Length") != null) {
            int received = channel.getChannel().getRetryCount();
            byte[] content = response.getContent();
            if (content == null) {
                // With no content buffered, the declared length is compared. Passing needs a
                // strictly greater channel value, so 100 against 80 passes and 80 against 80 is
                // rejected.
                if (received > response.getContentLength()) {
                    return true;
                }
            } else {
                // With content present, its actual byte count is used instead of the declared
                // length.
                if (received > content.length) {
                    return true;
                }
            }
        } else {
            return true;
        }

        // Reached only when the size check fails. The counter is raised before the reply below is
        // built with the same steps as sendError and the HTTP_STATUS_413 text.
        StatisticsLogger.increment("ConnectionsTruncated");

        // tell the client something bad happened
        response.resetState();
        response.setVersion("HTTP/1.0");
        response.setStatus(413);
        response.setContentType("text/plain");
        byte[] errorContent = LogHelper.getResource("HTTP_STATUS_413").getBytes();
        response.setContentLength(errorContent.length);
        response.removeHeader("Transfer-Encoding");
        response.setContent(errorContent);
        return false;
    }
}
