/*
 * Fetches one inline image for an owning ImageFetchSession and posts the outcome to that session's
 * shared results list. run resolves the URI against the page URL and loads the session's Cookie
 * and Set-Cookie values into a per-job HttpState. It then makes up to five GET attempts, following
 * redirects by hand and retrying after proxy-authentication challenges. Each attempt goes through
 * executeWithProxies, which tries the resolved proxies in order, falls back to a direct
 * connection, and records the proxy that answered in fetcher.proxyHandler. A 200 body is
 * size-limited, transcoded, wrapped with rebuilt headers and queued as a pending cache entry.
 * Every run, even one that returns early on shutdown, ends by decrementing fetcher.runningJobs
 * under the session write lock and then calling checkRunningJobs.
 */
package net.rim.protocol.http.content.transcoder.html;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLException;

import lombok.SneakyThrows;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcherJobPool;
import net.rim.protocol.http.content.transcoder.utility.ImageConverter;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.protocol.http.content.transcoder.utility.URIEncoderUtil;
import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.CacheEntry;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLoggerFactory;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.ProtocolType;
import net.rim.utility.jobpool.JobThread;
import net.rim.utility.jobpool.LogKeyProvider;
import net.rim.utility.mime.MimeTypes;
import net.rim.utility.transport.ip.HostnameUtil;
import net.rim.web.cookie2.Cookie2;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.httpproxy.ProxyResolverHolder;
import net.rim.web.retrieval.protocol.HttpHeader;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HeaderGroup;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.StatusLine;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.BasicScheme;
import org.apache.commons.httpclient.auth.NTLMScheme;
import org.apache.commons.httpclient.methods.GetMethod;
import net.rim.shared.service.log.LogService;

/*
 * Fetches a single inline image. Each proxy returned by the proxy resolver
 * is tried in turn (the last successfully used proxy first), falling back
 * to a direct connection.
 */
class ImageFetchJob2 implements Runnable, LogKeyProvider
{
    /**
     * Image reference exactly as the page gave it, possibly relative and unencoded; every
     * ImageResult this job produces is keyed by this value, while only the encoded form is used to
     * build the request URL.
     */
    String uri;
    /**
     * Owning session that this job reads and writes: base URL, cookies, request headers, cache
     * session, shutdown flag, results list, lock, running-job count, and the last successful
     * proxy, which executeWithProxies overwrites.
     */
    final ImageFetchSession fetcher;

    /**
     * Constructor.
     * 
     * @param fetcher
     *            The parent ImageFetchSession
     * @param uri
     *            The image URI to fetch
     */
    ImageFetchJob2(ImageFetchSession fetcher, String uri)
    {
        // Only stores the references; no network work happens until a job thread calls run.
        this.fetcher = fetcher;
        this.uri = uri;
    }

