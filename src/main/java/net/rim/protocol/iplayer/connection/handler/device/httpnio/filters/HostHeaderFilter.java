/*
 * Singleton request filter that turns the Host header into the absolute URL held by the handler
 * and decides which device identification headers the request carries. The host and optional port
 * come from the Host header, falling back to the server connection's address and port. A port in
 * the handler's https port set, with no profile header, switches the handler to https. A URL that
 * cannot be built is answered with a 500 error and stops the chain. When the device has an id and
 * the host matches the handler's pattern, header flag bits choose the email, id and guid headers;
 * otherwise id and email headers are removed.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import java.net.URL;
import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline.MessageHolder;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * Builds the request URL from the Host header and adds or removes the device
 * identification headers.
 *
 */
public final class HostHeaderFilter implements RequestFilter {
    private static HostHeaderFilter INSTANCE = new HostHeaderFilter();

    private HostHeaderFilter() {
    }

    public static HostHeaderFilter getInstance() {
        return INSTANCE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean apply(final HttpRequest request, FilterChain2 eventQueue,
            HttpNioChannel httpnioChannel) {
        HttpHeader hostH = request.getHeader("Host"); //$NON-NLS-1$
        HttpHeader prof = request.getHeader("profile"); //$NON-NLS-1$

        /*
         * determine the protocol and address to use for the relative URL/URI in the system
         */
        if (hostH != null) {
            // A Host header with a blank value skips everything below, including the stripping of
            // identification headers.
            String h = hostH.getValue().trim();
            if (h.length() != 0) {
                // Defaults used when the Host header has no host or no port part.
                String address = httpnioChannel.getServerConnection().getHostAddress();
                int port = httpnioChannel.getServerConnection().getPortNumber();

                // Example: Host example.org:8443 gives address example.org and port 8443;
                // example.org alone keeps the server connection's port.
                StringTokenizer st = new StringTokenizer(h, ":"); //$NON-NLS-1$
                if (st.hasMoreTokens()) {
                    address = st.nextToken();

                    if (st.hasMoreTokens()) {
                        port = Integer.parseInt(st.nextToken());

                        // without a profile, a request to an https port
                        // uses https
                        if (prof == null
                                && (httpnioChannel.getHttpHandler().getHttpsPorts().contains(new Integer(port)))) {
                            // This filter only ever sets the flag and never clears it, so a
                            // non-https port leaves an earlier setting in place.
                            httpnioChannel.getHttpHandler().setEnabled(true);
                        }
                    }
                }

                // Any Throwable while building the URL is reported to the device as a 500 response
                // naming the device id.
                try {
                    if (httpnioChannel.getHttpHandler().isEnabled()) {
                        httpnioChannel.getHttpHandler().setURL(
                                new URL("https", address, port, //$NON-NLS-1$
                                        request.getRequestURI()));
                    } else {
                        httpnioChannel.getHttpHandler().setURL(
                                new URL("http", address, port, //$NON-NLS-1$
                                        request.getRequestURI()));
                    }
                } catch (Throwable e) {
                    final HttpResponse response = httpnioChannel.getResponse();
                    ErrorHandler2.sendError(
                            response,
                            LogHelper
                                    .getResource("UNKNOWN_MDS_EXCEPTION") //$NON-NLS-1$
                                    + " ["
                                    + httpnioChannel
                                            .getDeviceConnection().getDeviceIdentificationString()
                                    + "]", 500);
                    // The error response is written back through the event queue with no body
                    // transfer, and false tells the chain to stop.
                    eventQueue.fireWrite(new MessageHolder(response), null);
                    return false;
                }

                String deviceId = httpnioChannel.getDeviceConnection()
                        .getDeviceIdentificationString();

                // Identification headers are added only for a non-empty device id and a host that
                // matches the handler's host pattern.
                if (deviceId != null && deviceId.length() != 0
                        && address != null && httpnioChannel.getHttpHandler().matchesHostPattern(address)) {
                    // Header flag bits: 1 adds the device id, 2 the device email and 4 the guid;
                    // for example flags 3 add both email and id, and bit 2 with no known email
                    // still yields the id.
                    boolean italicizeId = (httpnioChannel.getHttpHandler().getHeaderFlags() & 1) != 0;
                    boolean italicizeEmail = (httpnioChannel.getHttpHandler().getHeaderFlags() & 2) != 0;
                    boolean italicizeGuid = (httpnioChannel.getHttpHandler().getHeaderFlags() & 4) != 0;

                    if (italicizeEmail) {

                        DeviceMappings mp = DeviceMappings.getInstance();
                        String email = mp.getEmail2(deviceId);

                        if (email == null) {
                            // fall back to sending the device id
                            italicizeId = true;
                        } else {
                            request.putHeader(new HttpHeader("Rim-device-email", //$NON-NLS-1$
                                    email));
                        }
                    }

                    if (italicizeId) {
                        HttpHeader deviceHeader = null;
                        // An SRP capable handler sends the PIN from the device's mapping record
                        // instead of the raw identification string.
                        if (httpnioChannel.getHttpHandler().isSrpCapable()) {
                            String pin = DeviceMappings.getInstance().getRecord(deviceId).getPIN();
                            deviceHeader = new HttpHeader("Rim-device-id", //$NON-NLS-1$
                                    pin);
                        } else {
                            deviceHeader = new HttpHeader("Rim-device-id", //$NON-NLS-1$
                                    deviceId);
                        }
                        request.putHeader(deviceHeader);
                    }

                    // The guid value is read from the SRP.GUID property on every request.
                    if (italicizeGuid) {
                        request.putHeader(new HttpHeader("Rim-device-guid", //$NON-NLS-1$
                                RimPublicProperties.getInstance().getProperty(
                                        "SRP.GUID"))); //$NON-NLS-1$
                    }
                } else {
                    // otherwise strip the device identification headers
                    request.removeHeader("Rim-device-id"); //$NON-NLS-1$
                    request.removeHeader("Rim-device-email"); //$NON-NLS-1$
                }
            }
        }

        // True whenever the URL step did not fail, including when there is no Host header at all.
        return true;
    }
}
