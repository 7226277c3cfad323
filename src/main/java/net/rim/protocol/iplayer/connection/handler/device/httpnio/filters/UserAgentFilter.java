package net.rim.protocol.iplayer.connection.handler.device.httpnio.filters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.application.ipproxyservice.Version;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.HttpNioChannel;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.filter.FilterChain2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.failure.ErrorHandler2;
import net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline.MessageHolder;
import net.rim.protocol.iplayer.connection2.ConnectionChannel;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.httpcompression.CodebookCache;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

/**
 * Processes the User-Agent and device profile headers in the request, records
 * them in the device storage and sets the Via header. Derives the device
 * version and the accepted transcoding types from the profile.
 *
 */
public final class UserAgentFilter implements RequestFilter {

    /**
     * Matches profile URLs and captures a model token and three numeric version parts; only a full
     * match counts as recognised.
     */
    private static Pattern uaProfPattern;
    static {
        uaProfPattern = Pattern
                .compile("http://www\\.vendor\\.example/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf"); //$NON-NLS-1$
    }

    private static UserAgentFilter INSTANCE = new UserAgentFilter();
    /**
     * Defaults that the static block below may override; properties and mode are read once, when
     * the class loads.
     */
    private static String mdsUserAgent = "MDSRuntime";
    private static String viaPrefix = "";
    private static String transportPrefix = "MDS_";

    static {
        // User agent that marks requests from the runtime itself; apply compares it
        // case-insensitively.
        mdsUserAgent = RimPublicProperties.getInstance().getProperty(
                "RE.userAgent", "MDSRuntime"); //$NON-NLS-1$ //$NON-NLS-2$

        // Via entries start with the protocol label plus a space when one is defined, otherwise
        // with nothing.
        String vl = ProtocolUtilities.getHttpViaProtocol();
        if (vl != null && vl.length() > 0)
        {
            viaPrefix = vl + " ";
        }

        // Relay mode changes the transport label used in the Via header.
        if (MDSMode.isRELAY())
        {
            transportPrefix = "BISB_";
        }
    }

    private UserAgentFilter() {
    }

