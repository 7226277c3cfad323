/*
 * Fetches the inline images an HTML page refers to, transcodes them and hands each result back to
 * the page-processing thread through a queue. The constructor reads the page request's headers
 * once and keeps the fetch settings they carry: the image limit, cookies, cache validators, device
 * id, proxy mode and cookie forwarding. enqueueUrl adds a location to urlQueue and pendingUrls,
 * and scheduleJob puts up to maxThreads runners on a shared static job pool. Each runner takes
 * locations from urlQueue until it is empty, adds an ImageResult to resultQueue and wakes waiters,
 * and on exit decrements activeJobs and calls scheduleJob again. takeResult waits on resultQueue
 * and drops each returned location from pendingUrls. The static initializer reads properties once
 * per class load and builds the pool and one HttpClient that all instances share.
 */
package net.rim.ippp.html.parser;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.net.ssl.SSLException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.impl.core.http.proxy.HostProxy;
import net.rim.ippp.impl.core.http.proxy.ProxyResolverHolder;
import net.rim.ippp.core.service.protocol.http.retrieval.engine.impl.cache.CacheEntry;
import net.rim.ippp.core.service.protocol.http.retrieval.engine.impl.cache.CacheStore;
import net.rim.ippp.core.service.protocol.http.retrieval.engine.impl.secure.SecureHttpRetriever;
import net.rim.ippp.http.HttpRetriever;
import net.rim.ippp.http2.AccessLogger;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.utility.ImageConverter;
import net.rim.protocol.http.content.transcoder.utility.ImageJobPoolManager;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.protocol.http.content.transcoder.utility.JobRunner;
import net.rim.protocol.http.content.transcoder.utility.URIEncoderUtil;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.cookie2.Cookie2;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;
import net.rim.web.retrieval.protocol.SSLTrustAllProtocolSocketFactory;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HeaderGroup;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.StatusLine;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.auth.BasicScheme;
import org.apache.commons.httpclient.auth.NTLMScheme;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * Holds the state for fetching the images of one page, while the static fields below are shared by
 * every instance and every runner thread.
 */
public final class InlineImageFetcher
{
  /**
   * Completed results in completion order; also the monitor that takeResult waits on and that
   * runners notify after each add.
   */
  private Vector<ImageResult> resultQueue = new Vector<ImageResult>();
  /**
   * Locations accepted but not yet returned by takeResult; used to reject duplicates, and its
   * monitor also guards activeJobs and scheduling.
   */
  private Vector pendingUrls = new Vector();
  /**
   * Locations still waiting for a runner; runners remove from the head while holding this vector's
   * own monitor.
   */
  private Vector urlQueue = new Vector();
  private Hashtable requestHeaders;
  private HttpRequest request;
  private String deviceId;
  private URL baseUrl;
  /**
   * How many more locations enqueueUrl may accept; each accepted location lowers it by one, and at
   * zero further locations are refused.
   */
  private int remainingThreshold;
  /**
   * True only when the threshold header is exactly Integer.MAX_VALUE; enqueueUrl still decrements
   * the counter in that case.
   */
  private boolean unlimited;
  private String cookie;
  private String cookie2;
  private String setCookie;
  private String setCookie2;
  /**
   * Set when the x-rim-trust-all header is present, whatever its value; it is one of three
   * conditions for using the trust-all HTTPS protocol.
   */
  private boolean trustAll = false;
  private String profile;
  private String userAgent;
  private String cacheControl;
  private String pragma;
  private RimPublicProperties properties;
  private boolean shutdown;
  /**
   * Runners scheduled and not yet finished; changed only while holding the pendingUrls monitor.
   */
  private int activeJobs;
  private int maxThreads;
  private CacheStore cacheStore;
  /**
   * nextCounter pre-increments, so the first value handed to a retriever is 100001.
   */
  private int counter = 100000;
  /**
   * Controls forwarding of Set-Cookie and Set-Cookie2 response headers: they are copied into
   * results only while this is false.
   */
  private boolean cookieSupport;
  /**
   * The HostProxy that last executed a request successfully, or null after a direct success;
   * shared by all runners of this instance and tried first next time.
   */
  private HostProxy proxyInUse;
  /**
   * Resolved in the constructor only when useDirectHttp is false; the Apache runner copies and
   * reorders it per attempt.
   */
  private List<Proxy> proxies;
  /**
   * Chooses the runner type: true schedules HttpImageFetchingRunner, false schedules
   * ApacheHttpImageFetchingRunner.
   */
  private boolean useDirectHttp;
  public static ImageJobPoolManager imageJobPool;
  public static boolean allowUntrustedServer;
  private static ProtocolSocketFactory trustAllSocketFactory;
  private static Protocol httpsProtocol;
  private static String imageFetcherMode;
  private static int maxContentLength;
  private static HttpClient httpClient;
  private static String mdsName;

  /**
   * Runs once per class load, so changes to these properties take effect only in a new class
   * loader or JVM.
   */
  static
  {
    imageFetcherMode = null;

    // Sizes both the job pool and the per-host connection limit; with the default of 20 the
    // connection manager allows 20 per host and 40 in total.
    int maxThread = RimPublicProperties.getInstance().getIntProperty("application.handler.http.imagefetch.jobpool.maxthread", 20);
    imageJobPool = new ImageJobPoolManager(maxThread);
    imageJobPool.start();

    allowUntrustedServer = RimPublicProperties.getInstance().getBooleanProperty("application.handler.https.allowUntrustedServer", false);

    imageFetcherMode = RimPublicProperties.getInstance().getProperty("application.handler.rim.imagefetcher");

    // The trust-all socket factory is reachable only through getHttpsProtocol, which the Apache
    // runner uses under the conditions checked there.
    trustAllSocketFactory = new SSLTrustAllProtocolSocketFactory();
    httpsProtocol = new Protocol("https", trustAllSocketFactory, 443); 
    // Default limit is 10485760 bytes (10 × 1024 × 1024); bodies longer than this are cut to this
    // many bytes.
    maxContentLength = RimPublicProperties.getInstance().getIntProperty("application.handler.http.maxContentLength", 10485760);

    MultiThreadedHttpConnectionManager mtcManager = new MultiThreadedHttpConnectionManager();
    HttpConnectionManagerParams params = mtcManager.getParams();
    params.setDefaultMaxConnectionsPerHost(maxThread);
    params.setMaxTotalConnections(2 * maxThread);
    httpClient = new HttpClient(mtcManager);

    int SO_TIMEOUT = RimPublicProperties.getInstance()
                                        .getIntProperty("application.handler.http.imagefetch.sotimeout", 30000);
    // A request waits up to 90000 ms for a pooled connection; SO_TIMEOUT (default 30000 ms) bounds
    // each socket read.
    httpClient.getParams().setConnectionManagerTimeout(90000);
    httpClient.getParams().setSoTimeout(SO_TIMEOUT);
    // A retry count of 0 with requestSentRetryEnabled false means HttpClient never re-sends a
    // failed request by itself; failures surface to tryProxies instead.
    httpClient.getParams().setParameter( 
                                       "http.method.retry-handler",
                                       new DefaultHttpMethodRetryHandler( 0, false ) );

    mdsName = RimPublicProperties.getInstance().getProperty("MDSName");

    // The connection manager is registered only when the shared timeout thread exists.
    if ( IPLayerSharedData.getHttpClientTimeoutThread() != null )
    {
      IPLayerSharedData.getHttpClientTimeoutThread().registerManager(mtcManager);
    }
  }

