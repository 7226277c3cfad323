/*
 * Fetches a URL relative to a base URL and returns its decoded text with its status and headers.
 * The constructor copies the caller's header map into a request and keeps selected headers (user
 * agent, profile, cookies, cache directives, device id). It also normalizes the base URL and finds
 * the device's browser session. loadTextualUrl then sends a GET either through the shared static
 * HttpClient or through MdsHttpFetcher, a choice fixed by a static property. Both paths add
 * conditional headers from the session cache and record a pending cache entry. They return an
 * array holding the status, headers, body and status line, or null on an empty body or any error.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.browser.bsm.BrowserSession;
import net.rim.ippp.browser.bsm.CacheEntry;
import net.rim.ippp.auth.MdsHttpFetcher;
import net.rim.ippp.proxy.selector.ProxyEntry;
import net.rim.ippp.proxy.selector.ProxyProviderFactory;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;
import net.rim.web.retrieval.protocol.SSLTrustAllProtocolSocketFactory;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;

/*
 * 
 * The purpose of this HttpFetcher is to retrieve web resources and/or subresources.
 * For example, if we have an html document with embeded subresources such as background images,
 * CSS files or form elements, we could use this HttpFetcher to retrieve all of them including
 * the html document itself. We could also use this HttpFetcher to retrieve only one image.
 * 
 * Normal usage of this HttpFetcher is to provide the header data along with the base URL
 * at construction time. Optionally, base URL is to be changed, if the document to be retrieved 
 * doesn't belong to the base URL, but it is helpful if it is called before retrieving resources. 
 * Then, you can make a single URL request or multiple URL requests.
 * 
 *  note: The url argument provided at loadTextualUrl(String url) is assumed to be an relative url value. 
 *  
 */

public final class HttpFetcher
{

  /**
   * One client and its multithreaded connection manager are shared by every instance, and each
   * fetch replaces the client's state.
   */
  private static HttpClient client;
  private static SSLTrustAllProtocolSocketFactory trustAllSocketFactory;
  private static boolean allowUntrustedServer;
  private static boolean useRimImageFetcher = false;
  private static Protocol httpsProtocol;

  private URL baseURL;
  private String cacheControl;
  private String pragma;
  private String cookie;
  private String cookie2;
  private String deviceId;
  private HttpRequest request;
  private URL normalizedUrl;
  private String profile;
  private Hashtable headerMap;
  private boolean cookieSupport;
  private String userAgent;
  /**
   * Incremented before each MDS fetch, so the first request number is 100001.
   */
  private int requestCounter = 100000;
  private RimPublicProperties properties;
  /**
   * Set by the mere presence of the x-rim-trust-all header, whatever its value.
   */
  private boolean trustAll = false;
  /**
   * The device's browser session. If it is null, no conditional headers are sent and no pending
   * entries are recorded.
   */
  private BrowserSession cache = null;

  static
  {
    allowUntrustedServer = RimPublicProperties.getInstance().getBooleanProperty("application.handler.https.allowUntrustedServer", false);
    useRimImageFetcher = RimPublicProperties.getInstance().getBooleanProperty("application.handler.rim.imagefetcher", false);
    trustAllSocketFactory = new SSLTrustAllProtocolSocketFactory();
    // An https scheme backed by the trust-all socket factory, used only for hosts that pass the
    // checks in loadApacheTextualUrl.
    httpsProtocol = new Protocol("https", trustAllSocketFactory, 443);
    client = new HttpClient(new MultiThreadedHttpConnectionManager());
    // The timeout is in milliseconds, so 90 seconds.
    client.setHttpConnectionFactoryTimeout(90000L);
  }

