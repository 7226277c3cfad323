/*
 * Rejects a response whose content type MimeTypes marks as unacceptable, by rewriting it into a
 * 406 plain-text reply and returning false. The type comes from the first Content-Type header, and
 * any further chained values are cut off. When the header is missing, ContentSniffer guesses the
 * type from the body. The sniffed type is used only for this check and is not written back into
 * the response.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2;

import net.rim.protocol.iplayer.connection.handler.common.http.utility.ContentSniffer;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.utility.mime.MimeTypes;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

/**
 * Rejects responses whose content type is not acceptable.
 */
public final class ContentTypeFilter implements ResponseFilter {
    private static ContentTypeFilter instance = new ContentTypeFilter();

    private ContentTypeFilter() {}

    /**
     * Returns the singleton instance of this filter.
     * 
     * @return filter.
     */
    public static ContentTypeFilter getInstance() {
        return instance;
    }

    @Override
    public final boolean check(HttpResponse response, FilterChain2 chain, HttpNioChannel channel) {
        HttpHeader contentTypeHeader = response.getHeader("Content-Type");
        String contentType;

        if (contentTypeHeader != null) {
            contentType = contentTypeHeader.getValue();
            // Cutting the chain changes the response itself, so later filters and the client see a
            // single Content-Type value.
            if (contentTypeHeader.getNextHeader() != null) {
                // keep only the first content-type header
                contentTypeHeader.setNextHeader(null);
                // The level check skips the log call when that level is off.
                if (HttpLog.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    HttpLog.log(LogService.LEVEL_ALL, "dropping other content-type header values");
                }
            }
        } else {
            // no header: detect the type from the content
            contentType = ContentSniffer.detectContentType(response.getContent());
        }

        // The full header value, parameters included, is passed here, unlike in
        // AcceptHeaderFilter, which strips them.
        if (MimeTypes.isUnacceptable(contentType)) {
            StringBuilder sb = new StringBuilder();
            // The status printed is the original one, read before sendError replaces it with 406.
            sb.append(response.getStatusAsInt()).append(
                    ": " + LogHelper.getResource("ACCEPT_CONTENT") + " [").append(contentType).append(']');
            ErrorHandler2.sendError(response, sb.toString(), 406);
            return false;
        }
        return true;
    }
}