  /**
   * Requires non-null headers holding String keys and values, and a non-null location; every
   * header is copied into a request that stands for the page itself.
   */
  public InlineImageFetcher( Hashtable headers, URL location )
  {
    requestHeaders = headers;

    request = new HttpRequest();
    Enumeration neum = requestHeaders.keys();
    while ( neum.hasMoreElements() )
    {
      String name = (String) neum.nextElement();
      String value = (String) requestHeaders.get( name );
      request.setHeader( new HttpHeader( name, value ) );
    }
    
    try
    {
      String protocol = location.getProtocol();
      int port = location.getPort();
      if ( protocol.equals("https") && port == 443 )
        port = -1;
      else if ( protocol.equals("http") && port == 80 )
        port = -1;
      // If the URL cannot be rebuilt, the exception is swallowed and baseUrl stays null, leaving
      // the request URI and method unset.
      baseUrl = new URL( protocol,
                                location.getHost(),
                                port,
                                location.getFile() );
      request.setRequestURI( baseUrl.getPath() );
      request.setMethod( "GET" );
    }
    catch ( MalformedURLException e )
    {
    }

    // Default limit of 7 images. A header that fails to parse, or parses negative, leaves 7; "0"
    // is kept and makes every enqueueUrl call return false.
    remainingThreshold = 7;
    String header = (String) requestHeaders.get( "x-rim-image-threshold" );
    if ( header != null )
    {
      try
      {
        remainingThreshold = Integer.parseInt( header );
      }
      catch ( Exception e )
      {
      }
      if ( remainingThreshold < 0 )
        remainingThreshold = 7;
    }
    unlimited = (remainingThreshold == Integer.MAX_VALUE);

    properties = RimPublicProperties.getInstance();

    // These headers are copied into fields so each runner can rebuild them on its own per-image
    // requests.
    HttpHeader rqh = request.getHeader( "User-Agent" );
    if ( rqh != null )
      userAgent = rqh.getValue();

    rqh = request.getHeader( "profile" );
    if ( rqh != null )
      profile = rqh.getValue();

    rqh = request.getHeader( "Cookie" );
    if ( rqh != null )
      cookie = rqh.getValue();

    rqh = request.getHeader( "Cookie2" );
    if ( rqh != null )
      cookie2 = rqh.getValue();

    rqh = request.getHeader( "x-rim-set-cookie" );
    if ( rqh != null )
      setCookie = rqh.getValue();

    rqh = request.getHeader( "x-rim-set-cookie2" );
    if ( rqh != null )
      setCookie2 = rqh.getValue();

    rqh = request.getHeader( "Cache-Control" );
    if ( rqh != null )
      cacheControl = rqh.getValue();
    rqh = request.getHeader( "Pragma" );
    if ( rqh != null )
      pragma = rqh.getValue();

    rqh = request.getHeader( "x-rim-deviceid" );
    // The assignment inside the condition stores the header value; a missing header or a null
    // value both give an empty device id, which then keys the cache store and device storage.
    if (rqh == null || (deviceId = rqh.getValue()) == null)
        deviceId = "";

    String scope = null;
    rqh = request.getHeader( "x-rim-bsm-id" );
    if (rqh != null)
        scope = rqh.getValue();
    // The cache is scoped by device id and by the x-rim-bsm-id value, which may be null.
    cacheStore = CacheStore.create( deviceId, scope );

    cookieSupport = (properties.getBooleanProperty( "application.handler.http.CookieSupport", false ));
    String acceptTypes = null;
    rqh = request.getHeader( "Accept" );
    if ( rqh != null )
    {
      // Cookie support is turned off when the Accept header lists either script content type; the
      // combined values of repeated Accept headers are searched.
      acceptTypes = rqh.getCombinedValues();
      if ( cookieSupport && acceptTypes != null )
      {
        if ( acceptTypes.indexOf( "application/x-javascript" ) >= 0
          || acceptTypes.indexOf( "application/vnd.rim.jscriptc" ) >= 0 )
          cookieSupport = false;
      }
    }
    HttpHeader via = request.getHeader( "x-rim-via" );
    if ( cookieSupport && via != null )
    {
      // If cookie=1 exists, there is a cookie processor and cookie
      // support can be disabled.
      String viaStr = via.getValue();
      // Only the text between the first "(" and the first ")" is parsed as ";"-separated
      // attributes; e.g. "(cookie=1;x=2)" yields cookie=1 and turns cookie support off.
      int startIdx = viaStr.indexOf( "(" );
      int endIdx = viaStr.indexOf( ")" );
      if ( startIdx != -1 && endIdx != -1 )
      {
        cookieSupport = !"1".equals( ProtocolUtilities.getAttributeValue( viaStr.substring( startIdx + 1, endIdx ),
                                                                          "cookie",
                                                                          ";" ) );
      }
    }

    // Maximum number of simultaneous threads
    maxThreads = properties.getIntProperty( "application.handler.http.imagefetch.maxthread", 4 );

    rqh = request.getHeader( "x-rim-trust-all" );
    if ( rqh != null )
      trustAll = true;
    
    DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor( deviceId );

    DeviceStorageRecord record = deviceStorage.get("ProxyAuthenticationType");
    DeviceStorageRecord record2 = deviceStorage.get("ContentAuthenticationType");

    // if the mode is not set, then we'll base our decision on whether we know that basic auth isn't needed
    useDirectHttp = "true".equalsIgnoreCase( imageFetcherMode ) || ( imageFetcherMode == null 
        && ((record != null && !((String)record.getData()).equalsIgnoreCase("basic"))
            || (record2 != null && !((String)record2.getData()).equalsIgnoreCase("basic")) ));
    
    if ( !useDirectHttp )
    {
      proxies = ProxyResolverHolder.getInstance().getResolver().resolve(mdsName, this.baseUrl );
    }
  }

  /**
   * Affects later URL resolution, Referer headers and cookie hosts, but not the proxy list already
   * resolved in the constructor.
   */
  public void setBaseUrl( URL url )
  {
    baseUrl = url;
  }

  public boolean isUnlimited()
  {
    return unlimited;
  }

  /**
   * The flag is set first so runners stop at their next loop check; emptying resultQueue under its
   * monitor and notifying wakes any takeResult wait, which then returns null. A runner already
   * mid-fetch may still add its result afterwards.
   */
  public void shutdown()
  {
    shutdown = true;
    synchronized ( resultQueue )
    {
      resultQueue.removeAllElements();
      resultQueue.notifyAll();
    }
    pendingUrls.removeAllElements();
    urlQueue.removeAllElements();
  }

  /**
   * Unlike shutdown, this takes no locks, wakes no waiter and leaves the shutdown flag and running
   * jobs as they are.
   */
  public void clearQueues()
  {
    resultQueue.removeAllElements();
    pendingUrls.removeAllElements();
    urlQueue.removeAllElements();
  }

  public boolean hasPendingUrls()
  {
    return (pendingUrls.size() > 0);
  }