    public static UserAgentFilter getInstance() {
        return INSTANCE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean apply(final HttpRequest request, FilterChain2 eventQueue,
            HttpNioChannel httpnioChannel) {
        boolean flag = true;
        DeviceStorage dss = httpnioChannel.getDeviceStorage();
        StringBuilder via = null;
        String userAgent = null;
        HttpHeader ua = request.getHeader("User-Agent"); //$NON-NLS-1$

        // Example: with via label L and version string V outside relay mode, the value starts as
        // "L MDS_V".
        via = new StringBuilder(viaPrefix).append(transportPrefix).append(
                Version.getVersionString());

        if (ua != null) {
            userAgent = ua.getValueAsString().trim();
            // The record is replaced only when the stored value differs, so repeated requests from
            // the same agent leave storage alone.
            DeviceStorageRecord userAgentRec = dss.get("UserAgent"); //$NON-NLS-1$
            if (userAgentRec == null
                    || !((String) userAgentRec.getData()).equals(userAgent)) {
                dss.add(new DeviceStorageRecord("UserAgent", userAgent)); //$NON-NLS-1$
            }

            // Requests from the runtime's own user agent get a second Via entry with the web
            // server host and, when set, its port, for example "L MDS_V,L host:8080".
            if (mdsUserAgent.equalsIgnoreCase(userAgent)) {
                String wsh = RimPublicProperties
                        .getInstance()
                        .getProperty("WebServer.listen.host"); //$NON-NLS-1$
                String wsp = RimPublicProperties
                        .getInstance()
                        .getProperty("WebServer.listen.port"); //$NON-NLS-1$
                if (wsh != null) {
                    via.append(',').append(viaPrefix).append(wsh);
                    if (wsp != null) {
                        via.append(':').append(wsp);
                    }
                }
            }
        }

        // Set on every request, whether or not a User-Agent header was present.
        request.setHeader(new HttpHeader("Via", via.toString())); //$NON-NLS-1$

        HttpHeader dp = request.getHeader("profile"); //$NON-NLS-1$
        // content types the device accepts for transcoding
        HttpHeader altHeader = request.getHeader("x-rim-transcode-content"); //$NON-NLS-1$

        if (dp != null) {
            String dpValue = dp.getValue();
            DeviceStorageRecord rec = dss.get("DeviceProfile"); //$NON-NLS-1$
            if (rec == null || !((String) rec.getData()).equals(dpValue)) {
                dss.add(new DeviceStorageRecord("DeviceProfile", dpValue)); //$NON-NLS-1$
            }

            // the device profile names the model and the software version,
            // e.g. .../uaprof/9000/5.0.0.rdf
            final Matcher matcher = uaProfPattern.matcher(dpValue);
            // if it looks like a known device profile
            if (matcher.matches()) {
                if (matcher.groupCount() == 4) {
                    matcher.group(1);
                    final int major = Integer.parseInt(matcher.group(2));
                    final int minor = Integer.parseInt(matcher.group(3));
                    final int micro = Integer.parseInt(matcher.group(4));

                    // The compression code is computed once per device storage and kept even if a
                    // later profile names another version.
                    if (!dss.contains("CompressionVersion")) { //$NON-NLS-1$
                        final CodebookCache hu = CodebookCache
                                .getInstance();
                        final int value = hu.compressionCodeFor(major, minor,
                                micro);
                        dss.add(new DeviceStorageRecord("CompressionVersion", //$NON-NLS-1$
                                new Integer(value)));
                    }

                    // Example: 4.7.0 gives 4007000 and 3.6.1 gives 3006001; the sum orders like
                    // the dotted version while minor and micro stay below 1000.
                    final int value = 1000000 * major + 1000 * minor + micro;

                    // Unlike the compression code, the device version is rewritten on every
                    // request with a recognised profile.
                    dss.add(new DeviceStorageRecord("DeviceVersion", //$NON-NLS-1$
                            new Integer(value)));

                    // Before 3.6.1 the device is taken to accept every type; from 3.6.1 the types
                    // come only from x-rim-transcode-content, and without it nothing is added.
                    if (value >= /* 3.6.1 */3006001 && altHeader != null) {
                        // create the seen accept types
                        addAcceptedTypes(httpnioChannel, altHeader.getValueAsString());
                    } else if (value < /* 3.6.1 */3006001) {
                        httpnioChannel.getHttpHandler().getSeenIds().add("*/*"); //$NON-NLS-1$
                    }

                    // From 3.8.0 the option flag that gates CookieFilter and the handler's
                    // redirect flag are both turned off.
                    if (value >= /* 3.8.0 */3008000) {
                        httpnioChannel.getHttpHandler().setOptionEnabled(false);
                        httpnioChannel.getHttpHandler().setRedirectEnabled(false);
                    }
                }
            } else /* not a recognised device profile */{
                // parse out the accepted transcoding types
                if (altHeader != null) {
                    addAcceptedTypes(httpnioChannel, altHeader.getValueAsString());
                }
            }
        } else
        {
            if (altHeader != null) {
                // parse out the accepted transcoding types
                addAcceptedTypes(httpnioChannel, altHeader.getValueAsString());
            } else if (userAgent != null
                    && userAgent.startsWith("BlackBerry")) //$NON-NLS-1$
            {
                // a BlackBerry without a profile is taken to accept all types
                httpnioChannel.getHttpHandler().getSeenIds().add("*/*"); //$NON-NLS-1$
            }
        }

        // The connection is started and flow control updated on every request, before the
        // Content-Transcoder check can reject it.
        ConnectionChannel dc = (ConnectionChannel)httpnioChannel.getDeviceConnection();

        if (dc != null) {
            dc.start();
        }
        httpnioChannel.updateFlowControl();

        // The header is removed so it is not forwarded, and its value becomes the handler's user
        // agent, which makes AcceptHeaderFilter skip its rewrite.
        HttpHeader transcoder = request.getHeader("Content-Transcoder");
        if (transcoder != null) {
            request.removeHeader(transcoder);
            String name = transcoder.getValue();

            // allow the handler instance to specify the expected
            // transcoder/content header
            httpnioChannel.getHttpHandler().setUserAgent(name);

            // a Content-Transcoder header without a value is an error
            if (null == name) {
                // The 400 response is written through the event queue before false is returned.
                final HttpResponse response = httpnioChannel.getResponse();
                String msg = LogHelper.getResource("TRANSCODER_DOES_NOT_EXIST") //$NON-NLS-1$
                        + "["
                        + name
                        + "]";

                ErrorHandler2.sendError(
                        response,
                        msg
                                + " ["
                                + httpnioChannel
                                        .getDeviceConnection().getDeviceIdentificationString()
                                + "]", 400);
                eventQueue.fireWrite(new MessageHolder(response), null);
                flag = false;
            }
        }

        // False only after the 400 response above; otherwise the chain continues.
        return flag;
    }

    /**
     * Adds each comma separated value of an x-rim-transcode-content header to
     * the types seen for the device.
     * 
     * @param channel that contains the handler and tracks the types supported
     *        by the device so far
     * @param values list of values obtained from an x-rim-transcode-content header
     */
    private void addAcceptedTypes(final HttpNioChannel channel, String values) {
        String seen;
        // Example: " text/html, ,image/png" adds text/html and image/png; the blank entry is
        // skipped.
        String[] urls = values.split(",");
        for (int i = 0; i < urls.length; i++) {
            // remove the spaces (if needed)
            seen = urls[i].trim();
            if (seen.length() > 0) {
                // Seen ids build up on the handler across requests; this method only adds to them.
                channel.getHttpHandler().getSeenIds().add(seen);
            }
        }
    }
}