  public HttpFetcher(Hashtable headerMap, URL baseURL)
  {

    this.headerMap = headerMap;

    // Copy the name and value pairs into the request object
    request = new HttpRequest();
    // headerMap must be non-null and hold String names and values, or this loop throws.
    for(Enumeration e = this.headerMap.keys(); e.hasMoreElements(); )
    {
      String name = (String)e.nextElement();
      String val = (String)this.headerMap.get(name);
      request.setHeader(new HttpHeader(name, val));
    }

    try
    {
      String protocol = baseURL.getProtocol();
      int port = baseURL.getPort();

      if(protocol.equals("https") && port == 443)
        port = -1;
      else if(protocol.equals("http") && port == 80)
        port = -1;
      normalizedUrl = new URL(protocol, baseURL.getHost(), port, baseURL.getFile());
    }
    catch(MalformedURLException e)
    {
    }
    // If building the URL failed, both normalizedUrl and baseURL stay null. Relative URLs then
    // fail to resolve, and no Referer is sent.
    this.baseURL = normalizedUrl;

    this.properties = RimPublicProperties.getInstance();

    // Get the system headers
    HttpHeader h;

    h = request.getHeader("User-Agent");
    if(h != null)
      userAgent = h.getValue();

    h = request.getHeader("profile");
    if(h != null)
      profile = h.getValue();

    h = request.getHeader("Cookie");
    if(h != null)
      cookie = h.getValue();

    h = request.getHeader("Cookie2");
    if(h != null)
      cookie2 = h.getValue();

    h = request.getHeader("Cache-Control");
    if(h != null)
      cacheControl = h.getValue();

    h = request.getHeader("Pragma");
    if(h != null)
      pragma = h.getValue();

    h = request.getHeader("x-rim-deviceid");
    // A missing header or value leaves the device id empty rather than null.
    if(h != null && (deviceId = h.getValue()) != null)
    {
    }
    else
      deviceId = "";

    String bsmId = null;
    h = request.getHeader("x-rim-bsm-id");
    if(h != null)
      bsmId = h.getValue();

    // find a browser session for this device
    cache = BrowserSession.findSession(deviceId, bsmId);
    cookieSupport = properties.getBooleanProperty("application.handler.http.CookieSupport", false);
    h = request.getHeader("Accept");
    if(h != null)
    {
      String accept = h.getCombinedValues();
      // Cookie support is turned off when the Accept header names either JavaScript type.
      if(cookieSupport && accept != null && (accept.indexOf("application/x-javascript") >= 0 || accept.indexOf("application/vnd.rim.jscriptc") >= 0))
        cookieSupport = false;
    }

    h = request.getHeader("x-rim-via");
    if(cookieSupport && h != null)
    {
      String via = h.getValue();
      // Only the text between the first '(' and the first ')' is searched for a "cookie" attribute
      // separated by ';'. A value of "1" turns cookie support off.
      int start = via.indexOf("(");
      int end = via.indexOf(")");
      if(start != -1 && end != -1)
      {
        via = via.substring(start + 1, end);
        cookieSupport = !"1".equals(ProtocolUtilities.getAttributeValue(via, "cookie", ";"));
      }
    }

    h = request.getHeader("x-rim-trust-all");
    if(h != null)
      trustAll = true;
  }

  /**
   * Splits on ';' and then on the first '=' in each part, so "$Version=1; a=b=c" adds only cookie
   * a with value "b=c". Parts with no '=' are skipped. Each cookie is scoped to the normalized
   * host with path "/" and marked secure for https. A cookie that fails to build, including when
   * normalizedUrl is null, is skipped without notice.
   */
  private HttpState addCookie(HttpState state, String cookie)
  {
    String cookieVals[] = cookie.split(";");
    for(int i = 0; i < cookieVals.length; i++)
    {
      String nameAndValue = cookieVals[i].trim();
      int index = nameAndValue.indexOf('=');
      if(index != -1)
      {
        String name = nameAndValue.substring(0, index);
        String value = nameAndValue.substring(index + 1);
        // HACK: Ignore the $Version and $Path arguments from the Cookie2 string.  Just add the actual field=value lines
        if(!name.startsWith("$"))
        {
          try
          {
            state.addCookie(new Cookie(normalizedUrl.getHost(), name, value, "/", null, (normalizedUrl.getProtocol().equals("https"))));
          }
          catch(Exception e)
          {
          }
        }
      }
    }
    return state;
  }