  /**
   * Returns null at once when nothing is pending. Otherwise it waits at most once for maxWait ms
   * (0 waits until notified, as Object.wait does), ignores interruption, and returns the oldest
   * result or null if still none. The returned location removes its pending entry, because runners
   * set it back to the raw enqueued string.
   */
  public ImageResult takeResult( long maxWait )
  {
    synchronized ( resultQueue )
    {
      if ( pendingUrls.size() <= 0 )
        return null;

      if ( resultQueue.isEmpty() )
      {
        try
        {
          resultQueue.wait( maxWait );
        }
        catch ( InterruptedException e )
        {
        }
      }

      if ( !resultQueue.isEmpty() )
      {
        ImageResult ret = (ImageResult) resultQueue.remove( 0 );
        pendingUrls.remove( ret.getLocation() );
        return ret;
      }
      else
        return null;
    }
  }

  public String resolveUrl( String location )
  {
    try
    {
      return (new URL( baseUrl, location )).toString();
    }
    catch ( MalformedURLException e )
    {
    }
    return location;
  }

  /**
   * Returns false for an exact-string duplicate of a pending location, when the limit is used up,
   * or when the location cannot resolve against baseUrl. The raw string is stored, not the
   * resolved URL, and the limit is only consumed on success.
   */
  public boolean enqueueUrl( String location )
  {
    synchronized ( pendingUrls )
    {
      if ( this.pendingUrls.contains(location) )
        return false;

      if ( remainingThreshold <= 0 )
        return false;
      try
      {
        // Check that URL is valid
        new URL( baseUrl, location );
      }
      catch ( MalformedURLException e )
      {
        return false;
      }
      remainingThreshold--;
      pendingUrls.addElement( location );
      urlQueue.addElement( location );
      // One runner is scheduled per accepted location until maxThreads are active; each runner
      // drains the shared urlQueue, so a runner may fetch locations enqueued after it started.
      scheduleJob();
      return true;
    }
  }

  /**
   * Schedules at most one runner per call, and only if locations are waiting and activeJobs is
   * below maxThreads. The pendingUrls monitor is reentrant, so enqueueUrl and runner cleanup can
   * call this while already holding it. If scheduling is interrupted, activeJobs is not
   * incremented.
   */
  public void scheduleJob()
  {
    synchronized( pendingUrls )
    {
      if ( urlQueue.size() > 0 )
      {
        if ( activeJobs < maxThreads  )
        {
          try
          {
            if ( useDirectHttp )
            {
              imageJobPool.schedualJob( new HttpImageFetchingRunner() );
            }
            else
            {
              imageJobPool.schedualJob( new ApacheHttpImageFetchingRunner() );
            }
            activeJobs++;
          }
          catch ( InterruptedException e )
          {
          }
        }
      }
    }
  }

  /**
   * Adds each name=value clause as a cookie for the base URL's host with path "/", no expiry, and
   * secure only when the base URL is https. Clauses without "=" or whose name starts with "$" are
   * skipped, e.g. "a=1; $Path=/x; b=2" adds a and b. The passed state is changed in place and
   * returned.
   */
  private HttpState addCookies( HttpState inState, String cookies )
  {
    HttpState outState = inState;
    String[] cookieData = cookies.split( ";" );
    for ( int i = 0; i < cookieData.length; i++ )
    {
      cookieData[i] = cookieData[i].trim();
      int idx = cookieData[i].indexOf( '=' );
      if ( idx != -1 )
      {
        String name = cookieData[i].substring( 0, idx );
        String value = cookieData[i].substring( idx + 1 );
        if ( !name.startsWith( "$" ) )
        {
          try
          {
            Cookie c = new Cookie( this.baseUrl.getHost(), name, value, "/", null, this.baseUrl.getProtocol()
                                                                                               .equals( "https" ) );
            outState.addCookie( c );
          }
          catch ( Exception e )
          {
          }
        }
      }
    }
    return outState;
  }

  private boolean allowsCaching()
  {
    boolean ccOK = true;
    boolean pOK = true;
    String noCacheStr = "No-Cache".toLowerCase();

    if ( cacheControl != null )
    {
      if ( cacheControl.toLowerCase().indexOf( noCacheStr ) >= 0 )
        ccOK = false;
    }
    if ( pragma != null )
    {
      if ( pragma.toLowerCase().indexOf( noCacheStr ) >= 0 )
        pOK = false;
    }

    return ccOK && pOK;
  }

  /**
   * Returns false for headers that are rebuilt after transcoding (length, type, original size) or
   * that describe only one hop. Names are compared ignoring case except the "X-Squid-" prefix,
   * which is case-sensitive.
   */
  private static boolean isForwardableHeader( String name )
  {
    if ( name.equalsIgnoreCase( "Content-Length" )
        || name.equalsIgnoreCase( "Content-Type" )
        || name.equalsIgnoreCase( "x-rim-image-original-size" )
        || name.equalsIgnoreCase( "Connection" )
        || name.equalsIgnoreCase( "Server" )
        || name.equalsIgnoreCase( "X-Cache" )
        || name.startsWith( "X-Squid-" )
        || name.equalsIgnoreCase( "Via" )
        || name.equalsIgnoreCase( "Proxy-Connection" )
        || name.equalsIgnoreCase( "Accept-Ranges" )
        || name.equalsIgnoreCase( "x-rim-set-cookie" )
        || name.equalsIgnoreCase( "x-rim-set-cookie2" ) )
      return false;
    return true;
  }

  /**
   * Turns Cookie request-header syntax into a chain of Set-Cookie headers: $Version clauses are
   * dropped, each other "$" clause loses its "$" and joins the current cookie, and each plain
   * clause starts a new one. E.g. "$Version=1; a=1; $Path=/; b=2" gives "a=1; Path=/" and "b=2".
   */
  public static HttpHeader buildSetCookieHeader( String headerName, String value )
  {
    Vector v = new Vector();
    StringBuilder setCookieValue = null;
    String clauses[] = value.split( ";" );
    for ( int j = 0; j < clauses.length; j++ )
    {
      clauses[j] = clauses[j].trim();
      if ( !clauses[j].startsWith( "$Version" ) ) // get rid of it
        if ( clauses[j].startsWith( "$" ) )
        {
          if ( setCookieValue == null )
          {
            setCookieValue = new StringBuilder();
          }
          setCookieValue.append( "; " );
          setCookieValue.append( clauses[j].substring( 1 ) ); // strip initiating $
        }
        else
        {
          if ( setCookieValue != null )
          {
            v.add( setCookieValue.toString() );
          }
          setCookieValue = new StringBuilder( clauses[j] );
        }
    }
    if ( setCookieValue != null )
    {
      v.add( setCookieValue.toString() );
    }

    // The values are linked through setNextHeader; if no value was collected (input holding only
    // $Version clauses), the single header returned has no name or value set.
    HttpHeader first = new HttpHeader();
    HttpHeader last = first;
    for ( int i = 0; i < v.size(); i++ )
    {
      last.setName( headerName );
      last.setValue( (String) v.get( i ) );
      if ( i == v.size() - 1 )
      {
        break;
      }
      HttpHeader c = new HttpHeader();
      last.setNextHeader( c );
      last = c;
    }

    return first;
  }

