/*
 * Singleton request filter that, for channels the handler marks as https, keeps a short-lived
 * per-device set of host names whose certificates are to be trusted, and sets the handler's
 * redirect flag. A request that already trusts all certificates adds its Host value to the set
 * stored as InstanceTrustStore, creating it with a one minute lifetime when absent. A later
 * request to a listed host inherits that trust. The final trust decision and the redirect flag are
 * copied onto the handler.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import java.util.Calendar;
import java.util.HashSet;

import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * Tracks the per-host certificate trust of https requests and decides whether
 * the request is redirected over https.
 *
 */
public final class HttpsRedirectFilter implements RequestFilter {

    private static HttpsRedirectFilter INSTANCE = new HttpsRedirectFilter();

    private HttpsRedirectFilter() {
    }

    public static HttpsRedirectFilter getInstance() {
        return INSTANCE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean apply(final HttpRequest request, FilterChain2 eventQueue,
            HttpNioChannel httpnioChannel) {
        // Channels not marked https skip trust tracking and leave the handler's redirect flag as
        // it was.
        if (httpnioChannel.getHttpHandler().isEnabled()) {
            if (request.hasHeader("Host")) { //$NON-NLS-1$
                String hostName = request.getHeader("Host").getValue(); //$NON-NLS-1$

                DeviceStorageRecord ts = httpnioChannel.getDeviceStorage().get("InstanceTrustStore"); //$NON-NLS-1$
                HashSet instanceTrustStore = null;

                if (request.getInstanceCertTrustAll()) {
                    if (ts == null) {
                        // New set registered in device storage; the time one minute ahead is
                        // passed as the record's first argument.
                        instanceTrustStore = new HashSet(3);

                        // the life of the instance store is very short
                        Calendar instance = Calendar.getInstance();

                        // set the lifecycle for 1 minute
                        instance.add(Calendar.MINUTE, 1);

                        DeviceStorageRecord replaceTs = new DeviceStorageRecord(
                                instance.getTimeInMillis(), "InstanceTrustStore", instanceTrustStore);

                        httpnioChannel.getDeviceStorage().add(replaceTs);
                    } else {
                        instanceTrustStore = (HashSet) ts.getData();
                    }

                    // The Host value is stored exactly as received, so example.org and
                    // example.org:443 are separate entries.
                    instanceTrustStore.add(hostName);
                } else if (ts != null) {
                    instanceTrustStore = (HashSet) ts.getData();

                    // While the record exists, a request to a host trusted earlier is upgraded to
                    // trust all certificates.
                    if (instanceTrustStore.contains(hostName)) {
                        request.setInstanceCertTrustAll(true);
                    }
                }
            }

            HttpHeader httpUse = request.getHeader("x-rim-redirect-https"); //$NON-NLS-1$
            final HttpHeader profile = request.getHeader("profile"); //$NON-NLS-1$

            // a profile without the redirect header turns the redirect off
            if ((profile != null) && (httpUse == null)) {
                httpnioChannel.getHttpHandler().setRedirectEnabled(false);
            } else {
                // Redirect is on in every other case, including requests with no profile header at
                // all.
                httpnioChannel.getHttpHandler().setRedirectEnabled(true);

                // the redirect header is not forwarded
                request.removeHeader("x-rim-redirect-https"); //$NON-NLS-1$
            }

            // keep the trust decision on the handler
            httpnioChannel.getHttpHandler().setInstanceCertTrustAll(request.getInstanceCertTrustAll());
        }

        // Always true; nothing here ends the chain.
        return true;
    }
}