  public URL getBaseURL()
  {
    return baseURL;
  }

  public String getResolvedUrl(String relativeUrl)
  {
    try
    {
      return new URL(baseURL, relativeUrl).toString();
    }
    catch(MalformedURLException e)
    {
      // A URL that can't be resolved is returned unchanged rather than throwing.
      return relativeUrl;
    }
  }

  private Object[] loadApacheTextualUrl(String url, boolean useCache)
  {
    URL urlObj = null;

    HttpClient newclient = client;
    GetMethod get = null;
    try
    {
      // A fresh state for each call holds only the cookies from this fetcher's headers. It is set
      // on the shared client and also passed to executeMethod.
      HttpState newState = new HttpState();
      newState.setCookiePolicy(0);

      if(cookie != null)
        newState = addCookie(newState, cookie);
      if(cookie2 != null)
        newState = addCookie(newState, cookie2);
      newclient.setState(newState);

      // The URL is encoded before it is resolved against baseURL, which is whichever base
      // setBaseURL last set.
      url = URIEncoderUtil.encode(url);

      urlObj = new URL(baseURL, url);
      boolean isHttps = urlObj.getProtocol().equals("https");
      HostConfiguration config = new HostConfiguration();

      // set the port
      int port = urlObj.getPort();
      // An explicit port wins. Otherwise the scheme's default is used, such as 443 for https.
      if(port == -1)
        port = urlObj.getDefaultPort();

      // add the host
      if(urlObj.getProtocol().equals("https"))
      {
        // if allow untrusted server = false, then exception should be triggered for non-secure sites
        if(allowUntrustedServer && trustAll && urlObj.getHost().equalsIgnoreCase(baseURL.getHost()))
        {
          // Reached only when the property allows untrusted servers, the request carried
          // x-rim-trust-all, and the target host matches the base host, ignoring case. Any other
          // https fetch uses the standard scheme.
          config.setHost(urlObj.getHost(), port, httpsProtocol);
        }
        else
          config.setHost(urlObj.getHost(), port, "https");
      }
      else
        config.setHost(urlObj.getHost(), port, urlObj.getProtocol());

      String besName = RimPublicProperties.getInstance().getProperty("BESName");
      // Only the first entry is consulted. A non-direct entry supplies the proxy host and its
      // https or plain port, whichever matches the target scheme.
      ProxyEntry[] pe = ProxyProviderFactory.getInstance().getActiveProvider().findProxies(besName, urlObj.toString());
      // type 1 means a direct connection without proxy
      if(pe[0].getType() != 1)
      {
        int proxyport = isHttps ? pe[0].getHttpsPort() : pe[0].getPort();
        config.setProxy(pe[0].getHost(), proxyport);
      }

      get = new GetMethod(urlObj.toExternalForm());
      get.setFollowRedirects(true);

      if(userAgent != null)
        get.addRequestHeader("User-Agent", userAgent);

      if(profile != null)
        get.addRequestHeader("profile", profile);

      // The Referer is always the constructor's normalized URL, even after setBaseURL.
      if(normalizedUrl != null)
        get.addRequestHeader("Referer", normalizedUrl.toString());

      if(cacheControl != null)
        get.addRequestHeader("Cache-Control", cacheControl);

      if(pragma != null)
        get.addRequestHeader("Pragma", pragma);

      // if caching enabled for this response then check the browser cache
      if(useCache && cache != null && allowCache())
      {
        // Validators from a stored entry make the GET conditional, so the server may answer 304.
        CacheEntry entry = cache.findEntry(urlObj.toString());
        if(entry != null)
        {
          String lastModified = entry.getLastModified();
          String etag = entry.getEtag();
          if(lastModified != null)
          {
            get.addRequestHeader("If-Modified-Since", lastModified);
          }
          if(etag != null)
          {
            get.addRequestHeader("If-None-Match", etag);
          }
        }
      }

      newclient.executeMethod(config, get, newState);

      byte response[] = null;
      String encoding = null;

      // process response
      int status = get.getStatusCode();
      response = get.getResponseBody();

      // A 304 goes on even with no body. Any other status with an empty body returns null before
      // the cache is touched.
      if( (status != 304) && ((response == null) || (response.length == 0)))
        return null;

      // copy response headers to a new header group
      HeaderGroup headers = new HeaderGroup();
      headers.setHeaders(get.getResponseHeaders());

      // send the response along to the cache
      if(useCache && cache != null)
      {
        CacheEntry pendingEntry = null;
        // A pending entry is added whenever caching is requested, even when allowCache() refused
        // conditional headers. A 200 builds a new entry and a 304 refreshes a clone of the stored
        // one. Any other status, or a 304 with no stored entry, passes null.
        if(get.getStatusCode() == 200)
        {
          pendingEntry = new CacheEntry(urlObj.toString(), response.length, cache.getTimestamp(), headers);
        }
        else if(get.getStatusCode() == 304)
        {
          CacheEntry entry = cache.findEntry(urlObj.toString());
          if(entry != null)
          {
            pendingEntry = (CacheEntry)entry.clone();
            pendingEntry.applyValidators(headers);
          }
        }
        cache.addPendingEntry(pendingEntry);
      }

      // Result layout: [0] the status as an Integer, [1] the response headers, [2] the decoded
      // body (null for a body-less 304), [3] the status line. The placeholder HeaderGroup is
      // replaced just below.
      Object objArray[] = new Object[]{new Integer(get.getStatusCode()), new HeaderGroup(), null, null};
      HeaderGroup headergroup = new HeaderGroup();
      headergroup.setHeaders(get.getResponseHeaders());
      objArray[1] = headergroup;
      if(response != null)
      {
        encoding = null;
        Header h2 = get.getResponseHeader("Content-Type");
        if(h2 != null)
          encoding = ProtocolUtilities.getCharsetValue(h2.getValue());
        objArray[2] = decodeData(response, encoding);
      }
      objArray[3] = get.getStatusLine().toString();
      return objArray;
    }
    catch(SSLException e)
    {
      String msg = e.getMessage();
      // SSL failures get a one-line entry naming the URL, and any other failure logs its stack
      // trace. Both end by returning null.
      TranscoderLogger.log(4, "URL [" + urlObj.toString() + "] SSLException [" + (msg == null ? "" : msg) + "]");
    }
    catch(Throwable e)
    {
      TranscoderLogger.logStackTraceOfThrowable(4, e);
    }
    finally
    {
      // Releasing in finally returns the connection to the shared manager on every exit, including
      // the early null return.
      if(get != null)
        get.releaseConnection();
    }
    return null;
  }