  /**
   * Goes the other way from buildSetCookieHeader: domain=, port= and path= clauses (any case) get
   * a "$" and join the current cookie, while any other clause except $Version starts a new value.
   * E.g. "a=1; Path=/x; b=2; Domain=.h" gives "a=1; $Path=/x" and "b=2; $Domain=.h".
   */
  public static HttpHeader buildSetCookie2Header( String headerName, String value )
  {
    Vector v = new Vector();
    StringBuilder setCookie2Value = null;
    String clauses[] = value.split( ";" );
    for ( int j = 0; j < clauses.length; j++ )
    {
      clauses[j] = clauses[j].trim();
      if ( !clauses[j].startsWith( "$Version" ) ) // get rid of it
      {
        String clause = clauses[j].toLowerCase();
        if ( clause.startsWith( "domain=" ) || clause.startsWith( "port=" ) || clause.startsWith( "path=" ) )
        {
          if ( setCookie2Value == null )
          {
            setCookie2Value = new StringBuilder();
          }
          setCookie2Value.append( "; $" );
          setCookie2Value.append( clauses[j] ); // add initiating $
        }
        else
        {
          if ( setCookie2Value != null )
          {
            v.add( setCookie2Value.toString() );
          }
          setCookie2Value = new StringBuilder( clauses[j] );
        }
      }
    }
    if ( setCookie2Value != null )
    {
      v.add( setCookie2Value.toString() );
    }

    HttpHeader first = new HttpHeader();
    HttpHeader last = first;
    for ( int i = 0; i < v.size(); i++ )
    {
      last.setName( headerName );
      last.setValue( (String) v.get( i ) );
      if ( i == v.size() - 1 )
      {
        break;
      }
      HttpHeader c = new HttpHeader();
      last.setNextHeader( c );
      last = c;
    }

    return first;
  }

  /**
   * Rewrites domain=, port= and path= clauses into "$"-prefixed form inside one string, keeping
   * every other clause followed by "; ", so that Cookie2 matching and addCookies can both read the
   * result.
   */
  public static String mergeCookieAttributes( String value )
  {
    // assume input is well formed cookie value string
    StringBuilder cookie2 = new StringBuilder();
    String clauses[] = value.split( ";" );
    for ( int j = 0; j < clauses.length; j++ )
    {
      clauses[j] = clauses[j].trim();
      String clause = clauses[j].toLowerCase();
      if ( clause.startsWith( "domain=" ) || clause.startsWith( "port=" ) || clause.startsWith( "path=" ) )
      {
        cookie2.append( "; $" );
        cookie2.append( clauses[j] ); // add initiating $
      }
      else
      {
        cookie2.append( clauses[j] );
        cookie2.append( "; " ); // add back the semi-colon
      }
    }
    // drop the semicolon of a trailing "; "
    int originalLength = cookie2.length();
    if ( cookie2.lastIndexOf( "; " ) == originalLength - 2 )
      cookie2.delete( originalLength - 2, originalLength - 1 );

    return cookie2.toString();
  }

  /**
   * Fetches through HttpRetriever or SecureHttpRetriever, with cookies chosen by a CookieStore2
   * built once per runner from the page's cookie headers.
   */
  private class HttpImageFetchingRunner implements Runnable
  {
    public HttpImageFetchingRunner()
    {
    }

