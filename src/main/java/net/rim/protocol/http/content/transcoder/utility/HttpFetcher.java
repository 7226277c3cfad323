/*
 * Fetches HTTP resources relative to one base page on behalf of a single device request,
 * re-sending that request's user agent, profile, cache and cookie headers on every follow-up
 * request. The constructor captures those headers and settings once. Each public load or post call
 * wraps the URL in a loader, appends it to pendingLoaders under queueLock, and calls
 * checkRunningJobs, which hands queued loaders to HttpFetcherJobPool while activeJobs is below
 * maxThreads. The package-level methods loadRimUrl, loadApacheUrl and postApacheUrl perform the
 * fetch and return a four-element array of status, headers, body and status line, or null. The
 * synchronous overloads block on a SynchronousUrlLoaderCallback until a result arrives, and reset
 * and shutdown empty the queue and wake each dropped loader's callback.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.net.ssl.SSLException;
import javax.security.auth.Subject;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.html.ImageFetchSession;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.BrowserState;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.CacheEntry;
import net.rim.protocol.iplayer.connection.handler.device.http.HttpDeviceHandler;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLoggerFactory;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.ProtocolType;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.mime.MimeTypes;
import net.rim.utility.transport.http.EnhancedHttpClient;
import net.rim.web.cookie2.Cookie2;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.httpproxy.ProxyResolverHolder;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.AuthState;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import net.rim.shared.service.log.LogService;

/**
 * A stand-alone HTTP fetcher.
 */
public final class HttpFetcher {

    // when set, all loads go through the device handler
    static boolean imageFetcherEnabled = false;

    /**
     * The entity-base URL.
     */
    private URL baseUrl;

    /**
     * Pre-incremented in loadRimUrl and passed to HttpDeviceHandler.configure, so the first
     * request id used is 100001.
     */
    private int requestCounter = 100000;

    // request headers
    private String profile;
    /**
     * Each of these strings is copied from the constructor's headers and stays null when the
     * header was absent. Each non-null one is re-sent on every request built by loadRimUrl and
     * executeApacheMethod.
     */
    private String userAgent;
    private String cacheControl;
    private String pragma;
    private String cookie;
    private String cookie2;
    /**
     * Holds the whole header rather than its value, because the cookie code walks it as a chain
     * through getNextHeader to reach every repeated x-rim-set-cookie value.
     */
    private HttpHeader setCookieHeader;
    private HttpHeader setCookie2Header;
    /**
     * After construction these are never null; the constructor sets them to the empty string when
     * the header or its value is missing, so the "device:connection" access-log key always
     * concatenates cleanly.
     */
    String deviceId;
    String connectionId;
    // settings
    private boolean cookieSupport;
    /**
     * Becomes true whenever an x-rim-trust-all header is present, whatever its value. The
     * trustallhttps scheme is used only when this is true, the configuration allows untrusted
     * servers, and the target host equals the base host.
     */
    private boolean trustAll = false;
    // client context
    private HttpRequest request;
    /**
     * Per-session cache looked up from the device id and bsm id. Every use is guarded by a null
     * check, so a missing session simply disables conditional requests and cache updates.
     */
    private BrowserState responseCache = null;
    /**
     * Package-visible result table; reset clears it.
     */
    Hashtable resultCache;
    /**
     * Set by shutdown just before the queue is drained.
     */
    boolean shutdownRequested = false;

    // throttle/pool
    int activeJobs = 0;
    /**
     * Upper bound on activeJobs enforced by checkRunningJobs; defaults to 4 when the property is
     * not set.
     */
    private int maxThreads;
    /**
     * FIFO of loaders waiting for a job slot. Loaders are appended at the end and taken from index
     * 0, and every access goes through queueLock.
     */
    private Vector pendingLoaders;
    /**
     * Guards pendingLoaders and the activeJobs check in checkRunningJobs. Additions and removals
     * take the write lock, and the scheduling loop tests its condition under the read lock.
     */
    ReentrantReadWriteLock queueLock;

    /**
     * Passed to the proxy resolver so it can choose proxies for each target URL.
     */
    private static String mdsName;
    /**
     * Gates both logSecondarySent and logSecondaryReceived, together with the debug log level.
     */
    private static boolean latencyLogging = false;

    /**
     * Controls the last direct attempt after all resolved proxies fail; the static block defaults
     * it to true.
     */
    private static boolean proxyUseDirectIfFailed = false;

    static {
        // The properties are read once, when the class loads, so later property changes do not
        // reach existing or new fetchers.
        imageFetcherEnabled = RimPublicProperties.getInstance().getBooleanProperty(
            "application.handler.rim.imagefetcher", false);
        mdsName = RimPublicProperties.getInstance().getProperty("MDSName");
        latencyLogging = RimPublicProperties.getInstance().getBooleanProperty("Latency.logging", false);
        proxyUseDirectIfFailed = RimPublicProperties.getInstance().getBooleanProperty(
            "application.handler.http.proxyUseDirectIfFailed", true);
    }