  private Object[] loadRimTextualUrl(String url, boolean useCache)
  {
    URL urlObj = null;

    try
    {
      byte response[] = null;
      String encoding = null;

      url = URIEncoderUtil.encode(url);

      urlObj = new URL(baseURL, url);
      // copy the base request headers
      HttpRequest request = new HttpRequest();

      if(userAgent != null)
        request.setHeader(new HttpHeader("User-Agent", userAgent));

      if(profile != null)
        request.setHeader(new HttpHeader("profile", profile));

      if(normalizedUrl != null)
        request.setHeader(new HttpHeader("Referer", normalizedUrl.toString()));

      if(cacheControl != null)
        request.setHeader(new HttpHeader("Cache-Control", cacheControl));

      if(pragma != null)
        request.setHeader(new HttpHeader("Pragma", pragma));

      request.setMethod("GET");
      request.setVersion("HTTP/1.1");
      MdsHttpFetcher fetcher = new MdsHttpFetcher("HTML");
      // The counter is incremented first, so each call passes a new request number.
      fetcher.configure(deviceId, ++requestCounter);
      String host = urlObj.getAuthority();
      request.setHeader(new HttpHeader("Host", host));

      String reqURI = urlObj.getPath();
      String qs = urlObj.getQuery();
      if(qs != null && qs.length() > 0)
        reqURI += ('?' + qs);
      request.setRequestURI(reqURI);

      if(useCache && cache != null && allowCache())
      {
        CacheEntry entry = cache.findEntry(urlObj.toString());
        if(entry != null)
        {
          String lastModified = entry.getLastModified();
          String etag = entry.getEtag();
          if(lastModified != null)
          {
            request.setHeader(new HttpHeader("If-Modified-Since", lastModified));
          }
          if(etag != null)
          {
            request.setHeader(new HttpHeader("If-None-Match", etag));
          }
        }
      }

      HttpResponse hr = fetcher.execute(request);
      response = hr.getContent();

      if( (hr.getStatusAsInt() != 304) && ((response == null) || (response.length == 0)))
        return null;

      // copy response headers to a new header group
      HeaderGroup headers = new HeaderGroup();
      // Headers are copied into a HeaderGroup so that both fetch paths hand the same type to the
      // cache and to the caller.
      for(Enumeration e = hr.getHeaders(); e.hasMoreElements(); )
      {
        HttpHeader h = (HttpHeader)e.nextElement();
        headers.addHeader(new Header(h.getName(), h.getValue()));
      }

      // send the response along to the cache
      if(useCache && cache != null)
      {
        CacheEntry pendingEntry = null;
        if(hr.getStatusAsInt() == 200)
        {
          pendingEntry = new CacheEntry(urlObj.toString(), response.length, cache.getTimestamp(), headers);
        }
        else if(hr.getStatusAsInt() == 304)
        {
          CacheEntry entry = cache.findEntry(urlObj.toString());
          if(entry != null)
          {
            pendingEntry = (CacheEntry)entry.clone();
            pendingEntry.applyValidators(headers);
          }
        }
        cache.addPendingEntry(pendingEntry);
      }

      // Same layout as the other path, with the MDS transmission line as the status line.
      Object objArray[] = new Object[]{new Integer(hr.getStatusAsInt()), null, null, null};
      objArray[1] = headers;
      if(response != null)
      {
        encoding = null;
        HttpHeader h2 = hr.getHeader("Content-Type");
        if(h2 != null)
          encoding = ProtocolUtilities.getCharsetValue(h2.getValue());
        objArray[2] = decodeData(response, encoding);
      }
      objArray[3] = hr.getTransmissionLine();
      return objArray;
    }
    catch(SSLException e)
    {
      String msg = e.getMessage();
      TranscoderLogger.log(4, "URL [" + urlObj.toString() + "] SSLException [" + (msg == null ? "" : msg) + "]");
    }
    catch(Throwable e)
    {
      TranscoderLogger.logStackTraceOfThrowable(4, e);
    }
    return null;
  }