    /**
     * One template request is built once and reused for every location, which is why per-image
     * headers are removed and set again inside the loop.
     */
    public void run()
    {
      try
      {
        HttpRequest req = new HttpRequest();
        if ( userAgent != null )
        {
          req.setHeader( new HttpHeader( "User-Agent", userAgent ) );
        }
        if ( profile != null )
        {
          req.setHeader( new HttpHeader( "profile", profile ) );
        }
        if ( baseUrl != null )
        {
          req.setHeader( new HttpHeader( "Referer", baseUrl.toString() ) );
        }
        if ( cacheControl != null )
        {
          req.setHeader( new HttpHeader( "Cache-Control", cacheControl ) );
        }
        if ( pragma != null )
        {
          req.setHeader( new HttpHeader( "Pragma", pragma ) );
        }
        req.setMethod( "GET" );
        req.setVersion( "HTTP/1.1" );
        // The page's cookies are placed on a made-up response as Set-Cookie headers so
        // CookieStore2 can parse them as if the page had set them. x-rim-set-cookie wins over
        // Cookie, and x-rim-set-cookie2 wins over Cookie2; each picks a different builder.
        HttpResponse baseUrlResponse = new HttpResponse(); 
        if ( setCookie != null )
        {
          baseUrlResponse.setHeader( buildSetCookie2Header( "Set-Cookie", setCookie ) );
        }
        else if ( cookie != null )
        {
          baseUrlResponse.setHeader( buildSetCookieHeader( "Set-Cookie", cookie ) );
        }
        if ( setCookie2 != null )
        {
          baseUrlResponse.setHeader( buildSetCookie2Header( "Set-Cookie2", setCookie2 ) );
        }
        else if ( cookie2 != null )
        {
          baseUrlResponse.setHeader( buildSetCookieHeader( "Set-Cookie2", cookie2 ) );
        }
        CookieStore2 cookieStore = new CookieStore2();
        // The cookies are parsed against the page request built in the constructor, not against
        // any image URL.
        cookieStore.parseSetCookieHeader( getRequest(), baseUrlResponse );

        // Locations are taken from the head under the urlQueue monitor, so two runners never fetch
        // the same entry.
        while ( true )
        {
          String location;
          synchronized ( InlineImageFetcher.this.urlQueue )
          {
            if ( getUrlQueue().size() <= 0 )
              break;
            location = (String) getUrlQueue().elementAt( 0 );
            getUrlQueue().removeElementAt( 0 );
          }

          // Checked after dequeuing, so a location taken just as shutdown happens gets no result.
          if ( InlineImageFetcher.this.isShutdown() )
          {
            // Log a message and stop if the InlineImageFetcher is already
            // shutdown
            TranscoderLogger.log( 2, "http",
                                       "InlineImageFetcher already shutdown: Terminate jobrunner" );
            return;
          }
          try
          {
            byte[] resultBody = null;
            // The location is encoded before resolving against baseUrl; the unencoded string is
            // kept as the key for the result.
            String safeLocation = URIEncoderUtil.encode( location );
            URL url = new URL( baseUrl, safeLocation );
            // The Host header uses the authority, which includes the port when the URL has one;
            // path plus query become the request URI and any fragment is dropped.
            String hostPort = url.getAuthority();
            req.setHeader( new HttpHeader( "Host", hostPort ) );
            String fileName = url.getPath();
            String query = url.getQuery();
            if ( query != null && query.length() > 0 )
              fileName = fileName + '?' + query;
            req.setRequestURI( fileName );
            // Validators from a previous image must not go out with this one
            req.removeHeader( "If-Modified-Since" );
            req.removeHeader( "If-None-Match" );
            // Validators come from the cache entry for this exact resolved URL and are sent only
            // when the page's headers allow caching.
            if ( isCachingAllowed() && getCacheStore() != null )
            {
              CacheEntry entry = getCacheStore().lookup( url.toString() );
              if ( entry != null )
              {
                String ims = entry.getLastModified();
                String inm = entry.getEtag();
                if ( ims != null )
                {
                  req.setHeader( new HttpHeader( "If-Modified-Since", ims ) );
                }
                if ( inm != null )
                {
                  req.setHeader( new HttpHeader( "If-None-Match", inm ) );
                }
              }
            }
            boolean secure = url.getProtocol().equals("https");
            // Cookies matched for a previous image's host must not go out with this one
            req.removeHeader( "Cookie" );
            req.removeHeader( "Cookie2" );
            // CookieStore2 adds the cookies that apply to this URL, restricted to secure ones only
            // as it decides from the secure flag.
            cookieStore.prepareCookieHeader( req, secure );

            HttpRetriever ret = secure ? new SecureHttpRetriever( "HTML" ) : new HttpRetriever(
                "HTML" );
            // Each retrieval is configured with the device id and a fresh counter value from
            // nextCounter.
            ret.configure( deviceId, nextCounter() );

            HttpResponse resp = ret.retrieve( req );
            int status = resp.getStatusAsInt();

            if ( resp.getStatusAsInt() == 200 )
            {
              // The check uses the declared Content-Length; when it is larger than the limit, only
              // the first getMaxContentLength bytes of the content are copied.
              if ( resp.getContentLength() > getMaxContentLength() )
              {
                resultBody = new byte[getMaxContentLength()];
                System.arraycopy( resp.getContent(), 0, resultBody, 0, getMaxContentLength() );
              }
              else
              {
                resultBody = resp.getContent();
              }
            }
            // A non-304 response with no body (including any non-200 status) yields an empty
            // placeholder typed image/png, carrying the status so the caller can tell, e.g., a
            // 404.
            if ( (resultBody == null || resultBody.length == 0)
                && status != 304 )
            {
              synchronized ( getResultQueue() )
              {
                ImageResult result = new ImageResult( location, new byte[0], "image/png",
                                                      -1, -1 );
                result.setStatus( status, resp.getTransmissionLine() );
                getResultQueue().add( result );
                getResultQueue().notifyAll();
              }
            }
            else
            {
              HeaderGroup responseHeaders = new HeaderGroup();
              Enumeration h = resp.getHeaders();
              while ( h.hasMoreElements() )
              {
                HttpHeader hdr = (HttpHeader) h.nextElement();
                String name = hdr.getName();
                // Forwardable non-cookie headers are kept only when a cache store exists, and
                // Set-Cookie or Set-Cookie2 only when cookie support is off.
                if ( isPassThroughHeader( name )
                    && ( (!name.equalsIgnoreCase( "set-cookie" ) && !name.equalsIgnoreCase( "set-cookie2" )) ? getCacheStore() != null
                        : !isCookieSupported() ) )
                {
                  responseHeaders.addHeader( new Header( name, hdr.getValue() ) );
                }
              }

              ImageResult result = null;
              try
              {
                // A 304 carries no image data and a null content type; the caller already holds
                // the earlier copy the validators referred to.
                if ( status == 304 )
                {
                  result = new ImageResult( location, new byte[0], null, -1, -1 );
                }
                else
                {
                  HttpHeader contentType = resp.getHeader( "Content-Type" );
                  String contentTypeVal = "";
                  if ( contentType != null )
                  {
                    if ( (contentTypeVal = contentType.getValue()) == null )
                      contentTypeVal = "";
                  }

                  // A null result means the image could not be transcoded: a null-data result is
                  // queued and this runner ends. The finally block then schedules a new runner for
                  // any locations still waiting.
                  result = ImageConverter.transformImage( getRequestHeaders(), resultBody,
                                                          contentTypeVal, url.toString() );
                  if ( result == null )
                  {
                    TranscoderLogger.log( 0,
                                               "Image not able to transcode: " + fileName );
                    synchronized ( getResultQueue() )
                    {
                      ImageResult res = new ImageResult( location, null, null, -1, -1 );
                      getResultQueue().add( res );
                      getResultQueue().notifyAll();
                    }
                    return;
                  }
                  
                  // The location is reset to the raw enqueued string so takeResult can remove the
                  // matching pendingUrls entry.
                  result.setLocation( location );
                  // Size and type headers describe the transcoded output, e.g. a 640×480 source
                  // gives "640,480" and the new data length.
                  responseHeaders.addHeader( new Header( "x-rim-image-original-size",
                      "" + result.getOriginalWidth() + ',' + result.getOriginalHeight() ) );
                  responseHeaders.addHeader( new Header( "content-type", result.getContentType() ) );
                  responseHeaders.addHeader( new Header( "Content-Length", Integer.toString( result.getData().length )) );
                }
                result.setResponseHeaders( responseHeaders );
                result.setStatus( resp.getStatusAsInt(), resp.getTransmissionLine() );

                // For 200 a new entry records the transcoded length and headers; for 304 the
                // existing entry is cloned and given the new headers. For any other status ce
                // stays null when passed to save.
                if ( getCacheStore() != null )
                {
                  CacheEntry ce = null;
                  if ( resp.getStatusAsInt() == 200 )
                    ce = new CacheEntry( url.toString(), result.getData().length,
                                         getCacheStore().getDate(), responseHeaders );
                  else if ( resp.getStatusAsInt() == 304 )
                  {
                    ce = getCacheStore().lookup( url.toString() );
                    if ( ce != null )
                    {
                      ce = (CacheEntry) ce.clone();
                      ce.setHeaders( responseHeaders );
                    }
                  }
                  getCacheStore().save( ce );
                }

                synchronized ( getResultQueue() )
                {
                  getResultQueue().add( result );
                  getResultQueue().notifyAll();
                }
              }
              catch ( Exception e )
              {
                // this should never occur for images, the safest
                // thing to do here is to add a 'fail' imageResult
                // so that the HTML processing can continue.
                synchronized ( getResultQueue() )
                {
                  getResultQueue().add( new ImageResult( location, null, null, -1, -1 ) );
                  getResultQueue().notifyAll();
                }
                TranscoderLogger.logStackTraceOfThrowable( 4, e );
              }
            }
          }
          catch ( SSLException sslex )
          {

            synchronized ( getResultQueue() )
            {
              getResultQueue().add( new ImageResult( location, null, null, -1, -1 ) );
              getResultQueue().notifyAll();
            }

          }
          catch ( Throwable t )
          {
            // Catch Throwables so that every pending location gets a result.
            synchronized ( getResultQueue() )
            {
              getResultQueue().add( new ImageResult( location, null, null, -1, -1 ) );
              getResultQueue().notifyAll();
            }
            TranscoderLogger.logStackTraceOfThrowable( 4, t );
          }
        }
      }
      catch ( Throwable t )
      {
        TranscoderLogger.logStackTraceOfThrowable( 4, t );
      }
      finally
      {
        // Decrementing and rescheduling under the same monitor as enqueueUrl keeps activeJobs
        // consistent and lets a new runner pick up locations left in urlQueue.
        synchronized( pendingUrls )
        {
          decrementActiveJobs();
          scheduleJob();
        }
      }
    }
  }
  
  /**
   * Fetches through the shared HttpClient, trying the resolved proxies in order, handling
   * redirects and proxy authentication itself for up to five attempts per location.
   */
  private class ApacheHttpImageFetchingRunner implements Runnable
  {
    private ApacheHttpImageFetchingRunner()
    {
    }