    /**
     * Constructs an HTTP "client" for processing deferred requests.
     * 
     * @param headers
     *            initial headers (optional)
     * @param url
     *            the base URL (optional)
     */
    public HttpFetcher(Hashtable headers, URL url) {
        // initialize outgoing request headers
        request = new HttpRequest();
        // Each value must be an HttpHeader, which is copied whole so chained values survive, or a
        // String, which is wrapped under its key. Any other type fails the cast with a
        // ClassCastException.
        if (headers != null) {
            for (Enumeration e = headers.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                Object val = headers.get(name);
                if (val instanceof HttpHeader) {
                    request.setHeader((HttpHeader) val);
                } else {
                    request.setHeader(new HttpHeader(name, (String) val));
                }
            }
        }
        // get base url
        if (url != null) {
            try {
                String protocol = url.getProtocol();
                // The secure flag is set from the scheme here, before the base URL is rebuilt.
                request.setSecure("https".equalsIgnoreCase(protocol));
                int port = url.getPort();
                if (protocol.equals("https") && port == 443) {
                    port = -1;
                } else if (protocol.equals("http") && port == 80) {
                    port = -1;
                }
                // getFile keeps the path and query but drops any fragment. If the rebuild throws
                // MalformedURLException, baseUrl stays null and relative URLs can no longer be
                // resolved.
                baseUrl = new URL(protocol, url.getHost(), port, url.getFile());
            } catch (MalformedURLException e) {
                // abort
            }
        }

        // Only the boolean cookie property and the thread count are read from this instance,
        // further down.
        RimPublicProperties rppv = RimPublicProperties.getInstance();
        // cache the request attributes
        // request headers
        HttpHeader header = request.getHeader("User-Agent");
        // The header values are cached as fields here so that every later request can re-send them
        // without looking at request again.
        if (header != null) {
            userAgent = header.getValue();
        }
        header = request.getHeader("profile");
        if (header != null) {
            profile = header.getValue();
        }
        header = request.getHeader("Cookie");
        if (header != null) {
            cookie = header.getValue();
        }
        header = request.getHeader("Cookie2");
        if (header != null) {
            cookie2 = header.getValue();
        }
        // The two x-rim-set-cookie headers are kept as header objects, not strings; the load
        // methods turn each chained value into a cookie for the target URL.
        header = request.getHeader("x-rim-set-cookie");
        if (header != null) {
            setCookieHeader = header;
        }
        header = request.getHeader("x-rim-set-cookie2");
        if (header != null) {
            setCookie2Header = header;
        }
        header = request.getHeader("Cache-Control");
        if (header != null) {
            cacheControl = header.getValue();
        }
        header = request.getHeader("Pragma");
        if (header != null) {
            pragma = header.getValue();
        }
        header = request.getHeader("x-rim-deviceid");
        // The assignment inside the condition stores the header value first; the empty-string
        // fallback runs only when the header is missing or its value is null.
        if ((header == null) || ((deviceId = header.getValue()) == null)) {
            deviceId = "";
        }
        header = request.getHeader("x-rim-connectionid");
        if ((header == null) || ((connectionId = header.getValue()) == null)) {
            connectionId = "";
        }
        header = request.getHeader("x-rim-bsm-id");
        String bsmID = null;
        if (header != null) {
            bsmID = header.getValue();
        }
        // The session is looked up once per fetcher, so all fetches from this instance read and
        // write the same BrowserState.
        responseCache = BrowserState.lookupSession(deviceId, bsmID);
        
        // settings
        cookieSupport = rppv.getBooleanProperty("application.handler.http.CookieSupport", false);
        // Cookie support begins with the global property and can only be switched off by the next
        // two checks, never on.
        header = request.getHeader("Accept");
        // If the accepted media types include javascript, disable cookies
        if (header != null) {
            String accept = header.getCombinedValues();
            // Example: with support on and Accept "text/html, application/x-javascript", the
            // substring search matches and cookies are disabled for this fetcher.
            if (cookieSupport && accept != null) {
                if (accept.indexOf("application/x-javascript") >= 0
                    || accept.indexOf("application/vnd.rim.jscriptc") >= 0) {
                    cookieSupport = false;
                }
            }
        }
        // x-rim-via is checked only while cookie support is still on.
        header = request.getHeader("x-rim-via");
        if (cookieSupport && header != null) {
            String via = header.getValue();
            int i1 = via.indexOf("(");
            int i2 = via.indexOf(")");
            // The text between the first "(" and the first ")" goes to getAttributeValue with key
            // cookie and separator ";". For example, "x (cookie=1;y=2)" yields "1", which turns
            // support off; any other value leaves it on.
            if (i1 != -1 && i2 != -1) {
                // If VIA contains cookie=1, cookie support should be disabled
                cookieSupport = !"1".equals(ProtocolUtilities.getAttributeValue(via.substring(i1 + 1, i2), "cookie", ";"));
            }
        }
        // Only the presence of the header is checked; an empty or "false" value still sets
        // trustAll.
        header = request.getHeader("x-rim-trust-all");
        if (header != null) {
            trustAll = true;
        }

        // initialize the result pool
        resultCache = new Hashtable();
        // The queue and lock are created last, so a fetcher is only usable for loads once
        // construction has finished.
        maxThreads = rppv.getIntProperty("application.handler.http.imagefetch.maxthread", 4);
        pendingLoaders = new Vector();
        queueLock = new ReentrantReadWriteLock();
    }

    /**
     * Adds the name=value pairs of a cookie header value to the state, skipping attributes starting with "$".
     * 
     * @param state
     * @param val
     */
    private HttpState addCookie(HttpState state, String val) {
        // Example: "a=1; $Path=/; b=x=y; junk" adds a with value 1 and b with value "x=y". The
        // $Path attribute is skipped and junk, which has no "=", is dropped.
        String[] cookies = val.split(";");
        for (int i = 0; i < cookies.length; i++) {
            String cookie = cookies[i].trim();
            int j = cookie.indexOf('=');
            // The split happens at the first "=", so any "=" characters inside the value stay in
            // the value.
            if (j != -1) {
                String name = cookie.substring(0, j);
                String value = cookie.substring(j + 1);
                // Names starting with "$" are cookie attributes such as $Path or $Version, not
                // cookies, so they are not stored.
                if (name.startsWith("$")) {
                    continue;
                }
                // Each cookie is scoped to baseUrl's host with path "/" and no expiry, and is
                // marked secure when the base is https. A null baseUrl throws a
                // NullPointerException here, which the catch swallows, so every pair is skipped.
                try {
                    state.addCookie(new Cookie(baseUrl.getHost(), name, value, "/", null, baseUrl.getProtocol().equals(
                        "https")));
                } catch (Exception e) {
                    // eat the exception - just skip over cookie
                }
            }
        }
        // The same state object that was passed in is returned after being changed, so callers
        // that reassign the result still hold one shared HttpState.
        return state;
    }

    /**
     * Returns the base effective URL.
     * 
     * @return effective URL (may be null)
     */
    public URL getBaseURL() {
        return baseUrl;
    }

