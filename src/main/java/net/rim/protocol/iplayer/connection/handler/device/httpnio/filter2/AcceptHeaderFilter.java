package net.rim.protocol.iplayer.connection.handler.device.httpnio.filter2;

import java.util.StringTokenizer;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * If we have an Accept header, ensures that the content-type of the response meets the requirements of the accept header.
 */
public final class AcceptHeaderFilter implements ResponseFilter {
    /**
     * One shared instance; check keeps no state between calls.
     */
    private static AcceptHeaderFilter instance = new AcceptHeaderFilter();

    private AcceptHeaderFilter() {}

    /**
     * Returns the singleton instance of this filter.
     * 
     * @return filter.
     */
    public static AcceptHeaderFilter getInstance() {
        return instance;
    }

    @Override
    public final boolean check(HttpResponse response, FilterChain2 chain, HttpNioChannel channel) {
        boolean acceptable = false;
        String contentType = null;
        HttpHeader contentTypeHeader = response.getHeader("Content-Type");
        if (contentTypeHeader != null && (contentType = contentTypeHeader.getValue()) != null) {
            int colon = contentType.indexOf(';');
            // Parameters are dropped, so "text/html; charset=UTF-8" becomes "text/html". A ';' at
            // index 0 leaves the value as it is.
            if (colon > 0) {
                contentType = contentType.substring(0, colon).trim();
            }
        }

        // use the handler's accept header if it has one, else the request's
        HttpHeader acceptHeader = null;
        // The Accept header held by the HTTP handler takes priority over the one in the request.
        if (channel.getHttpHandler().getHeader() != null) {
            acceptHeader = channel.getHttpHandler().getHeader();
        } else {
            acceptHeader = channel.getHttpHandler().getRequest().getHeader("Accept");
        }

        // Integer division yields the status class: 204 / 100 = 2, while a 404 gives 4 and skips
        // the check.
        int statusType = response.getStatusAsInt() / 100;
        if (acceptHeader == null || contentType == null || statusType != 2) {
            // if any of these are true then we just pass the response on
            acceptable = true;
        }
        // Each pass reads one header of the chain via getNextHeader, and the loop stops at the
        // first match.
        for (; acceptHeader != null && !acceptable && contentType != null; acceptHeader = acceptHeader.getNextHeader()) {
            String acceptHeaderValue = acceptHeader.getValue();

            for (StringTokenizer accepts = new StringTokenizer(acceptHeaderValue, ","); accepts.hasMoreTokens();) {
                String acceptContentType = accepts.nextToken().trim();
                // Here a ';' at any position, including 0, cuts the entry, so "image/png;q=0.8"
                // compares as "image/png".
                int colon = acceptContentType.indexOf((int) ';');
                if ((colon != -1)) {
                    acceptContentType = acceptContentType.substring(0, colon).trim();
                }

                if (acceptContentType.equals("*/*")) {
                    acceptable = true;
                    break;
                } else if (acceptContentType.equalsIgnoreCase(contentType)) {
                    acceptable = true;
                    break;
                }
            }
        }

        if (!acceptable) {
            StringBuilder sb = new StringBuilder();
            // The body reads "200: ", then the ACCEPT_CONTENT text, then the stripped content type
            // in brackets.
            sb.append(response.getStatusAsInt()).append(
                    ": " + LogHelper.getResource("ACCEPT_CONTENT") + " [").append(contentType).append(']');
            ErrorHandler2.sendError(response, sb.toString(), 406);
            return false;
        }

        return true;
    }
}