    public void run()
    {
      try
      {
        RimPublicProperties.getInstance().getProperty("MDSName");
        while ( true )
        {
          String location;
          synchronized ( InlineImageFetcher.this.urlQueue )
          {
            if ( getUrlQueue().size() <= 0 )
              break;
            location = (String) getUrlQueue().elementAt( 0 );
            getUrlQueue().removeElementAt( 0 );
          }

          if ( InlineImageFetcher.this.isShutdown() )
          {
            // Log a message and stop if the InlineImageFetcher is already
            // shutdown
            TranscoderLogger.log( 2, "http",
                                       "InlineImageFetcher already shutdown: Terminate jobrunner" );
            return;
          }

          // A fresh HttpState per location keeps cookies and credentials from one image out of the
          // next.
          HttpState state = new HttpState();
          GetMethod method = null;
          URL url = null;
          ImageResult result = null;
          try
          {
            byte[] resultBody = null;

            String safeLocation = URIEncoderUtil.encode(location);
            
            // Logs only when encoding changed the location, showing both forms.
            if (!safeLocation.equals(location))
            {
              TranscoderLogger.log(4, "HTTP",
                  location + "<-->" + safeLocation);
            }

            url = new URL(baseUrl, safeLocation);

            String sUrl = url.toString();
            // apply the cookie
            if (InlineImageFetcher.this.getSetCookie() != null)
            {
              Cookie2 cookieSpec = new Cookie2(0,
                  mergeCookieAttributes(getSetCookie()), InlineImageFetcher.this.getBaseUrl());

              // Always use setCookie if possible
              if (cookieSpec.match(url))
              {
                state = InlineImageFetcher.this.addCookies(state, mergeCookieAttributes(getSetCookie()));
              }
            }
            else if (InlineImageFetcher.this.getCookie() != null)
            {
              state = InlineImageFetcher.this.addCookies(state, getCookie());
            }

            if (InlineImageFetcher.this.getSetCookie2() != null)
            {
              Cookie2 cookieSpec2 = new Cookie2(1,
                  mergeCookieAttributes(getSetCookie2()), InlineImageFetcher.this.getBaseUrl());

              if (cookieSpec2.match(url))
              {
                state = InlineImageFetcher.this.addCookies(state, mergeCookieAttributes(getSetCookie2()));
              }
            }
            else if (InlineImageFetcher.this.getCookie2() != null)
            {
              state = InlineImageFetcher.this.addCookies(state, getCookie2());
            }

            // Labels pool threads with the request so their current job can be identified.
            Thread t = Thread.currentThread();
            if (t instanceof JobRunner)
            {
              ((JobRunner)t).setJobDescription("GET "+sUrl);
            }
            // At most five attempts per location; redo is set only by a redirect with a Location
            // header or by a 407 that found credentials. E.g. 301, 302, then 200 takes three
            // attempts; a sixth hop is never made, leaving the last 3xx status with no body.
            boolean redo = true;
            int iters = 0;
            HeaderGroup responseHeaders = new HeaderGroup();
            int status = 0;

            while (redo && iters < 5 && !isShutdown())
            {

              redo = false;
              iters++;
              // The previous attempt's connection is released before a new method is built, since
              // the shared manager limits connections per host.
              if (method != null)
                method.releaseConnection();
              method = null;

              boolean secure = url.getProtocol().equals("https");

              HostConfiguration hostConfiguration = new HostConfiguration();
              if (secure)
              {
                // The trust-all protocol is used only when untrusted servers are
                // allowed, the request asked for it and the host is the base URL's host.
                if (InlineImageFetcher.allowUntrustedServer && InlineImageFetcher.this.isTrustAll()
                    && url.getHost().equalsIgnoreCase(InlineImageFetcher.this.getBaseUrl().getHost()))
                {
                  // Uses the trust-all socket factory; otherwise the standard "https" protocol is
                  // used below.
                  hostConfiguration.setHost(url.getHost(), url.getPort(), getHttpsProtocol());
                }
                else
                {                  
                  hostConfiguration.setHost(url.getHost(), url.getPort(), "https");
                }
              }
              else
              {
                // url.getPort() is -1 when the URL has no explicit port, and HostConfiguration
                // then uses the protocol's default.
                hostConfiguration.setHost(url.getHost(), url.getPort(), url.getProtocol());
              }

              try
              {
                method = new GetMethod(url.toExternalForm());
                method.getParams().setCookiePolicy("netscape");
              }
              catch (IllegalArgumentException e)
              {
                TranscoderLogger.log(4, "vnd.rim.html - Illegal URL: ",
                    url.toString());
                // The rethrown exception reaches the outer Throwable handler, which queues a
                // failure result for this location.
                throw e;
              }

              method.setFollowRedirects(true);

              if (InlineImageFetcher.this.getUserAgent() != null)
                method.addRequestHeader("User-Agent", InlineImageFetcher.this.getUserAgent());

              if (InlineImageFetcher.this.getProfile() != null)
                method.addRequestHeader("profile", InlineImageFetcher.this.getProfile());

              if (InlineImageFetcher.this.getBaseUrl() != null)
                method.addRequestHeader("Referer", InlineImageFetcher.this.getBaseUrl().toString());

              if (getCacheControl() != null)
                method.addRequestHeader("Cache-Control", getCacheControl());

              if (getPragma() != null)
                method.addRequestHeader("Pragma", getPragma());

              // Validators are looked up per attempt, so after a redirect the new URL's own cache
              // entry supplies them.
              if (isCachingAllowed() && getCacheStore() != null)
              {
                CacheEntry entry = getCacheStore().lookup(url.toString());
                if (entry != null)
                {
                  String ims = entry.getLastModified();
                  String inm = entry.getEtag();
                  if (ims != null)
                    method.addRequestHeader("If-Modified-Since", ims);
                  if (inm != null)
                    method.addRequestHeader("If-None-Match", inm);
                }
              }

              // A copy is reordered so the instance's shared list is left untouched. The last
              // proxy that worked moves to the front and NO_PROXY is appended as a final fallback,
              // e.g. [P1, P2] with P2 last used becomes [P2, P1, NO_PROXY].
              List proxies = new ArrayList<Proxy>( getProxies() );

              Proxy proxyInUse = getProxyInUse();

              if ( proxyInUse != null )
              {
                // try the proxy that was used last time first
                if ( proxies.contains( proxyInUse ) && proxies.size() > 1 )
                {
                  proxies.remove( proxyInUse );
                  proxies.add( 0, proxyInUse );
                }
              }
              
              if (!proxies.contains( Proxy.NO_PROXY ) )
                proxies.add( Proxy.NO_PROXY );

              // When every proxy fails with a connection error, or shutdown is seen, this returns
              // false; redo stays false and the loop ends with the status of any earlier attempt,
              // or 0.
              if ( tryProxies( hostConfiguration, state, getHttpClient(), method, secure, proxies, url ) )
              {

                status = method.getStatusCode();
                switch (status)
                {

                  case 200:
                    // success
                    resultBody = method.getResponseBody();
                    break;

                  // The first element of the Location header is encoded and resolved against the
                  // current URL, so a relative target such as "/b.png" stays on the same host.
                  case 301:
                  case 302:
                  case 303:
                  case 307:
                    // redirect
                    Header location_header = method.getResponseHeader("location");
                    if (location_header != null)
                    {
                      HeaderElement hel[] = location_header.getElements();
                      if (hel.length >= 1)
                      {
                        String newURL = hel[0].getName();
                        url = new URL(url, URIEncoderUtil.encode(newURL));
                        redo = true;
                      }
                    }
                    break;

                  // Domain, login and password come from device storage, falling back to the proxy
                  // last used for login and password.
                  case 407:

                    // proxy authentication required: build the credentials and retry

                    DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor( deviceId );

                    String domain = null;

                    DeviceStorageRecord record = deviceStorage.get("ProxyAuthenticationDomain");

                    if ( record != null )
                      domain = (String)record.getData();

                    String login = null;

                    DeviceStorageRecord record2 = deviceStorage.get("ProxyAuthenticationLogin");

                    if (record2 != null )
                      login = (String)record2.getData();
                    else
                    {
                      login = getProxyInUse().getUsername();
                    }

                    // if the login was specified as login@domain or domain\login, split off the domain
                    if ( login != null )
                    {
                      int idx = login.indexOf('@');
                      if ( idx != -1 )
                      {
                        domain = login.substring(idx + 1);
                        login = login.substring(0, idx);
                      }
                      else
                      {
                        idx = login.indexOf('\\');
                        if ( idx != -1 )
                        {
                          domain = login.substring(0, idx);
                          login = login.substring(idx + 1);
                        }
                      }
                    }

                    String password = null;
                    DeviceStorageRecord record3 = deviceStorage.get("ProxyAuthenticationPassword");
                    if ( record3 != null )
                      password = (String)record3.getData();
                    else
                      password = getProxyInUse().getPassword();

                    // Credentials are set only for NTLM or Basic challenges, scoped to the proxy
                    // host on any port, but redo is set whenever login and password exist, so
                    // another scheme still uses up an attempt.
                    if (login != null && password != null)
                    {
                      AuthScheme scheme = method.getProxyAuthState().getAuthScheme();
                      if (scheme instanceof NTLMScheme )
                      {
                        Credentials creds = new NTCredentials(
                            login, password, InetAddress.getLocalHost()
                                .getCanonicalHostName(), domain);
                        state.setProxyCredentials(new AuthScope(getProxyInUse().getHost(),AuthScope.ANY_PORT, null),creds);
                      }
                      else if( scheme instanceof BasicScheme)
                      {
                        Credentials creds = new UsernamePasswordCredentials( login, password );
                        state.setProxyCredentials(new AuthScope(getProxyInUse().getHost(),AuthScope.ANY_PORT, null),creds);
                      }
                      redo = true;
                    }

                    break;
                }
              }
            }

            // Truncate the body to the maximum content length.
            if (resultBody != null && resultBody.length > InlineImageFetcher.this.getMaxContentLength())
            {
              byte nrb[] = new byte[InlineImageFetcher.this.getMaxContentLength()];
              System.arraycopy(resultBody, 0, nrb, 0, InlineImageFetcher.this.getMaxContentLength());
              resultBody = nrb;
            }
            // Without a status line no request completed, so a null-data failure is queued;
            // otherwise an empty image/png placeholder carries the status.
            if ((resultBody == null || resultBody.length == 0) && status != 304)
            {
              synchronized (getResultQueue())
              {
                StatusLine sl = null;
                if (method != null)
                  sl = method.getStatusLine();
                if (sl == null)
                  result = new ImageResult(location, null, null, -1, -1);
                else
                  result = new ImageResult(location, new byte[0], "image/png", -1, -1);

                result.setStatus(status, (sl == null) ? "" : sl.toString());
                getResultQueue().add(result);
                getResultQueue().notifyAll();
              }
            }
            else
            {
              try
              {
                // The same header filter as the direct runner: non-cookie headers only with a
                // cache store, Set-Cookie headers only when cookie support is off.
                if (method != null)
                {
                  Header hdrs[] = method.getResponseHeaders();
                  for (int j = 0; j < hdrs.length; j++)
                  {
                    Header hdr = hdrs[j];
                    String name = hdr.getName();
                    if (isPassThroughHeader(name))
                    {
                      if ((!name.equalsIgnoreCase("set-cookie") && !name.equalsIgnoreCase("set-cookie2")) ? getCacheStore() != null
                           : !isCookieSupported())
                        responseHeaders.addHeader(new Header(name, hdr.getValue()));
                    }
                  }
                }

                result = null;
                // Only a 200 is transcoded and a 304 gives an empty placeholder; any other status
                // with a body, such as a 404 error page, leaves result null and queues a failure
                // below.
                if (status == 200)
                {
                  if (method != null)
                  {
                    Header conttype = method.getResponseHeader("Content-Type");
                    String conttype_value = (conttype != null) ? conttype.getValue() : "";

                    result = ImageConverter.transformImage(getRequestHeaders(), resultBody,
                        conttype_value, sUrl);
                    if (result != null)
                    {
                      responseHeaders.addHeader(new Header("x-rim-image-original-size", ""
                          + result.getOriginalWidth() + ',' + result.getOriginalHeight()));
                      responseHeaders.addHeader(new Header("Content-Type", result.getContentType()));
                      responseHeaders.addHeader(new Header("Content-Length", Integer.toString(result.getData().length)) );
                    }
                    else
                    {
                      TranscoderLogger.log(0,
                          "Image not able to transcode: " + sUrl);
                    }
                  }
                  else
                  {
                    TranscoderLogger.log(0,
                        "Image not able to transcode: " + sUrl);
                  }
                }
                else if (status == 304)
                {
                  result = new ImageResult(location, new byte[0], "image/png", -1, -1);
                }

                // The status comes from the final method's status line, which after redirects
                // belongs to the last URL fetched.
                if (result != null && method != null)
                {
                  result.setLocation(location);
                  result.setResponseHeaders(responseHeaders);
                  result.setStatus(method.getStatusLine().getStatusCode(), method.getStatusLine()
                      .toString());

                  // Cache entries are keyed by the original resolved URL sUrl, not by a redirect
                  // target, matching how the next lookup's first attempt is keyed.
                  CacheEntry ce = null;
                  if (getCacheStore() != null)
                  {
                    if (status == 200)
                    {
                      ce = new CacheEntry(sUrl, result.getData().length, getCacheStore().getDate(),
                          responseHeaders);
                    }
                    else if (status == 304)
                    {
                      ce = getCacheStore().lookup(sUrl);
                      if (ce != null)
                      {
                        ce = (CacheEntry) ce.clone();
                        ce.setHeaders(responseHeaders);
                      }
                    }
                    getCacheStore().save(ce);
                  }

                  synchronized (getResultQueue())
                  {
                    getResultQueue().add(result);
                    getResultQueue().notifyAll();
                  }
                }
                else
                {
                  synchronized (getResultQueue())
                  {
                    getResultQueue().add(new ImageResult(location, null, null, -1, -1));
                    getResultQueue().notifyAll();
                  }
                }
              }
              catch (Exception e)
              {
                // this should never occur for images, the safest
                // thing to do here is to add a 'fail' imageResult
                // so that the HTML processing can continue.
                synchronized (getResultQueue())
                {
                  getResultQueue().add(new ImageResult(location, null, null, -1, -1));
                  getResultQueue().notifyAll();
                }
                TranscoderLogger.logStackTraceOfThrowable(4, e);
              }
            }
          }
          catch (SSLException sslex)
          {
            synchronized (getResultQueue())
            {
              getResultQueue().add(new ImageResult(location, null, null, -1, -1));
              getResultQueue().notifyAll();
            }

            String sslExceptionMsg = sslex.getMessage();
            TranscoderLogger.log(4,
                "vnd.rim.html - URL [" + url.toString() + "] SSLException ["
                    + ((sslExceptionMsg == null) ? "" : sslExceptionMsg) + "]");
          }
          catch (Throwable t)
          {
            // Catch Throwables so that every pending location gets a result.
            synchronized (getResultQueue())
            {
              getResultQueue().add(new ImageResult(location, null, null, -1, -1));
              getResultQueue().notifyAll();
            }
            TranscoderLogger.logStackTraceOfThrowable(4, t);
          }
          finally
          {
            // Releasing in finally returns the connection to the shared manager whatever happened
            // to this location.
            if (method != null)
             method.releaseConnection();
          }
        }
      }
      catch (Throwable t)
      {
        TranscoderLogger.logStackTraceOfThrowable(4, t);
      }
      finally
      {
        // Same cleanup as the direct runner: one fewer active job, then possibly a new runner for
        // what is left in urlQueue.
        synchronized (pendingUrls)
        {
          decrementActiveJobs();
          scheduleJob();
        }
      }
    }