    /**
     * Returns the fully-qualified URL for a relative URL.
     * 
     * @param url
     *            relative URL
     * @return fully-qualified URL (may be null)
     */
    public String getResolvedUrl(String url) {
        try {
            return new URL(baseUrl, url).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    /**
     * Handles request through devicehandler instead of HTTP library.
     */
    final Object[] loadRimUrl(String url, boolean useCache) {
        // Start time for the duration recorded in the access log.
        long startMillis = System.currentTimeMillis();
        // initialize
        URL u = null;
        try {
            // The URL is encoded before it is resolved against baseUrl, so the encoded form is
            // what the Host header, request URI and cache key are built from.
            String encodedUrl = URIEncoderUtil.encode(url);
            u = new URL(baseUrl, encodedUrl);

            // The authority keeps any explicit port, so the Host header matches the target, for
            // example "h:8080".
            String authority = u.getAuthority();

            /* updated request headers */
            HttpRequest httpRequest = new HttpRequest();
            // A fresh request is built for every call, so per-request headers such as
            // If-None-Match never leak between fetches.
            if (userAgent != null) {
                httpRequest.setHeader(new HttpHeader("User-Agent", userAgent));
            }
            if (profile != null) {
                httpRequest.setHeader(new HttpHeader("profile", profile));
            }
            if (baseUrl != null) {
                httpRequest.setHeader(new HttpHeader("Referer", baseUrl.toString()));
            }
            if (cacheControl != null) {
                httpRequest.setHeader(new HttpHeader("Cache-Control", cacheControl));
            }
            if (pragma != null) {
                httpRequest.setHeader(new HttpHeader("Pragma", pragma));
            }
            httpRequest.setMethod("GET");
            httpRequest.setVersion("HTTP/1.1");
            httpRequest.setSecure("https".equalsIgnoreCase(u.getProtocol()));
            // A synthetic response carries the cookies as Set-Cookie and Set-Cookie2 headers, so
            // that CookieStore2 can parse them the same way as real server cookies.
            // prepareCookieHeader then adds the cookies that fit this URL to the outgoing request.
            HttpResponse cookieResponse = new HttpResponse();
            for (HttpHeader cookieheader = setCookieHeader; cookieheader != null; cookieheader = cookieheader
                .getNextHeader()) {
                cookieResponse.addHeader(ImageFetchSession.toSetCookieHeader("Set-Cookie", cookieheader.getValue()));
            }
            // The plain Cookie header value is used only when no x-rim-set-cookie chain exists;
            // the same rule applies to Cookie2 below.
            if (setCookieHeader == null && cookie != null) {
                cookieResponse.setHeader(ImageFetchSession.toCookieHeader("Set-Cookie", cookie));
            }
            for (HttpHeader cookieheader = setCookie2Header; cookieheader != null; cookieheader = cookieheader
                .getNextHeader()) {
                cookieResponse.addHeader(ImageFetchSession.toSetCookieHeader("Set-Cookie2", cookieheader.getValue()));
            }
            if (setCookie2Header == null && cookie2 != null) {
                cookieResponse.setHeader(ImageFetchSession.toCookieHeader("Set-Cookie2", cookie2));
            }
            // The store is local to this call and is parsed against the constructor's request, so
            // cookies set by a fetched response are not carried over to later fetches.
            CookieStore2 cookieStore = new CookieStore2();
            cookieStore.parseSetCookieHeader(request, cookieResponse);
            // A new device handler is created for each fetch, tagged with the device id and the
            // next request counter value.
            HttpDeviceHandler handleRequest = new HttpDeviceHandler("HTML");
            handleRequest.configure(deviceId, ++requestCounter);
            httpRequest.setHeader(new HttpHeader("Host", authority));
            String requestURI = u.getPath();
            String query = u.getQuery();
            if (query != null && query.length() > 0) {
                requestURI += '?' + query;
            }
            httpRequest.setRequestURI(requestURI);

            if (useCache && responseCache != null && allowCache()) {
                CacheEntry entry = responseCache.findEntry(u.toString());
                if (entry != null) {
                    String dt = entry.getLastModified();
                    String etag = entry.getEtag();
                    if (dt != null) {
                        httpRequest.setHeader(new HttpHeader("If-Modified-Since", dt));
                    }
                    if (etag != null) {
                        httpRequest.setHeader(new HttpHeader("If-None-Match", etag));
                    }
                }
            }
            // add the cookies to the request
            cookieStore.prepareCookieHeader(httpRequest, u.getProtocol().equals("https"));
            logSecondarySent(url);
            // The request runs synchronously on the calling thread.
            HttpResponse handleMethod = handleRequest.handleRequest(httpRequest);
            Object[] rp = new Object[4];

            byte[] data = handleMethod.getContent();
            // Only a 304 or a response with a non-empty body produces a result. For example, a 404
            // with an empty body falls through and returns null, while a 404 with a page body is
            // returned.
            if ((handleMethod.getStatusAsInt() == 304)
                || ((data != null) && (data.length > 0))) {
                // set response headers
                HeaderGroup headerResponse = new HeaderGroup();
                for (Enumeration e = handleMethod.getHeaders(); e.hasMoreElements();) {
                    HttpHeader hdr = (HttpHeader) e.nextElement();
                    Header header = new Header(hdr.getName(), hdr.getValue());
                    headerResponse.addHeader(header);
                }

                // Storing into the cache depends only on useCache and whether a session cache
                // exists, not on allowCache. Any status other than 200 or 304, or a 304 with no
                // existing entry, passes a null entry to addPendingEntry.
                if (useCache && responseCache != null) {
                    CacheEntry ce = null;
                    if (handleMethod.getStatusAsInt() == 200) {
                        // data is non-null here: a 200 is not a 304, so the check above already
                        // required a non-empty body.
                        ce = new CacheEntry(u.toString(), data.length, responseCache.getDefaultExpiry(), headerResponse);
                    } else if (handleMethod.getStatusAsInt() == 304) {
                        // A 304 has no body, so the existing entry is cloned and refreshed with
                        // the new headers, for example a later Expires, rather than being
                        // replaced.
                        CacheEntry current = responseCache.findEntry(u.toString());
                        if (current != null) {
                            ce = (CacheEntry) current.clone();
                            ce.applyHeaders(headerResponse);
                        }
                    }
                    responseCache.addPendingEntry(ce);
                }

                // The result layout is [0] status Integer, [1] HeaderGroup, [2] body bytes (left
                // null for a 304 with no body), and [3] the transmission line.
                rp[0] = new Integer((handleMethod.getStatusAsInt()));
                rp[1] = headerResponse;
                // encoding holds the whole Content-Type value, for example "text/html;
                // charset=utf-8", and is only logged here.
                String encoding = null;
                if (data != null) {
                    // set content-type
                    HttpHeader hdr = handleMethod.getHeader("Content-Type");
                    if (hdr != null) {
                        encoding = hdr.getValue();
                    }
                    rp[2] = data;
                }
                rp[3] = handleMethod.getTransmissionLine();
                // Log the result
                String statusTransmission = "";
                // The logged length is 0 when Content-Length is absent and -1 when the header is
                // not a number, for example "12abc".
                int contentLength = 0;
                HttpHeader hdr = handleMethod.getHeader("Content-Length");
                if (hdr != null) {
                    statusTransmission = hdr.getValue();
                    if (statusTransmission != null) {
                        try {
                            contentLength = Integer.parseInt(statusTransmission);
                        } catch (Throwable t) {
                            contentLength = -1;
                        }
                    }
                }

                // Logging information
                int status;
                if (rp[0] == null) {
                    status = -1;
                } else {
                    status = ((Integer) rp[0]).intValue();
                }

                // The access-log key is "device:connection"; with no device headers it is just
                // ":".
                AccessLoggerFactory.getInstance().logAccess(deviceId + ":" + connectionId, "GET", url, status, System.currentTimeMillis() - startMillis, contentLength, // response
                    encoding, // content-type
                    null);
                logSecondaryReceived(url, status, statusTransmission, encoding);
                return rp;
            }
        } catch (SSLException e) {
            // An SSL failure is logged at debug level with the URL, and the method returns null
            // like every other failure.
            String msg = e.getMessage();
            TranscoderLogger.log(
                LogService.LEVEL_DEBUG, "URL [" + u.toString() + "] SSLException [" + (msg == null ? "" : msg)
                    + "]");
        } catch (Throwable t) {
            // Any other throwable, including failures to encode or resolve the URL, is logged with
            // its stack trace and turned into a null result.
            TranscoderLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
        }

        // Null covers both failures and responses that were not accepted.
        return null;
    }

    /**
     * Handles request through the Apache HTTP library, trying each resolved proxy in turn.
     * 
     * @param url
     * @param useCache
     * @return Object[]:
     * [0] Integer,
     * [1] HeaderGroup,
     * [2] byte[],
     * [3] String
     */
    final Object[] loadApacheUrl(String url, boolean useCache) {

        // Returns the first non-null result from trying each proxy route in turn, possibly
        // followed by a direct attempt.
        try {
            String encodedUrl = URIEncoderUtil.encode(url);
            URL u = new URL(baseUrl, encodedUrl);
            // A single state carries the cookies into every route attempt; the proxy credentials
            // added after a 407 are also stored in it.
            HttpState initialState = new HttpState();
            // add cookies
            for (HttpHeader cookieheader = setCookieHeader; cookieheader != null; cookieheader = cookieheader
                .getNextHeader()) {
                // Each x-rim-set-cookie value is parsed as a version-0 cookie relative to baseUrl
                // and kept only when match(u) accepts it for the target URL.
                Cookie2 cookie = new Cookie2(0, ImageFetchSession.formatCookieValue(cookieheader
                    .getValue()), baseUrl);
                if (cookie.match(u)) {
                    initialState = addCookie(initialState, cookie.toString());
                }
            }
            // The plain Cookie header is added without matching, scoped to the base host by
            // addCookie.
            if (cookie != null) {
                initialState = addCookie(initialState, cookie);
            }
            for (HttpHeader cookieheader = setCookie2Header; cookieheader != null; cookieheader = cookieheader
                .getNextHeader()) {
                // The Set-Cookie2 chain is handled the same way, but parsed as version 1.
                Cookie2 cookie = new Cookie2(1, ImageFetchSession.formatCookieValue(cookieheader
                    .getValue()), baseUrl);
                if (cookie.match(u)) {
                    initialState = addCookie(initialState, cookie.toString());
                }
            }
            if (cookie2 != null) {
                initialState = addCookie(initialState, cookie2);
            }

            // The scheme check is case-sensitive, and it controls whether the https trust handling
            // in prepareApacheGetMethod applies.
            boolean isHttps = u.getProtocol().equals("https");
            // An implicit port becomes the scheme default, for example 443 for https.
            int port = u.getPort();
            if (port == -1) {
                port = u.getDefaultPort();
            }

            // Proxies are tried in the order the resolver returns them.
            Collection<?> proxies = ProxyResolverHolder.getInstance().getResolver().findProxies(mdsName, u);
            boolean foundDirect = false;
            // With an empty list no attempt is made in the loop, and only the direct fallback
            // below can run.
            for (Iterator<?> iterator = proxies.iterator(); iterator.hasNext();) {
                Proxy proxy = (Proxy) iterator.next();
                HostConfiguration hostConfig = new HostConfiguration();
                AuthenticatedProxy chosenProxy = null;
                // Only an HTTP proxy that is an AuthenticatedProxy is set on hostConfig and
                // supplies credentials. An HTTP proxy of another class leaves hostConfig without a
                // proxy and does not count as direct.
                if (proxy.type() == Proxy.Type.HTTP) {
                    if (proxy instanceof AuthenticatedProxy) {
                        chosenProxy = (AuthenticatedProxy) proxy;
                        int proxyport = chosenProxy.getPort();
                        hostConfig.setProxy(chosenProxy.getHostname(), proxyport);
                    }
                } else {
                    // Every non-HTTP type counts as a direct route, so the extra direct attempt
                    // after the loop is skipped.
                    foundDirect = true;
                }
                // A null result, caused by an exception, an unaccepted response or an oversized
                // body, moves on to the next route.
                Object[] rp = prepareApacheGetMethod(useCache, u, isHttps, port, hostConfig, initialState, chosenProxy);
                if (rp != null) {
                    return rp;
                }
            }

            // final attempt without a proxy, unless a direct route was already tried
            if (!foundDirect && proxyUseDirectIfFailed) {
                // Example: the resolver returns one authenticated proxy whose attempt returns
                // null; with the property at its default of true, one more attempt runs with an
                // empty HostConfiguration.
                return prepareApacheGetMethod(useCache, u, isHttps, port, new HostConfiguration(), initialState, null);
            }
            // Reached when every route failed and the direct fallback was skipped.
            return null;
        } catch (Throwable th) {
            TranscoderLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, th);
        }
        return null;

    }

    /**
     * Builds the GET for one route and runs it, turning every exception into a logged null so that
     * the caller's proxy loop can continue.
     */
    private Object[] prepareApacheGetMethod(boolean useCache, URL u, boolean isHttps, int port,
            HostConfiguration hostConfig, HttpState initialState, AuthenticatedProxy proxyCreds) {
        GetMethod get;
        try {
            if (isHttps) {
                // The untrusted-server setting is read from the HTTPS configuration for this
                // specific URL on each attempt.
                boolean bAllowUntrustedServer =
                    RimPublicProperties.getInstance().getMDSConfiguration().getConfig(ProtocolType.HTTPS,
                        u.toString()).getMDSPropertyConverter().getBooleanProperty(
                        "application.handler.https.allowUntrustedServer", false);
                if (bAllowUntrustedServer && trustAll && u.getHost().equalsIgnoreCase(baseUrl.getHost())) {
                    // untrusted servers are allowed and trust-all was requested for this host,
                    // so use the trustallhttps scheme (trust manager)
                    String trustUrl = u.toExternalForm().replaceFirst("https", "trustallhttps");
                    get = new GetMethod(trustUrl);
                } else {
                    // this is the normal case, https with trusted servers
                    get = new GetMethod(u.toExternalForm());
                }
            } else {
                get = new GetMethod(u.toExternalForm());
            }
            // Exceptions from executeApacheMethod are sorted by the catches below; each is logged
            // at debug level with the URL, and the method returns null.
            Object[] rp = executeApacheMethod(get, u, isHttps, useCache, hostConfig, initialState, proxyCreds);
            return rp;
        } catch (UnknownHostException e) {
            // Unknown-host, SSL and socket failures log only their message; anything else logs a
            // full stack trace.
            String msg = e.getMessage();
            TranscoderLogger.log(
                LogService.LEVEL_DEBUG, "URL [" + u.toString() + "] UnknownHostException ["
                    + (msg == null ? "" : msg) + "]");
        } catch (SSLException e) {
            String msg = e.getMessage();
            TranscoderLogger.log(
                LogService.LEVEL_DEBUG, "URL [" + u.toString() + "] SSLException [" + (msg == null ? "" : msg)
                    + "]");
        } catch (SocketException e) {
            String msg = e.getMessage();
            TranscoderLogger.log(
                LogService.LEVEL_DEBUG, "URL [" + u.toString() + "] SocketException ["
                    + (msg == null ? "" : msg) + "]");
        } catch (Throwable th) {
            TranscoderLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, th);
        }
        return null;
    }