    /**
     * Called by the JobThread when this job is run. Handle any errors.
     */
    @Override
    public void run()
    {
        // Declared at method scope so the header-copy loop and the cookie loop further down can
        // reuse the same counter.
        Header[] heads;
        int i;
        
        try
        {
            // Returns before any request and adds no result, but the outer finally still runs, so
            // the running-job count is decremented even for a job that was cancelled this way.
            if ( fetcher.shutdown )
            {
                TranscoderLogger.log( LogService.LEVEL_WARN, "http", //$NON-NLS-1$
                         "InlineImageFetcher already shutdown: Terminate jobrunner" ); //$NON-NLS-1$
                return;
            }
            // A fresh state per job keeps cookies and credentials from leaking between image
            // fetches; each addCookies call's return value is assigned back to it.
            HttpState state = new HttpState();
            // Declared outside the inner try so the finally at the end can release whatever
            // connection the last attempt left open.
            GetMethod getMethod = null;
            try
            {
                // Encoding may change the string, and the before/after pair is logged only in that
                // case; the original uri is still used for results.
                String enc_uri = URIEncoderUtil.encode( uri );
                if ( !enc_uri.equals( uri ) )
                {
                    TranscoderLogger.log( LogService.LEVEL_DEBUG,
                            "HTTP", uri + "<-->" + enc_uri ); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // Relative references resolve against the page URL with java.net.URL rules, so a
                // bare file name lands in the page's directory and an absolute URL replaces it
                // entirely.
                URL url = new URL( fetcher.baseUrl, enc_uri );
                String host = url.getHost();
                // An ignored host gets a result with null data and no request is ever made; the
                // early return still passes through both finally blocks.
                if ( HostnameUtil.isIgnoredHost( host ) )
                {
                    // If we're ignoring this host, then return an empty
                    // response for this image.
                    TranscoderLogger.log( LogService.LEVEL_ALL, "ignoring " + enc_uri ); //$NON-NLS-1$
                    // We have a result
                    synchronized ( fetcher.results )
                    {
                        fetcher.results.add( new ImageResult( uri, null, null, -1, -1 ) );
                        fetcher.results.notifyAll();
                    }
                    return;
                }
                String urlString = url.toString();
                HttpHeader last_header;
                // Collects the cookie strings passed to every addCookies call for this job; it is
                // handed to all four cookie sources below.
                Set<String> cookieStrings = new HashSet<String>();
                // Cookie sources are applied in a fixed order: the page's Cookie value, then its
                // Set-Cookie headers, then Cookie2, then Set-Cookie2.
                if ( fetcher.cookie != null )
                {
                    state = fetcher.addCookies( state, fetcher.cookie, cookieStrings );
                }
                // Walks the chained Set-Cookie headers from the page response via getNextHeader.
                // Each is parsed as a version 0 cookie relative to the page URL and added only if
                // it matches this image URL, so cookies scoped to other paths or hosts are not
                // sent.
                last_header = fetcher.setCookieHeader;
                while ( null != last_header )
                {
                    Cookie2 tempc = new Cookie2( 0,
                            ImageFetchSession.formatCookieValue( last_header.getValue() ), fetcher.baseUrl );
                    if ( tempc.match( url ) )
                    {
                        state = fetcher.addCookies( state, tempc.toString(), cookieStrings );
                    }
                    last_header = last_header.getNextHeader();
                }
                if ( fetcher.cookie2 != null )
                {
                    state = fetcher.addCookies( state, fetcher.cookie2, cookieStrings );
                }
                // Same walk for Set-Cookie2 headers, parsed as version 1 cookies.
                last_header = fetcher.setCookie2Header;
                while ( null != last_header )
                {
                    Cookie2 tempc = new Cookie2( 1,
                            ImageFetchSession.formatCookieValue( last_header.getValue() ), fetcher.baseUrl );
                    if ( tempc.match( url ) )
                    {
                        state = fetcher.addCookies( state, tempc.toString(), cookieStrings );
                    }
                    last_header = last_header.getNextHeader();
                }
                // Renames the worker thread to the request line so thread dumps and job listings
                // show which image it is fetching.
                Thread thread = Thread.currentThread();
                if ( thread instanceof JobThread )
                {
                    ( ( JobThread ) thread ).setJobName( "GET " + urlString ); //$NON-NLS-1$
                }
                // Loop control: doit is cleared at the top of each pass and set again only by a
                // followed redirect or a proxy-auth retry, so one successful or failed pass
                // normally ends the loop.
                int retry = 0; // how many times we've tried to retrieve this
                               // image
                boolean doit = true; // retry on error
                // Headers gathered here become the response headers of the final ImageResult and
                // of any cache entry.
                HeaderGroup headers = new HeaderGroup();
                // Stays null unless a 200 body is read completely within the size limit; null
                // later selects the error result.
                byte[] imageBytes = null;
                int code = 0;

                // At most five passes. Redirects and auth retries both consume passes, so a chain
                // of five redirects ends with a 3xx code and no image.
                while ( doit && ( retry < 5 ) && !fetcher.shutdown )
                {
                    doit = false;
                    retry++;
                    // Releases the previous pass's connection before a new method is built for the
                    // possibly redirected URL.
                    if ( getMethod != null )
                    {
                        getMethod.releaseConnection();
                        getMethod = null;
                    }
                    
                    // Checked every pass because a redirect can switch between http and https.
                    boolean is_https = url.getProtocol().equals( "https" ); //$NON-NLS-1$
                    try
                    {
                        if ( is_https )
                        {
                            // The flag is read from the HTTPS configuration for this specific URL,
                            // defaulting to false when unset.
                            boolean allowUntrustedServer = RimPublicProperties.getInstance().getMDSConfiguration()
                                    .getConfig( ProtocolType.HTTPS, url.toString() ).getMDSPropertyConverter()
                                    .getBooleanProperty( "application.handler.https.allowUntrustedServer", //$NON-NLS-1$
                                            false );
                            // The trust-all scheme is used only when three conditions hold
                            // together: configuration allows it, the session is flagged trustAll,
                            // and the image is on the same host as the page. replaceFirst hits the
                            // scheme because the external form starts with it.
                            if ( allowUntrustedServer && fetcher.trustAll
                                    && url.getHost().equalsIgnoreCase( fetcher.baseUrl.getHost() ) )
                            {
                                String encodedURL = url.toExternalForm();
                                encodedURL = encodedURL.replaceFirst( "https", "trustallhttps" ); //$NON-NLS-1$ //$NON-NLS-2$
                                getMethod = new GetMethod( encodedURL );
                            }
                            else
                            {
                                getMethod = new GetMethod( url.toExternalForm() );
                            }
                        }
                        else
                            getMethod = new GetMethod( url.toExternalForm() );
                        // Uses HttpClient's netscape cookie policy for this method.
                        getMethod.getParams().setCookiePolicy( "netscape" ); //$NON-NLS-1$
                    }
                    catch ( IllegalArgumentException e )
                    {
                        // Logged and rethrown; the catch-all in run then posts a null-data result
                        // for this uri.
                        TranscoderLogger.log( LogService.LEVEL_DEBUG, "vnd.rim.html - Illegal URL: ", //$NON-NLS-1$
                                url.toString() );
                        throw e;
                    }
                    // Automatic redirect handling is enabled on the method; any 3xx status that
                    // still reaches the switch below is followed by hand instead.
                    getMethod.setFollowRedirects( true );
                    // Each session header is copied only when the session has a value for it, so
                    // absent headers are simply omitted rather than sent empty.
                    if ( fetcher.userAgent != null )
                    {
                        getMethod.addRequestHeader( "User-Agent", fetcher.userAgent ); //$NON-NLS-1$
                    }
                    if ( fetcher.profile != null )
                    {
                        getMethod.addRequestHeader( "profile", fetcher.profile ); //$NON-NLS-1$
                    }
                    // The page URL is sent as Referer, matching what a browser would send for an
                    // inline image.
                    if ( fetcher.baseUrl != null )
                    {
                        getMethod.addRequestHeader( "Referer", fetcher.baseUrl.toString() ); //$NON-NLS-1$
                    }
                    if ( fetcher.cacheControl != null )
                    {
                        getMethod.addRequestHeader( "Cache-Control", fetcher.cacheControl ); //$NON-NLS-1$
                    }
                    if ( fetcher.pragma != null )
                    {
                        getMethod.addRequestHeader( "Pragma", fetcher.pragma ); //$NON-NLS-1$
                    }
                    // When caching is allowed and the session has a cached entry for this URL, its
                    // validators are sent so the server can answer 304 instead of resending the
                    // image.
                    if ( fetcher.allowCache() && fetcher.bsmSession != null )
                    {
                        CacheEntry entry = fetcher.bsmSession.findEntry( url.toString() );
                        if ( entry != null )
                        {
                            String lm = entry.getLastModified();
                            String et = entry.getEtag();
                            if ( lm != null )
                            {
                                getMethod.addRequestHeader( "If-Modified-Since", lm ); //$NON-NLS-1$
                            }
                            if ( et != null )
                            {
                                getMethod.addRequestHeader( "If-None-Match", et ); //$NON-NLS-1$
                            }
                        }
                    }
                    
                    // The resolver's list is reordered and extended in place below, so it must be
                    // a mutable list.
                    List<Proxy> proxies = ProxyResolverHolder.getInstance().getResolver().findProxies( ImageFetchSession.mdsName, url );
                    // try the last successfully used proxy first
                    if ( fetcher.proxyHandler != null && proxies.contains(fetcher.proxyHandler) && proxies.size() > 1 ){
                        proxies.remove(fetcher.proxyHandler);
                        proxies.add(0, fetcher.proxyHandler);
                    }
                    
                    // always fall back to a direct connection
                    if (!proxies.contains(Proxy.NO_PROXY)) {
                    	proxies.add(Proxy.NO_PROXY);
                    }
                    
                    try
                    {                	
                    	// The method is registered with the job pool only while it executes; the
                    	// finally removes it even if execution throws.
                    	HttpFetcherJobPool.getInstance().addPendingApacheMethod( getMethod );
                        // On false (every route failed or the session shut down) continue skips
                        // the switch; because doit is already false the loop then ends, and code
                        // keeps its value from the previous pass, or 0 on the first.
                        if ( executeWithProxies(state, getMethod, proxies, url)){
                            code = getMethod.getStatusCode();
                        } else {
                            continue;
                        }
                    }
                    finally
                    {
                    	HttpFetcherJobPool.getInstance().removePendingApacheMethod( getMethod );
                    }
                    // Statuses not listed here, such as 304 or 404, fall through with doit false
                    // and imageBytes null.
                    switch ( code )
                    {
                    case HttpURLConnection.HTTP_OK: // success
                    {
                        // read image
                        InputStream iStream = getMethod.getResponseBodyAsStream();
                        if ( iStream != null )
                        {
                            // Reads in 4096-byte chunks. The limit is the MIME type's send limit
                            // in kilobytes times 1024, so a limit of 100 allows 102400 bytes;
                            // reading byte 102401 stops the loop and discards the body.
                            ByteArrayOutputStream bufferStream = new ByteArrayOutputStream();
                            byte[] buf = new byte[4096];
                            int bytesRead = 0;
                            int totalBytesRead = 0;
                            String contentType = null;
                            final Header responseHeader = getMethod.getResponseHeader( "Content-Type" ); //$NON-NLS-1$
                            if ( null != responseHeader )
                            {
                                contentType = responseHeader.getValue();
                            }
                            int maxFetchSize = MimeTypes.getSendLimit( contentType, false ) * 1024;

                            // A read of 0 or -1 both end the loop.
                            while ( ( bytesRead = iStream.read( buf ) ) > 0 )
                            {
                                bufferStream.write( buf, 0, bytesRead );
                                totalBytesRead = totalBytesRead + bytesRead;
                                if ( totalBytesRead > maxFetchSize )
                                {
                                    TranscoderLogger.log( LogService.LEVEL_DEBUG,
                                            "URL [" + url.toString() + "] Exceeds content limits" ); //$NON-NLS-1$ //$NON-NLS-2$
                                    imageBytes = null;
                                    break;
                                }
                            }
                            bufferStream.close();
                            // Checked after the loop because the break leaves totalBytesRead above
                            // the limit; only a body within the limit is kept.
                            if ( totalBytesRead <= maxFetchSize )
                                imageBytes = bufferStream.toByteArray();
                        }
                        else
                        {
                            imageBytes = null;
                        }
                    }
                        break;
                    // Hand-followed redirect: the first Location element is encoded and resolved
                    // against the current URL, and doit schedules another pass with it. Without a
                    // usable Location the loop ends with the 3xx code and no image, which produces
                    // an error result.
                    case HttpURLConnection.HTTP_MOVED_PERM: // Moved Permanently
                    case HttpURLConnection.HTTP_MOVED_TEMP: // Moved Temporarily
                    case HttpURLConnection.HTTP_SEE_OTHER: // See Other
                    case 307: // Temporary Redirect
                        // *** try to go to new location ***
                        Header location = getMethod.getResponseHeader( "location" ); //$NON-NLS-1$
                        if ( location != null )
                        {
                            HeaderElement[] values = location.getElements();
                            if ( values.length >= 1 )
                            {
                                url = new URL( url, URIEncoderUtil.encode( values[0].getName() ) );
                                doit = true;
                            }
                        }
                        break;
                    case HttpURLConnection.HTTP_PROXY_AUTH: // proxy authentication required
                    {
                        // Device-stored values take precedence; the login and password fall back
                        // to the proxy that last answered.
                        DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor( fetcher.deviceId );
                        String pAuthenticationDomain = null;
                        String pAuthenticationLogin;
                        String pAuthenticationPassword;
                        // Stored credentials take precedence over the proxy's own
                        DeviceStorageRecord record = deviceStorage.get( "ProxyAuthenticationDomain" ); //$NON-NLS-1$
                        if ( record != null )
                        {
                            pAuthenticationDomain = ( String ) record.getData();
                        }
                        record = deviceStorage.get( "ProxyAuthenticationLogin" ); //$NON-NLS-1$
                        if ( record != null )
                        {
                            pAuthenticationLogin = ( String ) record.getData();
                        }
                        else
                        {
                            pAuthenticationLogin = fetcher.proxyHandler.getUsername();
                        }
                        if ( pAuthenticationLogin != null )
                        {
                            // split "user@domain" or "domain\\user"
                            int index = pAuthenticationLogin.indexOf( '@' );
                            if ( index != -1 )
                            {
                                pAuthenticationDomain = pAuthenticationLogin.substring( index + 1 );
                                pAuthenticationLogin = pAuthenticationLogin.substring( 0, index );
                            }
                            else
                            {
                                index = pAuthenticationLogin.indexOf( '\\' );
                                if ( index != -1 )
                                {
                                    pAuthenticationDomain = pAuthenticationLogin.substring( 0, index );
                                    pAuthenticationLogin = pAuthenticationLogin.substring( index + 1 );
                                }
                            }
                        }
                        record = deviceStorage.get( "ProxyAuthenticationPassword" ); //$NON-NLS-1$
                        if ( record != null )
                        {
                            pAuthenticationPassword = ( String ) record.getData();
                        }
                        else
                        {
                            pAuthenticationPassword = fetcher.proxyHandler.getPassword();
                        }
                        // If there is no proxy authentication info, do not retry
                        if ( pAuthenticationLogin == null || pAuthenticationPassword == null )
                        {
                            doit = false;
                            break;
                        }
                        // Credentials match the scheme the proxy challenged with and are scoped to
                        // the proxy host on any port and realm. For a scheme other than NTLM or
                        // Basic none are set, yet doit is still set, so the request repeats until
                        // the five passes run out.
                        AuthScheme authscheme = getMethod.getProxyAuthState().getAuthScheme();
                        if ( authscheme instanceof NTLMScheme )
                        {
                            state.setProxyCredentials( new AuthScope( fetcher.proxyHandler.getHostname(), -1, null ),
                                    new NTCredentials( pAuthenticationLogin, pAuthenticationPassword,
                                            InetAddress.getLocalHost().getCanonicalHostName(), pAuthenticationDomain ) );
                        }
                        else if ( authscheme instanceof BasicScheme )
                        {
                            state.setProxyCredentials( new AuthScope( fetcher.proxyHandler.getHostname(), -1, null ),
                                    new UsernamePasswordCredentials( pAuthenticationLogin, pAuthenticationPassword ) );
                        }
                        doit = true;
                    }
                        break;
                    }
                }
                // A second cap after reading: a body longer than maxContentLength keeps only its
                // first maxContentLength bytes. For example, 1500 bytes with a cap of 1000 keeps
                // bytes 0 to 999.
                if ( null != imageBytes )
                {
                    if ( imageBytes.length > ImageFetchSession.maxContentLength )
                    {
                        final byte truncatedContent[] = new byte[ImageFetchSession.maxContentLength];
                        System.arraycopy( imageBytes, 0, truncatedContent, 0, ImageFetchSession.maxContentLength );
                        imageBytes = truncatedContent;
                    }
                }

                // *** if error report it and go to next URI ***
                if ( ( ( null == imageBytes ) || ( imageBytes.length == 0 ) ) && ( code != 304 ) )
                {
                    synchronized ( fetcher.results )
                    {
                        // We have a result (error)
                        StatusLine statusLine = null;
                        if ( getMethod != null )
                        {
                            statusLine = getMethod.getStatusLine();
                        }
                        ImageResult result;
                        if ( statusLine == null )
                        {
                            result = new ImageResult( uri, null, null, -1, -1 );
                        }
                        else
                        {
                            result = new ImageResult( uri, new byte[0], "image/png", -1, -1 ); //$NON-NLS-1$
                        }
                        result.setStatus( code, statusLine == null ? "" : statusLine.toString() ); //$NON-NLS-1$
                        fetcher.results.add( result );
                        fetcher.results.notifyAll();
                    }
                    return;
                }

                // *** re-map headers from server to response headers ***
                String rh;
                // Any Exception while building the response below is turned into a null-data
                // result by the catch that follows.
                try
                {
                    if ( null != getMethod )
                    {
                        heads = getMethod.getResponseHeaders();
                        for ( i = 0; i < heads.length; i++ )
                        {
                            Header head = heads[i];
                            rh = head.getName();
                            // Only headers the session marks as pass-through are copied, and only
                            // when there is a browser session to receive them; Set-Cookie values
                            // are skipped because they are rebuilt from the cookie state below.
                            if ( ImageFetchSession.isPassThroughHeader( rh ) )
                            {
                                // Set-Cookie headers are rebuilt from the
                                // cookie state below
                                if ( rh.equalsIgnoreCase( "set-cookie" ) || rh.equalsIgnoreCase( "set-cookie2" ) ) //$NON-NLS-1$ //$NON-NLS-2$
                                    continue;
                                if( null != fetcher.bsmSession )
                                    headers.addHeader( new Header( rh, head.getValue() ) );
                            }
                        }
                        // *** add cookies to response headers ***
                        if ( !fetcher.cookieSupport && null != fetcher.bsmSession )
                        {
                            Cookie[] cookies = state.getCookies();
                            for ( i = 0; i < cookies.length; i++ )
                            {
                                if ( cookieStrings.contains( cookies[i] ) )
                                {
                                    continue;
                                }
                                boolean cookie2 = cookies[i] instanceof org.apache.commons.httpclient.cookie.Cookie2;
                                String setCookie = cookie2 ? "Set-Cookie2" : "Set-Cookie"; //$NON-NLS-1$ //$NON-NLS-2$
                                String name = cookies[i].getName();
                                String value = cookies[i].getValue();
                                String path = cookies[i].getPath();
                                String domain = cookies[i].getDomain();
                                boolean secure = cookies[i].getSecure();
                                Date expiry = cookies[i].getExpiryDate();
                                StringBuilder sb = new StringBuilder();
                                sb.append( name );
                                sb.append( "=" ); //$NON-NLS-1$
                                sb.append( value );
                                if ( null != expiry )
                                {
                                    // A new formatter per cookie, using the JVM's default locale
                                    // and time zone for the expiry text.
                                    SimpleDateFormat formatter = new SimpleDateFormat( "EEE, d-MMM-yyyy HH:mm:ss z" ); //$NON-NLS-1$
                                    sb.append( ";expires=" ); //$NON-NLS-1$
                                    sb.append( formatter.format( expiry ) );
                                }
                                if ( null != path )
                                {
                                    sb.append( ";path=" + path ); //$NON-NLS-1$
                                }
                                if ( null != domain )
                                {
                                    sb.append( ";domain=" + domain ); //$NON-NLS-1$
                                }
                                if ( secure )
                                {
                                    sb.append( ";secure" ); //$NON-NLS-1$
                                }
                                if ( cookie2 )
                                {
                                    org.apache.commons.httpclient.cookie.Cookie2 c2 = (org.apache.commons.httpclient.cookie.Cookie2)cookies[i];
                                    int[] ports = c2.getPorts();
                                    String comment = c2.getComment();
                                    String commentURL = c2.getCommentURL();
                                    int version = c2.getVersion();
                                    // The variable named session holds isPersistent, so ";discard"
                                    // is appended for non-persistent cookies.
                                    boolean session = c2.isPersistent();
                                    if ( null != comment )
                                    {
                                        sb.append( ";comment=" + comment ); //$NON-NLS-1$
                                    }
                                    if ( null != commentURL )
                                    {
                                        sb.append( ";commentURL=" + commentURL ); //$NON-NLS-1$
                                    }
                                    if ( !session )
                                    {
                                        sb.append( ";discard" ); //$NON-NLS-1$
                                    }
                                    sb.append( ";version=" + version ); //$NON-NLS-1$
                                    // Ports are joined with single spaces inside quotes; ports 80
                                    // and 8080 give port="80 8080".
                                    if ( null != ports && ports.length > 0 )
                                    {
                                        sb.append( ";port=\"" ); //$NON-NLS-1$
                                        for ( int j = 0; j < ports.length; j++ )
                                        {
                                            sb.append( ports[j] );
                                            if ( j != ports.length - 1 )
                                            {
                                                sb.append( " " ); //$NON-NLS-1$
                                            }
                                        }
                                        sb.append( "\"" ); //$NON-NLS-1$
                                    }

                                }
                                headers.addHeader( new Header( setCookie, sb.toString() ) );
                            }
                        }
                    }

                    // *** if 200 get new image, else use our cached image ***
                    ImageResult result = null;
                    // Only a 200 produces fresh image data; a 304 gets an empty placeholder, and
                    // any other status leaves result null.
                    if ( code == HttpURLConnection.HTTP_OK )
                    {
                        if (getMethod != null) {
                            Header contentTypeHeader = getMethod.getResponseHeader( "Content-Type" ); //$NON-NLS-1$
                            String contentType = ""; //$NON-NLS-1$
                            
                            // *** convert image to one that can be used on device
                            if ( contentTypeHeader != null )
                            {
                                contentType = contentTypeHeader.getValue();
                            }
                            // Unacceptable content types are never sent to the transcoder. result
                            // then stays null, no failure is logged, and the job ends with a
                            // null-data result below.
                            boolean skipTransform = MimeTypes.isUnacceptable(contentType);                        
                            if (!skipTransform) {
                                fetcher.logSentToTranscoder( uri, imageBytes == null ? 0 : imageBytes.length, contentType );
                                // Conversion is driven by the session's original request headers
                                // together with the server's content type.
                                result = ImageConverter.transformImage( fetcher.requestHeaders, imageBytes, contentType );
                                // -1 and null are logged when the transcoder returns nothing or
                                // returns no data.
                                int len = -1;
                                String ct = null;
                                if ( result != null )
                                {
                                    ct = result.getContentType();
                                    final byte result_data[] = result.getData();
                                    if ( null != result_data )
                                    {
                                        len = result_data.length;
                                    }
                                }
                                fetcher.logReceivedFromTranscoder( uri, len, ct );
                            }
                            // Original dimensions are reported as "width,height", and Content-Type
                            // and Content-Length describe the transcoded bytes rather than the
                            // server's.
                            if ( result != null )
                            {
                                headers.addHeader( new Header( "x-rim-image-original-size", "" + //$NON-NLS-1$ //$NON-NLS-2$
                                        result.getOriginalWidth() + ',' + result.getOriginalHeight() ) );
                                headers.addHeader( new Header( "Content-Type", result.getContentType() ) ); //$NON-NLS-1$
                                headers.addHeader( new Header( "Content-Length", Integer //$NON-NLS-1$
                                        .toString( result.getData().length ) ) );
                            }
                            else if (!skipTransform) {
                                TranscoderLogger.log( LogService.LEVEL_FATAL, "Image not able to transcode: " + urlString ); //$NON-NLS-1$
                            }
                        }
                        else
                        {
                            TranscoderLogger.log( LogService.LEVEL_FATAL, "Image not able to transcode: " + urlString ); //$NON-NLS-1$
                        }
                    }
                    else if ( code == HttpURLConnection.HTTP_NOT_MODIFIED )
                    {
                        result = new ImageResult( uri, new byte[0], "image/png", -1, -1 ); //$NON-NLS-1$
                    }

                    // getMethod is normally set by this point, because the loop creates a method
                    // before returning; the check keeps a result from being built without a status
                    // line.
                    if ( result != null && null != getMethod )
                    {
                        // Location is set to the unencoded original reference so the session can
                        // match the result to the image in the page.
                        result.setLocation( uri );
                        result.setResponseHeaders( headers );
                        result.setStatus( getMethod.getStatusLine().getStatusCode(), getMethod.getStatusLine().toString() );

                        // A 200 gets a new cache entry sized to the transcoded data with the
                        // session's default expiry. A 304 clones the existing entry and refreshes
                        // it with the new headers; if none exists, entry stays null and null is
                        // passed to addPendingEntry.
                        CacheEntry entry = null;
                        if ( null != fetcher.bsmSession )
                        {
                            if ( code == HttpURLConnection.HTTP_OK )
                            {
                                entry = new CacheEntry( urlString, result.getData().length, fetcher.bsmSession.getDefaultExpiry(),
                                        headers );
                            }
                            else if ( code == HttpURLConnection.HTTP_NOT_MODIFIED )
                            {
                                CacheEntry cacheEntry = fetcher.bsmSession.findEntry( urlString );
                                if ( null != cacheEntry )
                                {
                                    entry = ( CacheEntry ) cacheEntry.clone();
                                    entry.applyHeaders( headers );
                                }
                            }
                            fetcher.bsmSession.addPendingEntry( entry );
                        }

                        synchronized ( fetcher.results )
                        {
                            fetcher.results.add( result );
                            fetcher.results.notifyAll();
                        }
                        return;
                    }

                    // Reached when no result was built, for example a 200 the transcoder could not
                    // convert.
                    synchronized ( fetcher.results )
                    {
                        // We have a result (error)
                        fetcher.results.add( new ImageResult( uri, null, null, -1, -1 ) );
                        fetcher.results.notifyAll();
                    }
                    return;
                }
                catch ( Exception e )
                {
                    // Exceptions raised while building headers or the result still give this uri a
                    // result so the session is not left waiting for it.
                    synchronized ( fetcher.results )
                    {
                        // We have a result (error)
                        fetcher.results.add( new ImageResult( uri, null, null, -1, -1 ) );
                        fetcher.results.notifyAll();
                    }
                    TranscoderLogger.logStackTraceOfThrowable( LogService.LEVEL_DEBUG, e );
                    return;
                }
            }
            catch ( SSLException e )
            {
                synchronized ( fetcher.results )
                {
                    // We have a result (error)
                    fetcher.results.add( new ImageResult( uri, null, null, -1, -1 ) );
                    fetcher.results.notifyAll();
                }
                // getMessage can be null, so it is replaced with an empty string before being put
                // into the log line.
                String msg = e.getMessage();
                if ( null == msg )
                {
                    msg = ""; //$NON-NLS-1$
                }
                TranscoderLogger.log( LogService.LEVEL_DEBUG,
                        "vnd.rim.html - URL [" + uri + "] SSLException [" + msg + "]" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                return;
            }
            catch ( Throwable e )
            {
                // Catches everything else from the fetch, including the rethrown illegal URL and
                // exceptions thrown out of executeWithProxies.
                synchronized ( fetcher.results )
                {
                    // We have a result (error)
                    fetcher.results.add( new ImageResult( uri, null, null, -1, -1 ) );
                    fetcher.results.notifyAll();
                }
                TranscoderLogger.logStackTraceOfThrowable( LogService.LEVEL_DEBUG, e );
                return;
            }
            finally
            {
                // Runs on every exit from the inner try, including the early returns, so no pooled
                // connection is left held.
                if ( null != getMethod )
                {
                    getMethod.releaseConnection();
                    getMethod = null;
                }
            }

        }
        catch(Throwable t) {
            // Last-resort guard so nothing escapes into the job thread; the finally below still
            // runs.
            TranscoderLogger.logStackTraceOfThrowable( LogService.LEVEL_DEBUG, t );
        }
        finally {
            
            // need to know you are no longer running a job
            // then check if a job completion can be marked.
            fetcher.lock.writeLock().lock();
            try
            {
                fetcher.runningJobs--;
            }
            finally
            {
                fetcher.lock.writeLock().unlock();                    
            }
            fetcher.checkRunningJobs();
            
        }        
    }

    /**
     * Executes the request through each proxy in turn until one of them
     * returns a response.
     * 
     * @return true if a response was received, false otherwise
     */
    @SneakyThrows
    private boolean executeWithProxies(HttpState state, final GetMethod getMethod, List<Proxy> proxies, URL url) {
        // One start time covers all proxy attempts, so a logged duration includes the time spent
        // on earlier routes that failed.
        final long StartTime = System.currentTimeMillis();

        // The list order is the attempt order, and the first route that yields any HTTP response
        // ends the loop.
        for (Proxy proxy : proxies) {
            // Checked before each route so a shutdown stops the fetch between attempts.
            if ( fetcher.shutdown ){
                return false;
            }
            // getURI can throw a checked exception outside the try; @SneakyThrows lets it
            // propagate to run, whose catch-all posts a null-data result.
            fetcher.logSecondarySent( getMethod.getURI().toString() );
            try
            {
                DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor( fetcher.deviceId );
                final HostConfiguration hostConfiguration = new HostConfiguration();
                // For an HTTP-type proxy, an inactive AuthenticatedProxy is skipped. An HTTP proxy
                // that is not an AuthenticatedProxy leaves the host configuration without a proxy
                // and stores null as the last proxy.
                if ( proxy.type() == Proxy.Type.HTTP )
                {
                    AuthenticatedProxy authenticatedProxy;
                    if (proxy instanceof AuthenticatedProxy) {
                        authenticatedProxy = (AuthenticatedProxy) proxy;
                        if (! authenticatedProxy.isActive()) {
                            continue;
                        } 
                        hostConfiguration.setProxy( authenticatedProxy.getHostname(), authenticatedProxy.getPort() );
                    } else {
                        authenticatedProxy = null;
                    }
                    IPLayerRegistry.getHttpClient(false).executeMethod( hostConfiguration, getMethod, state );
                    
                    // save the successfully operated proxy for the consistence of following behaviours.
                    fetcher.proxyHandler = authenticatedProxy;
                    
                }else {
                    // Any proxy that is not HTTP-type ends up here, including the appended direct
                    // connection. Content-authentication values come from device storage.
                    String contentAuthenticationDomain = null;
                    String contentAuthenticationLogin = null;
                    String contentAuthenticationPassword = null;
                    
                    DeviceStorageRecord record = deviceStorage.get( "ContentAuthenticationDomain" ); //$NON-NLS-1$
    
                    if ( record != null )
                    {
                        contentAuthenticationDomain = ( String ) record.getData();
                    }    
                    record = deviceStorage.get( "ContentAuthenticationLogin" ); //$NON-NLS-1$
    
                    if ( record != null )
                    {
                        contentAuthenticationLogin = ( String ) record.getData();
                    }
                    record = deviceStorage.get( "ContentAuthenticationPassword" ); //$NON-NLS-1$
    
                    if ( record != null )
                    {
                        contentAuthenticationPassword = ( String ) record.getData();
                    }
                    boolean canUseProxy = false;
                    record = deviceStorage.get( "ContentAuthenticationType" ); //$NON-NLS-1$
                    // canUseProxy is set only when a type, a login and a password are all stored.
                    // Basic gets plain credentials; NTLM and Negotiate get NT credentials with the
                    // local host name and stored domain. Other types still set the flag but add no
                    // credentials. All are scoped to the image host on any port and realm.
                    if ( record != null && contentAuthenticationLogin != null && contentAuthenticationPassword != null )
                    {
                        canUseProxy = true;
                        String s = ( String ) record.getData();
                        if ( "Basic".equalsIgnoreCase( s ) ) //$NON-NLS-1$
                        {
                            state.setCredentials( new AuthScope( url.getHost(), -1, null ),
                                    new UsernamePasswordCredentials( contentAuthenticationLogin, contentAuthenticationPassword ) );
                        }
                        else if ( "NTLM".equalsIgnoreCase( s ) || //$NON-NLS-1$
                                 "Negotiate".equalsIgnoreCase( s ) ){ //$NON-NLS-1$
                            state.setCredentials( new AuthScope( url.getHost(), -1, null ),
                                    new NTCredentials( contentAuthenticationLogin, contentAuthenticationPassword, 
                                            InetAddress.getLocalHost().getCanonicalHostName(), contentAuthenticationDomain ) );
                        }
                    }
                    // The canUseProxy flag selects which shared client executes the request.
                    IPLayerRegistry.getHttpClient(canUseProxy).executeMethod( hostConfiguration, getMethod, state );
                    
                    // no proxy was used there
                    fetcher.proxyHandler = null;
                }
                
                // Any status counts as success here, including 404 or 407; the caller interprets
                // the code.
                int responseCode = getMethod.getStatusLine().getStatusCode();
                String contentType = null;
                int contentLength = 0;
                final Header contentTypeHeader = getMethod.getResponseHeader( "Content-Type" ); //$NON-NLS-1$
                if ( contentTypeHeader != null )
                {
                    contentType = contentTypeHeader.getValue();
                }
                final Header contentLengthHeader = getMethod.getResponseHeader( "Content-Length" ); //$NON-NLS-1$
                // An unparsable or out-of-range length falls back to 0 for the access log only.
                if ( contentLengthHeader != null )
                {
                    // the header value may not fit into an int or may not be a number at all
                    try {
                        contentLength = Integer.parseInt( contentLengthHeader.getValue() );
                    }catch(Throwable t) {
                        contentLength = 0;
                    }
                }
        
                // Access Logging code
                AccessLoggerFactory.getInstance().logAccess(fetcher.deviceId + ":" + fetcher.connectionId, //$NON-NLS-1$
                        getMethod.getName(), url, responseCode, System
                            .currentTimeMillis()
                            - StartTime, contentLength, contentType, fetcher.proxyHandler == null ? null
                            : fetcher.proxyHandler.getHostname());
                fetcher.logReceivedFromServer( getMethod.getURI().toString(), responseCode, getMethod.getResponseContentLength(),
                        contentType );
                return true;
            }
            catch (UnknownHostException hostException) {
                AccessLoggerFactory.getInstance().logAccess(fetcher.deviceId + ":" + fetcher.connectionId, //$NON-NLS-1$
                    getMethod.getName(), url, -1, System
                        .currentTimeMillis()
                        - StartTime, -1, null, fetcher.proxyHandler == null ? null
                        : fetcher.proxyHandler.getHostname() );
                fetcher.logFetchError( getMethod.getURI().toString(), hostException );
                getMethod.releaseConnection();
            }
            catch (NoRouteToHostException routeException) {
                AccessLoggerFactory.getInstance().logAccess(fetcher.deviceId + ":" + fetcher.connectionId, //$NON-NLS-1$
                    getMethod.getName(), url, -2, System
                        .currentTimeMillis()
                        - StartTime, -1, null, fetcher.proxyHandler == null ? null
                        : fetcher.proxyHandler.getHostname() );
                fetcher.logFetchError( getMethod.getURI().toString(), routeException );
                getMethod.releaseConnection();
            }
            catch(ConnectException connException ) {
                AccessLoggerFactory.getInstance().logAccess(fetcher.deviceId + ":" + fetcher.connectionId, //$NON-NLS-1$
                    getMethod.getName(), url, -3, System
                            .currentTimeMillis()
                            - StartTime, -1, null, fetcher.proxyHandler == null ? null
                            : fetcher.proxyHandler.getHostname() );
                fetcher.logFetchError( getMethod.getURI().toString(), connException );
                getMethod.releaseConnection();
            }
            catch(SocketTimeoutException timeout) {
                AccessLoggerFactory.getInstance().logAccess(fetcher.deviceId + ":" + fetcher.connectionId, //$NON-NLS-1$
                    getMethod.getName(), url, -4, System
                        .currentTimeMillis()
                        - StartTime, -1, null, fetcher.proxyHandler == null ? null
                        : fetcher.proxyHandler.getHostname() );
                fetcher.logFetchError( getMethod.getURI().toString(), timeout );
                getMethod.releaseConnection();
            }
            catch(Exception t) {
                // SSL failures during execution are also caught here, so an SSL error on one route
                // moves on to the next route instead of reaching run's SSLException handler.
                AccessLoggerFactory.getInstance().logAccess(fetcher.deviceId + ":" + fetcher.connectionId, //$NON-NLS-1$
                    getMethod.getName(), url, -5, System
                        .currentTimeMillis()
                        - StartTime, -1, null, fetcher.proxyHandler == null ? null
                        : fetcher.proxyHandler.getHostname() );
                fetcher.logFetchError( getMethod.getURI().toString(), t );
                getMethod.releaseConnection();
            }
        }
        // Returned when every route failed or was skipped, or the list was exhausted after
        // inactive proxies.
        return false;
    }
    
    @Override
    public String getLogKeyName()
    {
        // Fixed key name describing the pair returned by getLogKeyValue.
        return "DEVICEPIN:CONNECTIONID";  //$NON-NLS-1$
    }

    @Override
    public String getLogKeyValue()
    {
        // Device and connection ids joined by a colon, so log lines from all of this session's
        // image jobs share one key.
        return fetcher.deviceId + ":" + fetcher.connectionId; //$NON-NLS-1$
    }    
}