    // Tries the proxies in order; returns true once the method has been executed.
    private boolean tryProxies(HostConfiguration hostConfiguration, HttpState state, HttpClient httpClient, GetMethod method,
        boolean secure, List<Proxy> proxies, URL url ) throws IOException, HttpException
    {
      // Any HTTP status counts as success. Connection failures are logged and the next proxy is
      // tried; any other IOException propagates to the caller's handlers.
      for ( Proxy proxy : proxies )
      {
        if ( InlineImageFetcher.this.isShutdown() )
          return false;

        try
        {
          DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor( deviceId );

          if ( proxy.type() == Proxy.Type.HTTP )
          {
            // The clone keeps this proxy's setting out of the host configuration reused across
            // proxies and attempts.
            HostConfiguration hc = (HostConfiguration) hostConfiguration.clone();
            HostProxy mdsProxy = null;
            if ( proxy instanceof HostProxy)
            {

              mdsProxy = (HostProxy)proxy;

              // A disabled HostProxy is skipped; an HTTP proxy that is not a HostProxy runs
              // without a proxy on the clone and records null as the proxy in use.
              if(!mdsProxy.isEnabled()){
                continue;
              }

              hc.setProxy(mdsProxy.getHost(), mdsProxy.getPort());
            }
            httpClient.executeMethod(hc, method, state);
            InlineImageFetcher.this.setProxyInUse( mdsProxy );
          }
          else
          {
            String domain = null;
            String login = null;
            String password = null;

            // For a direct request, content credentials are set only when type, login and password
            // are all stored: Basic gives username/password credentials, NTLM or Negotiate give NT
            // credentials; both are scoped to the target host on any port.
            DeviceStorageRecord record = deviceStorage.get("ContentAuthenticationDomain");

            if ( record != null )
              domain = (String)record.getData();

            record = deviceStorage.get("ContentAuthenticationLogin");

            if (record != null )
              login = (String)record.getData();

            record = deviceStorage.get("ContentAuthenticationPassword");
            if ( record != null )
              password = (String)record.getData();

            record = deviceStorage.get("ContentAuthenticationType");
            if ( record != null )
            {
              if ( login != null && password != null )
              {
                String authType = (String)record.getData();

                if ( "Basic".equalsIgnoreCase( authType ) )
                {
                  Credentials creds = new UsernamePasswordCredentials( login, password );
                  state.setCredentials( new AuthScope( url.getHost(), 
                                                       AuthScope.ANY_PORT, null ), creds);
                }
                else if ( "NTLM".equalsIgnoreCase( authType ) || "Negotiate".equalsIgnoreCase( authType) )
                {
                  Credentials creds = new NTCredentials( login, password,
                                                         InetAddress.getLocalHost().getCanonicalHostName(),
                                                         domain);
                  state.setCredentials( new AuthScope( url.getHost(),
                                                       AuthScope.ANY_PORT, null ), creds);
                }
              }
            }

            httpClient.executeMethod( hostConfiguration, method, state );
            InlineImageFetcher.this.setProxyInUse( null );
          }

          StatusLine sl = method.getStatusLine();
          int statusCode = sl.getStatusCode();
          // Each executed request is access-logged with its real status; the failure handlers
          // below log negative codes instead.
          AccessLogger.getInstance().log(deviceId, method.getName(), url, statusCode);

          return true;
        }
        catch( UnknownHostException e )
        {
          AccessLogger.getInstance().log( deviceId, method.getName(), url, -1 );
          method.releaseConnection();
        }
        catch ( NoRouteToHostException e )
        {
          AccessLogger.getInstance().log( deviceId, method.getName(), url, -2 );
          method.releaseConnection();
        }
        catch ( ConnectException e ) 
        {
          AccessLogger.getInstance().log( deviceId, method.getName(), url, -3 );
          method.releaseConnection();
        }
        catch (SocketTimeoutException e )
        {
          AccessLogger.getInstance().log( deviceId, method.getName(), url, -4 );
          method.releaseConnection();
        }
      }

      // Reached when every proxy failed with a connection error or was skipped.
      return false;
    }
  }