    /**
     * Mirrors prepareApacheGetMethod but builds a POST carrying the body, and never uses the
     * cache.
     */
    private Object[] prepareApachePostMethod(URL u, boolean isHttps, int port, HostConfiguration hostConfig,
            HttpState initialState, AuthenticatedProxy proxyCreds, String contentType, byte[] body) {
        HttpMethod httpMethod;
        try {
            if (isHttps) {
                boolean bAllowUntrustedServer =
                    RimPublicProperties.getInstance().getMDSConfiguration().getConfig(ProtocolType.HTTPS,
                        u.toString()).getMDSPropertyConverter().getBooleanProperty(
                        "application.handler.https.allowUntrustedServer", false);
                if (bAllowUntrustedServer && trustAll && u.getHost().equalsIgnoreCase(baseUrl.getHost())) {
                    // untrusted servers are allowed and trust-all was requested for this host,
                    // so use the trustallhttps scheme (trust manager)
                    String trustUrl = u.toExternalForm().replaceFirst("https", "trustallhttps");
                    httpMethod = new PostMethod(trustUrl);
                } else {
                    // this is the normal case, https with trusted servers
                    httpMethod = new PostMethod(u.toExternalForm());
                }
            } else {
                httpMethod = new PostMethod(u.toExternalForm());
            }
            PostMethod post = (PostMethod) httpMethod;
            // The body bytes are sent unchanged, with contentType as the Content-Type of the
            // entity.
            post.setRequestEntity(new ByteArrayRequestEntity(body, contentType));
            // useCache is passed as false, so a POST neither sends conditional headers nor writes
            // cache entries.
            Object[] rp = executeApacheMethod(post, u, isHttps, false, hostConfig, initialState, proxyCreds);
            return rp;
        } catch (UnknownHostException e) {
            String msg = e.getMessage();
            TranscoderLogger.log(
                LogService.LEVEL_DEBUG, "URL [" + u.toString() + "] UnknownHostException ["
                    + (msg == null ? "" : msg) + "]");
        } catch (SSLException e) {
            String msg = e.getMessage();
            TranscoderLogger.log(
                LogService.LEVEL_DEBUG, "URL [" + u.toString() + "] SSLException [" + (msg == null ? "" : msg)
                    + "]");
        } catch (SocketException e) {
            String msg = e.getMessage();
            TranscoderLogger.log(
                LogService.LEVEL_DEBUG, "URL [" + u.toString() + "] SocketException ["
                    + (msg == null ? "" : msg) + "]");
        } catch (Throwable th) {
            TranscoderLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, th);
        }
        return null;
    }

    /**
     * Posts a body to the URL through the Apache HTTP library, trying each resolved proxy in turn.
     * 
     * @param url
     * @param contentType
     * @param body
     * @return the post result (may be null)
     */
    final Object[] postApacheUrl(String url, String contentType, byte[] body) {
        // Same cookie gathering and proxy iteration as loadApacheUrl, except that each attempt
        // posts the body.
        try {
            String encodedUrl = URIEncoderUtil.encode(url);
            URL u = new URL(baseUrl, encodedUrl);
            HttpState initialState = new HttpState();
            // add cookies
            for (HttpHeader cookieheader = setCookieHeader; cookieheader != null; cookieheader = cookieheader
                .getNextHeader()) {
                Cookie2 cookie = new Cookie2(0, ImageFetchSession.formatCookieValue(cookieheader
                    .getValue()), baseUrl);
                if (cookie.match(u)) {
                    initialState = addCookie(initialState, cookie.toString());
                }
            }
            if (cookie != null) {
                initialState = addCookie(initialState, cookie);
            }
            for (HttpHeader cookieheader = setCookie2Header; cookieheader != null; cookieheader = cookieheader
                .getNextHeader()) {
                Cookie2 cookie = new Cookie2(1, ImageFetchSession.formatCookieValue(cookieheader
                    .getValue()), baseUrl);
                if (cookie.match(u)) {
                    initialState = addCookie(initialState, cookie.toString());
                }
            }
            if (cookie2 != null) {
                initialState = addCookie(initialState, cookie2);
            }

            boolean isHttps = u.getProtocol().equals("https");
            int port = u.getPort();
            if (port == -1) {
                port = u.getDefaultPort();
            }

            // A POST can be sent more than once: every route that returns null, and then the
            // direct fallback, sends the body again.
            Collection<?> proxies = ProxyResolverHolder.getInstance().getResolver().findProxies(mdsName, u);
            boolean foundDirect = false;
            for (Iterator<?> iterator = proxies.iterator(); iterator.hasNext();) {
                Proxy proxy = (Proxy) iterator.next();
                HostConfiguration hostConfig = new HostConfiguration();
                AuthenticatedProxy chosenProxy = null;
                if (proxy.type() == Proxy.Type.HTTP) {
                    if (proxy instanceof AuthenticatedProxy) {
                        chosenProxy = (AuthenticatedProxy) proxy;
                        int proxyport = chosenProxy.getPort();
                        hostConfig.setProxy(chosenProxy.getHostname(), proxyport);
                    }
                } else {
                    foundDirect = true;
                }
                Object[] rp = prepareApachePostMethod(u, isHttps, port, hostConfig, initialState, chosenProxy,
                    contentType, body);
                if (rp != null) {
                    return rp;
                }
            }

            // final attempt without a proxy, unless a direct route was already tried
            if (!foundDirect && proxyUseDirectIfFailed) {
                // The direct fallback follows the same rule as in loadApacheUrl.
                return prepareApachePostMethod(u, isHttps, port, new HostConfiguration(), initialState, null,
                    contentType, body);
            }
            return null;
        } catch (Throwable th) {
            TranscoderLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, th);
            return null;
        }
    }

    /**
     * Shared executor for GET and POST. It adds the cached headers, sends the method, retries once
     * after a 407, buffers the body up to the MIME limit, updates the cache and builds the result
     * array. Exceptions propagate to the prepare methods, and the connection is released in every
     * case.
     */
    private Object[] executeApacheMethod(HttpMethod httpMethod, URL u, boolean isHttps, boolean useCache,
            HostConfiguration hostConfig, HttpState initialState, AuthenticatedProxy proxyCreds) throws Exception {
        EnhancedHttpClient httpClient = null;
        long startMillis = System.currentTimeMillis();
        try {
            // "compatibility" is HttpClient's browser-compatible cookie policy, used to read the
            // cookies placed in initialState.
            httpMethod.getParams().setCookiePolicy("compatibility");
            // Redirects are followed only for GET; a POST's 3xx response is returned as it is.
            httpMethod.setFollowRedirects(httpMethod.getName().equals("GET") ? true : false);
            // finalize general settings
            if (userAgent != null) {
                httpMethod.addRequestHeader("User-Agent", userAgent);
            }
            if (profile != null) {
                httpMethod.addRequestHeader("profile", profile);
            }
            if (baseUrl != null) {
                httpMethod.addRequestHeader("Referer", baseUrl.toString());
            }
            if (cacheControl != null) {
                httpMethod.addRequestHeader("Cache-Control", cacheControl);
            }
            if (pragma != null) {
                httpMethod.addRequestHeader("Pragma", pragma);
            }
            // The conditional headers follow the same rule as in loadRimUrl.
            CacheEntry entry;
            if (useCache && responseCache != null && allowCache()) {
                entry = responseCache.findEntry(u.toString());
                if (entry != null) {
                    String dt = entry.getLastModified();
                    String etag = entry.getEtag();
                    if (dt != null) {
                        httpMethod.addRequestHeader("If-Modified-Since", dt);
                    }
                    if (etag != null) {
                        httpMethod.addRequestHeader("If-None-Match", etag);
                    }
                }
            }
            logSecondarySent(u.toExternalForm());
            /* Get the response body. */
            byte[] data = null;
            // track the pending method while it executes
            try {
                // The method is registered with the job pool only while it executes; the finally
                // removes it even when execution throws.
                HttpFetcherJobPool.getInstance().addPendingApacheMethod(httpMethod);
                // The client is kept for the 407 retry below.
                httpClient = IPLayerRegistry.getHttpClient(false);
                IPLayerRegistry.getHttpClient(false).executeMethod(hostConfig, httpMethod, initialState);
            } finally {
                HttpFetcherJobPool.getInstance().removePendingApacheMethod(httpMethod);
            }
            // A 407 triggers one retry with proxy credentials; any other status goes straight to
            // reading the body.
            int statusCode = httpMethod.getStatusCode();
            // proxy authentication required, retry with the configured credentials
            if (statusCode == 407) {
                String username = null;
                String password = null;
                String domain = null;

                // The challenge's scheme, for example Basic or NTLM, decides how the credentials
                // are built below.
                AuthState authState = httpMethod.getProxyAuthState();
                AuthScheme authScheme = authState.getAuthScheme();

                // Credentials stored for the device take precedence over the ones configured on
                // the chosen proxy.
                DeviceStorageInterface storageFor = DeviceStorage.getDeviceStorageFor(deviceId);
                DeviceStorageRecord authenticationDomain = storageFor.get("ProxyAuthenticationDomain");
                if (authenticationDomain != null) {
                    domain = (String) authenticationDomain.getData();
                }
                DeviceStorageRecord authenticationLogin = storageFor.get("ProxyAuthenticationLogin");

                // When nothing is stored, proxyCreds supplies the login.
                if (authenticationLogin != null) {
                    username = (String) authenticationLogin.getData();
                } else {
                    username = proxyCreds.getUsername();
                }
                if (username != null) {
                    int atIndex = username.indexOf('@');
                    if (atIndex != -1) {
                        domain = username.substring(atIndex + 1);
                        username = username.substring(0, atIndex);
                    } else {
                        atIndex = username.indexOf('\\');
                        if (atIndex != -1) {
                            domain = username.substring(0, atIndex);
                            username = username.substring(atIndex + 1);
                        }
                    }
                }

                DeviceStorageRecord authenticationPassword = storageFor.get("ProxyAuthenticationPassword");
                if (authenticationPassword != null) {
                    password = (String) authenticationPassword.getData();
                } else {
                    password = proxyCreds.getPassword();
                }

                // authenticate fills the Subject, createCredentials turns it into HttpClient
                // credentials for the proxy host, and the method is executed a second time.
                try {
                    Subject subject = new Subject();
                    EnhancedHttpClient.authenticate(subject, authScheme, username, password, domain);
                    Credentials credentials =
                        EnhancedHttpClient.createCredentials(authScheme, subject, hostConfig.getProxyHost(), domain);

                    // The credentials are scoped to this proxy's host, port, realm and scheme, so
                    // they apply only to challenges from the same proxy.
                    initialState.setProxyCredentials(new AuthScope(hostConfig.getProxyHost(),
                        hostConfig.getProxyPort(), httpMethod.getProxyAuthState().getRealm(), authScheme
                            .getSchemeName()), credentials);
                    httpClient.executeMethod(hostConfig, httpMethod, initialState);
                } catch (Exception e) {
                    // If the retry fails, the error is logged and processing continues with the
                    // first response, whose status is still 407.
                    String msg = e.getMessage();
                    TranscoderLogger.log(LogService.LEVEL_DEBUG, msg == null ? e.getClass().getName() : msg);
                }

            }
            // A null stream means no body, which is accepted only for a 304.
            InputStream is = httpMethod.getResponseBodyAsStream();
            // Buffer the response.
            if (is != null) {
                String encoding = null;
                Header hdr = httpMethod.getResponseHeader("Content-Type");
                if (hdr != null) {
                    encoding = hdr.getValue();
                }
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                int count = 0;
                byte[] b = new byte[4 * 1024];
                // The limit is MimeTypes' send limit in kilobytes for this content type. Example:
                // a limit of 100 gives 102400 bytes, so a body of exactly 102400 bytes passes and
                // the first byte beyond it returns null.
                int maxNumberBytes = MimeTypes.getSendLimit(encoding, false) * 1024;
                while ((count = is.read(b)) > 0) {
                    bs.write(b, 0, count);
                    maxNumberBytes -= count;
                    // The check runs after each 4 KB chunk is written, so an oversized body is
                    // abandoned as soon as the running total passes the limit; the finally still
                    // releases the connection.
                    if (maxNumberBytes < 0) {
                        // Exceeded max number of bytes allowed for this mimetype
                        TranscoderLogger.log(LogService.LEVEL_DEBUG, "URL [" + u.toString()
                            + "] Exceeds content limits");
                        return null;
                    }
                }
                // Closing a ByteArrayOutputStream has no effect on its contents; toByteArray
                // copies the buffered bytes.
                bs.close();
                data = bs.toByteArray();
            } else if (httpMethod.getStatusCode() != 304) {
                return null;
            }
            // The same acceptance rule as in loadRimUrl applies: a 304, or a non-empty body.
            if ((httpMethod.getStatusCode() == 304) || (data != null && data.length != 0)) {

                // set response headers
                HeaderGroup headerResponse = new HeaderGroup();
                // This group is handed to the cache entry.
                headerResponse.setHeaders(httpMethod.getResponseHeaders());

                // As in loadRimUrl, 200 creates an entry, 304 refreshes a clone of the existing
                // one, and any other status adds a null entry.
                if (useCache && responseCache != null) {
                    CacheEntry ce = null;
                    if (httpMethod.getStatusCode() == 200) {
                        ce = new CacheEntry(u.toString(), data.length, responseCache.getDefaultExpiry(),
                            headerResponse);
                    } else if (httpMethod.getStatusCode() == 304) {
                        CacheEntry current = responseCache.findEntry(u.toString());
                        if (current != null) {
                            ce = (CacheEntry) current.clone();
                            ce.applyHeaders(headerResponse);
                        }
                    }
                    responseCache.addPendingEntry(ce);
                }

                Object[] rp = new Object[4];
                rp[0] = new Integer((httpMethod.getStatusCode()));
                // A second group is built for the result, so the caller and the cache entry hold
                // different HeaderGroup objects.
                HeaderGroup resultHeaders = new HeaderGroup();
                resultHeaders.setHeaders(httpMethod.getResponseHeaders());
                rp[1] = resultHeaders;

                String encoding = null;
                if (data != null) {
                    // set content-type
                    Header hdr = httpMethod.getResponseHeader("Content-Type");
                    if (hdr != null) {
                        encoding = hdr.getValue();
                    }
                    rp[2] = data;
                }
                // The status line as received, for example "HTTP/1.1 200 OK".
                rp[3] = httpMethod.getStatusLine().toString();
                // Log the result
                String contentLengthValue = "";
                // As above, the logged length is 0 when Content-Length is absent and -1 when it
                // cannot be parsed.
                int contentLength = 0;
                Header hdr = httpMethod.getResponseHeader("Content-Length");
                if (hdr != null) {
                    contentLengthValue = hdr.getValue();
                    if (contentLengthValue != null) {
                        try {
                            contentLength = Integer.parseInt(contentLengthValue);
                        } catch (Throwable t) {
                            contentLength = -1;
                        }
                    }
                }

                // Logging information
                int status;
                if (rp[0] == null) {
                    status = -1;
                } else {
                    status = ((Integer) rp[0]).intValue();
                }

                // The log records the proxy host when an authenticated proxy was used, and null
                // for a direct route.
                AccessLoggerFactory.getInstance().logAccess(deviceId + ":" + connectionId, "GET", u, status,
                    System.currentTimeMillis() - startMillis, contentLength, encoding, proxyCreds == null ? null
                        : proxyCreds.getHostname());
                logSecondaryReceived(u.toExternalForm(), status, contentLengthValue, encoding);
                return rp;
            }
        } finally {
            // The connection is released whether the method returns a result, returns early over
            // the size limit, or throws.
            if (httpMethod != null) {
                httpMethod.releaseConnection();
            }
        }
        // Reached for responses that were not accepted, for example a 500 with an empty body.
        return null;
    }

    /**
     * Converts the given data to string based on the given character set names. Without a character set a byte order
     * mark selects it; otherwise the user character set or the platform default is used.
     */
    final String decodeData(byte[] data, String charset, String userCharset) {
        // Returns null for null data. l is the number of byte-order-mark bytes to skip, so the
        // mark never appears in the decoded text.
        String encodedData = null;
        if (data != null) {
            int l = 0;
            int dl = data.length;
            // With no declared charset, a leading byte-order mark chooses one. Example: EF BB BF
            // 41 decodes as utf-8 to "A".
            if (charset == null) {
                // UTF-32 marks need four bytes and UTF-16 marks need two, and each branch checks
                // the length before looking at the bytes.
                if ((dl >= 3) && (data[0] == (byte) 0xef) && (data[1] == (byte) 0xbb) && (data[2] == (byte) 0xbf)) {
                    l = 3;
                    charset = "utf-8";
                } else if ((dl >= 2) && (data[0] == (byte) 0xfe) && (data[1] == (byte) 0xff)) {
                    l = 2;
                    charset = "utf-16be";
                } else if ((dl >= 2) && (data[0] == (byte) 0xff) && (data[1] == (byte) 0xfe)) {
                    // FF FE 00 00 is tested as UTF-32LE before falling back to UTF-16LE, because
                    // both start with FF FE.
                    if ((dl >= 4) && (data[2] == 0) && (data[3] == 0)) {
                        l = 4;
                        charset = "utf-32le";
                    } else {
                        l = 2;
                        charset = "utf-16le";
                    }
                } else if ((dl >= 4) && (data[0] == 0) && (data[1] == 0) && (data[2] == (byte) 0xfe)
                    && (data[3] == (byte) 0xff)) {
                    l = 4;
                    charset = "utf-32be";
                }
            } else if (charset.equalsIgnoreCase("utf-8") && (dl >= 3)) {
                // A declared utf-8 keeps its charset and only has its mark stripped.
                if ((data[0] == (byte) 0xef) && (data[1] == (byte) 0xbb) && (data[2] == (byte) 0xbf)) {
                    l = 3;
                }
            } else if (charset.equalsIgnoreCase("utf-16") && (dl >= 2)) {
                // A declared utf-16 or utf-32 is narrowed to the endianness the mark shows.
                // Without a mark the generic name stays, and no bytes are skipped.
                if ((data[0] == (byte) 0xfe) && (data[1] == (byte) 0xff)) {
                    l = 2;
                    charset = "utf-16be";
                } else if ((data[0] == (byte) 0xff) && (data[1] == (byte) 0xfe)) {
                    l = 2;
                    charset = "utf-16le";
                }
            } else if (charset.equalsIgnoreCase("utf-32") && (dl >= 4)) {
                if ((data[0] == 0) && (data[1] == 0) && (data[2] == (byte) 0xfe) && (data[3] == (byte) 0xff)) {
                    l = 4;
                    charset = "utf-32be";
                } else if ((data[0] == (byte) 0xff) && (data[1] == (byte) 0xfe) && (data[2] == 0x00)
                    && (data[3] == 0x00)) {
                    l = 4;
                    charset = "utf-32le";
                }
            }

            // With no charset found and no userCharset, the platform default charset is used.
            if (charset == null && userCharset == null) {
                encodedData = new String(data, l, (dl - l));
            } else {
                try {
                    // A detected or declared charset wins over userCharset. An unsupported name
                    // falls back to the platform default, still skipping l bytes.
                    encodedData = new String(data, l, (dl - l), charset != null ? charset : userCharset);
                } catch (UnsupportedEncodingException e) {
                    encodedData = new String(data, l, (dl - l));
                }
            }
        }

        // Example: FE FF 00 41 with charset null decodes as utf-16be, skipping 2 bytes, to "A".
        return encodedData;
    }

    /**
     * Fetches the URL returning the result as a string. The result array contains the following elements.
     * 
     * <blockquote>
     * 
     * <pre>
     *      Object[] result = new Object[4];
     *      result[0] = &lt;an Integer object representing the status code&gt;;
     *      result[1] = &lt;an HeaderGroup object representing the headers&gt;;
     *      result[2] = &lt;a String object representing document body&gt;;
     *      result[3] = &lt;a String object representing the transmission line&gt;;
     * </pre>
     * 
     * </blockquote>
     * 
     * @param url
     *            the full URL to fetch
     * @param useCache
     *            use cache for potential un-modified result
     * @param defaultCharset
     *            if no charset is set in header and char set is not specified in document
     * @return the fetch result (may be null)
     */
    public Object[] loadTextualUrl(String url, boolean useCache, String defaultCharset) {
        // Queues the load with a blocking callback, then waits on that callback's monitor until it
        // reports a result.
        SynchronousUrlLoaderCallback suc = new SynchronousUrlLoaderCallback(this);
        loadTextualUrl(url, useCache, defaultCharset, suc);
        // The loop rechecks isResultReady after every wakeup and ignores interrupts, so the caller
        // waits until a result is set. If the job pool is not running, checkRunningJobs schedules
        // nothing and the loader stays queued.
        synchronized (suc) {
            while (!suc.isResultReady()) {
                try {
                    suc.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
        return suc.getResult();

    }

    public void loadTextualUrl(String url, boolean useCache, String defaultCharset, UrlLoaderCallback suc) {
        // Tracked URLs are answered at once with null and never queued; only the textual path
        // performs this check.
        if (IPLayerRegistry.isTrackedUrl(url)) {
            suc.resultReady(null);
            return;
        }
        // The loader gets the default charset to use when neither the response nor the document
        // declares one.
        TextualUrlLoader uf = new TextualUrlLoader(this, url, useCache, defaultCharset, suc);
        // The add takes the write lock because checkRunningJobs removes from the same Vector.
        queueLock.writeLock().lock();
        try {
            pendingLoaders.add(uf);
        } finally {
            queueLock.writeLock().unlock();
        }
        // Scheduling is attempted right away, so a free slot picks up the new loader during this
        // call.
        checkRunningJobs();
    }

    /**
     * Fetches the URL returning the result as an array of bytes. The result array contains the following elements.
     * <blockquote>
     * 
     * <pre>
     *      Object[] result = new Object[4];
     *      result[0] = &lt;an Integer object representing the status code&gt;;
     *      result[1] = &lt;an HeaderGroup object representing the headers&gt;;
     *      result[2] = &lt;a byte[] object representing document body&gt;;
     *      result[3] = &lt;a String object representing the transmission line&gt;;
     * </pre>
     * 
     * </blockquote>
     * @param url the full URL to fetch
     * @param useCache use cache for potential un-modified result
     * @return the fetch result (may be null)
     */
    public Object[] loadRawUrl(String url, boolean useCache) {
        // Same blocking pattern as the textual variant, but the result holds raw bytes.
        SynchronousUrlLoaderCallback suc = new SynchronousUrlLoaderCallback(this);
        loadRawUrl(url, useCache, suc);
        synchronized (suc) {
            while (!suc.isResultReady()) {
                try {
                    suc.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
        return suc.getResult();
    }

    /**
     * Queues a fetch of the URL; the result is passed to the callback.
     * 
     * @param url
     *            the full URL to fetch
     * @param useCache
     *            use cache for potential un-modified result
     */
    public void loadRawUrl(String url, boolean useCache, UrlLoaderCallback suc) {
        // Raw loads skip the tracked-URL check that the textual variant makes.
        RawUrlLoader uf = new RawUrlLoader(this, url, useCache, suc);
        queueLock.writeLock().lock();
        try {
            pendingLoaders.add(uf);
        } finally {
            queueLock.writeLock().unlock();
        }
        checkRunningJobs();
    }

    /**
     * Posts to URL, returning the result as bytes. This is a synchronous operation.
     * 
     * @param url
     *            the full URL to fetch
     * @param encoding
     *            content type of the body
     * @param body
     *            body, if applicable
     * @return result as bytes
     */
    public Object[] postRawUrl(String url, String encoding, byte[] body) {
        // Blocks the caller exactly as loadRawUrl does, until the post result arrives.
        SynchronousUrlLoaderCallback suc = new SynchronousUrlLoaderCallback(this);
        postRawUrl(url, encoding, body, suc);
        synchronized (suc) {
            while (!suc.isResultReady()) {
                try {
                    suc.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
        return suc.getResult();
    }

    /**
     * Queues a post to the URL; the result is passed to the callback.
     */
    public void postRawUrl(String url, String encoding, byte[] body, UrlLoaderCallback suc) {
        // The poster is queued like the loaders and is scheduled in the same FIFO order.
        RawUrlPoster rup = new RawUrlPoster(this, url, encoding, body, suc);
        queueLock.writeLock().lock();
        try {
            pendingLoaders.add(rup);
        } finally {
            queueLock.writeLock().unlock();
        }
        checkRunningJobs();
    }

    /**
     * Clears pending requests.
     */
    public void reset() {
        // resultCache is cleared outside queueLock.
        resultCache.clear();
        Vector dropped;
        queueLock.writeLock().lock();
        try {
            // The queue is copied and emptied under the write lock. The dropped loaders were never
            // scheduled, so activeJobs does not change.
            dropped = new Vector(pendingLoaders);
            pendingLoaders.clear();
        } finally {
            queueLock.writeLock().unlock();
        }
        // notify the callers without holding the lock
        for (int i = 0; i < dropped.size(); i++) {
            ((UrlLoader) dropped.get(i)).kickCallback();
        }
    }

    /**
     * Shutdown and clean up the HTTP client.
     */
    public void shutdown() {
        // The flag is set before the queue is drained.
        shutdownRequested = true;
        reset();
    }

    /**
     * Schedules pending URLs from the work queue on the job pool.
     */
    public void checkRunningJobs() {
        // While the pool is not running, nothing is scheduled, and loaders stay queued until a
        // later call finds it running.
        if (!HttpFetcherJobPool.getInstance().isRunning()) {
            return;
        }
        // The loop condition is read under the read lock. A read lock cannot be upgraded in
        // ReentrantReadWriteLock, so it is released before the write lock is taken.
        queueLock.readLock().lock();
        try {
            // Example: with maxThreads 4, activeJobs 3 and two pending loaders, one loader is
            // scheduled, activeJobs becomes 4, and the loop ends with one loader left queued.
            while (pendingLoaders.size() > 0 && activeJobs < maxThreads) {
                queueLock.readLock().unlock();
                queueLock.writeLock().lock();
                try {
                    // The condition is checked again because another thread may have changed the
                    // queue or activeJobs between releasing the read lock and taking the write
                    // lock.
                    if (pendingLoaders.size() > 0 && activeJobs < maxThreads) {
                        // Removing index 0 keeps loaders in FIFO order.
                        UrlLoader loader = (UrlLoader) pendingLoaders.remove(0);
                        // Only an accepted job counts against maxThreads.
                        if (HttpFetcherJobPool.getInstance().scheduleJob(loader)) {
                            activeJobs++;
                            if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                                TranscoderLogger.log(LogService.LEVEL_ALL, "HTTP ASYNC SCHEDULE [" + loader.getUrl() + "] ["
                                        + excelTime() + "]");
                            }
                        } else {
                            if (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_ALL)) {
                                TranscoderLogger.log(LogService.LEVEL_ALL, "HTTP ASYNC REJECTED [" + loader.getUrl() + "]");
                            }
                            // notify the caller without holding the lock
                            queueLock.writeLock().unlock();
                            // A rejected loader has already left the queue; its callback is kicked
                            // so that a blocked caller wakes, and activeJobs does not change.
                            try {
                                loader.kickCallback();
                            } finally {
                                // The write lock is taken again so that the finally below can
                                // downgrade and release it in a matched pair.
                                queueLock.writeLock().lock();
                            }
                        }
                    }
                } finally {
                    // downgrade to the read lock before releasing the write lock
                    queueLock.readLock().lock();
                    queueLock.writeLock().unlock();
                }
            }
        } finally {
            // This releases the read lock taken either at the start or by the last downgrade.
            queueLock.readLock().unlock();
        }
    }

    /**
     * Sets the base URL.
     * @param url base URL
     */
    public void setBaseURL(URL url) {
        // Unlike the constructor, this stores the URL as given, with no default-port removal.
        // Later resolution, the Referer, cookie hosts and the trust-all host comparison all use
        // it.
        baseUrl = url;
    }

    /**
     * Returns whether or not caching is to be performed.
     * @return true if caching is to be performed
     */
    private boolean allowCache() {
        String toMatch = "No-Cache".toLowerCase();
        boolean cache1 = true;
        boolean cache2 = true;
        if (cacheControl != null && cacheControl.toLowerCase().indexOf(toMatch) >= 0) {
            cache1 = false;
        }
        if (pragma != null && pragma.toLowerCase().indexOf(toMatch) >= 0) {
            cache2 = false;
        }
        // Caching is allowed only when neither header contains no-cache; absent headers count as
        // allowing it.
        return cache1 && cache2;
    }

    /**
     * Gets the time in a format that can be read by excel.
     * @return time in excel format.
     */
    static double excelTime() {
        // The local-time offset for that instant is added before converting milliseconds to days.
        long currentTimeLong = System.currentTimeMillis();
        // Example: at epoch millisecond 0 with a zero offset the result is 25569.0, and twelve
        // hours later it is 25569.5.
        double currentTimeDouble =
            (currentTimeLong + TimeZone.getDefault().getOffset(currentTimeLong)) / 1000.0 / 60.0 / 60.0 / 24.0 + 25569;
        return currentTimeDouble;
    }

    private void logSecondarySent(String destination) {
        // Nothing is built unless the latency property is on and debug logging is enabled.
        if (latencyLogging) {
            if (LogHelper.isLoggingEnabled(LogService.LEVEL_DEBUG)) {
                PaneLogAttribute logAttribute = new PaneLogAttribute(ResourceKeys.logPrefix);
                logAttribute.appendPair(TranscoderLogConstants.EVENT_KEY, "SentToServer");
                logAttribute.appendPair(TranscoderLogConstants.devicePin, deviceId);
                logAttribute.appendPair(TranscoderLogConstants.connectionId, connectionId);
                logAttribute.appendPair(TranscoderLogConstants.DESTINATION_KEY, "\"" + destination + "\"");
                LogHelper.log(LogService.LEVEL_DEBUG, logAttribute);
            }
        }
    }

    /**
     * Logs the same identifiers as logSecondarySent, plus the raw Content-Length text, the content
     * type and the status.
     */
    private void logSecondaryReceived(String destination, int status, String contentLength, String encoding) {
        if (latencyLogging) {
            if (LogHelper.isLoggingEnabled(LogService.LEVEL_DEBUG)) {
                PaneLogAttribute logAttribute = new PaneLogAttribute(ResourceKeys.logPrefix);
                logAttribute.appendPair(TranscoderLogConstants.EVENT_KEY, "ReceivedFromServer");
                logAttribute.appendPair(TranscoderLogConstants.devicePin, deviceId);
                logAttribute.appendPair(TranscoderLogConstants.connectionId, connectionId);
                logAttribute.appendPair(TranscoderLogConstants.DESTINATION_KEY, "\"" + destination + "\"");
                logAttribute.appendPair(TranscoderLogConstants.contentLength, contentLength);
                logAttribute.appendPair(TranscoderLogConstants.contentType, encoding);
                // The status is written as an int; the callers pass the response code from the
                // result array.
                logAttribute.appendInt(TranscoderLogConstants.STATUS_KEY, status);
                LogHelper.log(LogService.LEVEL_DEBUG, logAttribute);
            }
        }
    }


    /**
     * Receives the result of an asynchronous URL load.
     */
    public interface UrlLoaderCallback {
        /**
         * Receives the four-element result array, or null for a failure, an unaccepted response,
         * or a tracked URL rejected in loadTextualUrl.
         */
        void resultReady(Object[] result);
    }
}
