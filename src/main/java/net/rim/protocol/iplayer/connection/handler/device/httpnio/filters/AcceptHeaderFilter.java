/*
 * Singleton request filter that rewrites every Accept header of a request according to which
 * transcoder types the device is known to accept. apply runs rewriteAccept only while the
 * handler's user agent is null. UserAgentFilter stores a Content-Transcoder header's value there
 * with setUserAgent. rewriteAccept first saves the combined Accept value on the handler and in an
 * x-rim-original-accept header. It then walks the chain of Accept headers and checks each type in
 * the transcoder accept line of every listed media type against the handler's seen ids, which
 * UserAgentFilter fills.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpRequestContext;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * Changes (rewrites) the media types in the Accept headers (if any) on an
 * incoming HTTP request, adding media types for which a content transcoder
 * exists and that the device accepts.
 *
 */
public final class AcceptHeaderFilter implements RequestFilter {

    /**
     * Sole shared instance; the filter has no fields of its own, so one object serves every
     * channel.
     */
    private static AcceptHeaderFilter INSTANCE = new AcceptHeaderFilter();

    private AcceptHeaderFilter() {
    }

    public static AcceptHeaderFilter getInstance() {
        return INSTANCE;
    }

    /**
     * Rewrites the Accept headers unless a Content-Transcoder value was given
     * for the request.
     */
    @Override
    public final boolean apply(final HttpRequest request, FilterChain2 eventQueue,
            HttpNioChannel httpnioChannel) {
        // UserAgentFilter sets this to a Content-Transcoder header's value; when any value is
        // present the Accept headers are left as they are.
        if (httpnioChannel.getHttpHandler().getUserAgent() == null) {
            rewriteAccept(request, eventQueue, httpnioChannel);
        }

        // Always true: this filter never stops the chain, even when there is no Accept header.
        return true;
    }

    /**
     * Adds the media types of available transcoders to the Accept headers, or
     * a low-priority "*&#47;*" when all types are to be accepted.
     */
    protected void rewriteAccept(HttpRequest request, FilterChain2 eventQueue,
            HttpNioChannel httpnioChannel) {
        final boolean appAcceptAll = RimPublicProperties.getInstance().getBooleanProperty(
                "application.handler.http.acceptAll", true); //$NON-NLS-1$

        HttpHeader prevH = request.getHeader("Accept"); //$NON-NLS-1$
        // No Accept header means nothing to rewrite, and neither the handler copy nor
        // x-rim-original-accept is set.
        if (prevH == null) {
            return;
        }

        // Combined value of all Accept headers, taken before any rewrite so both saved copies hold
        // what the device sent.
        String dependentStr = prevH.getCombinedValues();

        // save the information for rewriting the trailing Accept header later
        // on.
        httpnioChannel.getHttpHandler()
                .setHeader(new HttpHeader(prevH.getName(), dependentStr));

        // a new header describing what would be requested using the Accept
        // header
        request.setHeader(new HttpHeader("x-rim-original-accept", dependentStr)); //$NON-NLS-1$

        MediaType mt;
        // Each header in the chain is rewritten from its own value, independently of the others.
        while (prevH != null) {
            boolean appendedEverything = false;
            String accept = prevH.getValue();

            if (accept != null) {
                // Starts from the header's original value; the types added below join it before it
                // is written back.
                MediaTypesOrderedList prevA = new MediaTypesOrderedList();
                accept = accept.trim();
                prevA.add(accept);

                StringTokenizer st = new StringTokenizer(accept, ","); //$NON-NLS-1$
                while (st.hasMoreTokens()) {
                    String key = st.nextToken().trim();
                    mt = new MediaType(key);

                    // Null when no transcoder line exists for this media type; otherwise a comma
                    // separated list of types, each checked against the device.
                    String s = HttpContentTranscodersList.getAcceptLineFor(mt);
                    if (s != null) {
                        StringTokenizer st2 = new StringTokenizer(s, ","); //$NON-NLS-1$
                        while (st2.hasMoreTokens()) {
                            String type = st2.nextToken().trim();

                            if (supportsMediaType(httpnioChannel.getHttpHandler(), type)) {
                                if (appAcceptAll) {
                                    if (!appendedEverything) {
                                        if (!prevA.hasMediaRange("*/*")) {
                                            prevA.add("*/*;q=0.001");
                                        }

                                        appendedEverything = true;
                                    }
                                } else {
                                    // utilize the content transcoder
                                    prevA.add(type);
                                }
                            }
                        }
                    }
                }

                // save the accept ordered list (to accept)
                prevH.setValue(prevA.toString());
            }

            // A null next header ends the walk.
            prevH = prevH.getNextHeader();
        }
    }

    /**
     * Determines if the media type is supported by the device
     * 
     * @param context the handler holding the types seen for the device
     * @param value the media type
     * @return true if the device accepts all types or this type
     */
    private boolean supportsMediaType(final HttpRequestContext context, final String value) {
        if (context.getSeenIds().contains("*/*")) {
            return true;
        } else if (context.getSeenIds().contains(value)) {
            return true;
        }

        return false;
    }
}