  private Vector getUrlQueue()
  {
    return urlQueue;
  }

  private boolean isShutdown()
  {
    return shutdown;
  }

  private String getUserAgent()
  {
    return userAgent;
  }

  private String getProfile()
  {
    return profile;
  }

  private URL getBaseUrl()
  {
    return baseUrl;
  }

  private boolean isCachingAllowed()
  {
    return allowsCaching();
  }

  private int getMaxContentLength()
  {
    return maxContentLength;
  }

  private CacheStore getCacheStore()
  {
    return cacheStore;
  }

  private Vector getResultQueue()
  {
    return resultQueue;
  }

  private String getCookie()
  {
    return cookie;
  }

  private String getCookie2()
  {
    return cookie2;
  }

  /**
   * Pre-increment, so callers see 100001, 100002 and so on.
   */
  private int nextCounter()
  {
    return ++counter;
  }

  /**
   * Delegates to the static filter so both runners share one list of dropped headers.
   */
  private static boolean isPassThroughHeader( String name )
  {
    return isForwardableHeader( name );
  }

  private boolean isCookieSupported()
  {
    return cookieSupport;
  }

  private Hashtable getRequestHeaders()
  {
    return requestHeaders;
  }

  private HttpRequest getRequest()
  {
    return request;
  }

  private String getCacheControl()
  {
    return cacheControl;
  }

  private String getPragma()
  {
    return pragma;
  }

  private String getSetCookie()
  {
    return setCookie;
  }

  private String getSetCookie2()
  {
    return setCookie2;
  }

  /**
   * Returns the value before the decrement; callers ignore it and hold the pendingUrls monitor.
   */
  private int decrementActiveJobs()
  {
    return activeJobs--;
  }
  
  private boolean isTrustAll()
  {
    return trustAll;
  }

  private static Protocol getHttpsProtocol()
  {
    return httpsProtocol;
  }

  private List getProxies()
  {
    return this.proxies;
  }

  /**
   * Written by whichever runner last succeeded, so concurrent runners of one instance influence
   * each other's proxy order.
   */
  private HostProxy setProxyInUse( HostProxy proxy )
  {
    return proxyInUse = proxy;
  }
  
  private HostProxy getProxyInUse()
  {
    return proxyInUse;
  }

  private static HttpClient getHttpClient()
  {
    return httpClient;
  }
}