  /**
   * Returns null for null data. With no declared charset, a byte order mark picks the encoding and
   * is skipped. FF FE followed by 00 00 is always taken as UTF-32 LE before UTF-16 LE is
   * considered. With no charset and no mark, the platform default charset decodes the bytes.
   */
  private String decodeData(byte data[], String encoding)
  {
    int offset = 0;
    String returnVal = null;

    // if data is not null, decode the text
    if(data != null)
    {
      int dataLen = data.length;

      // if the encoding is unknown, try to parse out the UTF encoding
      if(encoding == null)
      {
        // check if we have a UTF BOM
        // EF BB BF - UTF-8
        // FF FE - UTF-16 LE
        // FE FF - UTF-16 BE
        // FF FE 00 00 - UTF-32 LE
        // 00 00 FE FF - UTF-32 BE
        if((dataLen >= 3) && (data[0] == (byte)0xEF) && (data[1] == (byte)0xBB) && (data[2] == (byte)0xBF))
        {
          // UTF-8
          offset = 3;
          encoding = "utf-8";
        }
        else if((dataLen >= 2) && (data[0] == (byte)0xFE) && (data[1] == (byte)0xFF))
        {
          // UTF-16 BE
          offset = 2;
          encoding = "utf-16be";
        }
        else if((dataLen >= 2) && (data[0] == (byte)0xFF) && (data[1] == (byte)0xFE))
        {
          if((dataLen >= 4) && (data[2] == (byte)0x00) && (data[3] == (byte)0x00))
          {
            // UTF-32 LE
            offset = 4;
            encoding = "utf-32le";
          }
          else
          {
            // UTF-16 LE
            offset = 2;
            encoding = "utf-16le";
          }
        }
        else if((dataLen >= 4) && (data[0] == (byte)0x00) && (data[1] == (byte)0x00) && (data[2] == (byte)0xFE) && (data[3] == (byte)0xFF))
        {
          // UTF-32 BE
          offset = 4;
          encoding = "utf-32be";
        }
      }

      // if the encoding is known, skip its BOM and resolve the byte order of UTF-16 and UTF-32
      // FE FF - UTF-16 BE
      // FF FE 00 00 - UTF-32 LE
      // 00 00 FE FF - UTF-32 BE
      else
      {
        // check for remove the BOM
        if(encoding.equalsIgnoreCase("utf-8"))
        {
          // A declared utf-8 only has its mark skipped, so EF BB BF 41 decodes to "A".
          if((dataLen >= 3) && (data[0] == (byte)0xEF) && (data[1] == (byte)0xBB) && (data[2] == (byte)0xBF))
            offset = 3;
        }
        else if(encoding.equalsIgnoreCase("utf-16"))
        {
          // The generic utf-16 and utf-32 names are narrowed to a byte order taken from the mark,
          // which is then skipped. Any other charset name keeps every byte, mark included.
          if((dataLen >= 2) && (data[0] == (byte)0xFE) && (data[1] == (byte)0xFF))
          {
            // UTF-16 BE
            offset = 2;
            encoding = "utf-16be";
          }
          else if((dataLen >= 2) && (data[0] == (byte)0xFF) && (data[1] == (byte)0xFE))
          {
            // UTF-16 LE
            offset = 2;
            encoding = "utf-16le";
          }
        }
        else if(encoding.equalsIgnoreCase("utf-32"))
        {
          if((dataLen >= 4) && (data[0] == (byte)0x00) && (data[1] == (byte)0x00) && (data[2] == (byte)0xFE) && (data[3] == (byte)0xFF))
          {
            // UTF-32 BE
            offset = 4;
            encoding = "utf-32be";
          }
          else if((dataLen >= 4) && (data[0] == (byte)0xFF) && (data[1] == (byte)0xFE) && (data[2] == (byte)0x00) && (data[3] == (byte)0x00))
          {
            // UTF-32 LE
            offset = 4;
            encoding = "utf-32le";
          }
        }
      }

      // if a null encoding is provided, just use the default
      if(encoding == null)
      {
        returnVal = new String(data, offset, dataLen - offset);
      }
      else
      {
        try
        {
          returnVal = new String(data, offset, dataLen - offset, encoding);
        }
        catch(UnsupportedEncodingException e)
        {
          // A charset Java does not support falls back to the platform default rather than failing
          // the fetch.
          returnVal = new String(data, offset, dataLen - offset);
        }
      }
    }
    return returnVal;
  }

  public Object[] loadTextualUrl(String url)
  {
    return loadTextualUrl(url, true);
  }

  public Object[] loadTextualUrl(String url, boolean useCache)
  {
    // The path comes from a static property read when the class loads, so every instance uses the
    // same one.
    return (useRimImageFetcher ? loadRimTextualUrl(url, useCache) : loadApacheTextualUrl(url, useCache));
  }

  public void setBaseURL(URL url)
  {
    // Stored as given, without dropping default ports. normalizedUrl is unchanged, so the Referer
    // and the cookie host still come from the constructor's URL.
    baseURL = url;
  }

  private boolean allowCache()
  {
    String keyword = "No-Cache".toLowerCase();
    boolean c = ((cacheControl == null) || (cacheControl.toLowerCase().indexOf(keyword) < 0));
    boolean p = ((pragma == null) || (pragma.toLowerCase().indexOf(keyword) < 0));
    return (c && p);
  }
}
