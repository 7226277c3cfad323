/*
 * Fetches text resources relative to a base URL for a device request. The constructor copies the
 * device's headers (User-Agent, profile, cookies, cache directives, device id) and each fetch
 * replays them on a GET. loadTextualUrl picks one of two paths from a static property: an
 * HttpRetriever path with cookies handled by CookieStore2, or a shared Apache Commons HttpClient
 * path that tries each proxy the resolver returns before connecting directly. Both paths add
 * conditional headers from a per-device cache store and update it after 200 or 304 responses. Both
 * return a four-slot array of status, headers, decoded text and status line, or null when nothing
 * usable came back.
 */
package net.rim.protocol.http.content.transcoder.utility;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.net.ssl.SSLException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.impl.core.http.proxy.ProxyResolverHolder;
import net.rim.ippp.impl.core.http.proxy.HostProxy;
import net.rim.ippp.html.parser.InlineImageFetcher;
import net.rim.ippp.server.core.web.retrieval.http.client.engine.cache.CacheStore;
import net.rim.ippp.server.core.web.retrieval.http.client.engine.cache.CacheEntry;
import net.rim.ippp.http.HttpRetriever;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.web.cookie2.Cookie2;
import net.rim.web.cookie2.CookieStore2;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;
import net.rim.web.retrieval.protocol.SSLTrustAllProtocolSocketFactory;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.StatusLine;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

/**
 * <p>
 * "net.rim.protocol.http.content.transcoder.utility.HttpFetcher"<br/>
 *
 * <p>
 * This is a class that is used by various transcoder for the purpose of fetching HTTP
 * content<br/>
 */
public final class HttpFetcher
{
	/**
	 * Read once at class load. Together with trustAllServers and a same-host check, it decides
	 * whether prepareApacheMethod uses the trust-all httpsProtocol.
	 */
	private static boolean allowUntrustedServer = false;
	/**
	 * Static, so every instance uses the same path in loadTextualUrl: true selects
	 * loadRimTextualUrl, false selects the Apache path.
	 */
	private static boolean imageFetchMode = false;

	/**
	 * Java runs static initialisers in textual order, so these two flags are set before the
	 * HttpClient block at the end of the class runs.
	 */
	static
	{
		allowUntrustedServer = RimPublicProperties.getInstance().getBooleanProperty(
		    "application.handler.https.allowUntrustedServer", false);
		imageFetchMode = RimPublicProperties.getInstance().getBooleanProperty(
		    "application.handler.rim.imagefetcher", false);
	}

	/**
	 * The "http" Client for use in all HTTP transactions
	 */
	private static HttpClient httpClient;
	
	private static ProtocolSocketFactory sslSocketFactory;
	
	/**
	 * Https Protocol built on the trust-all socket factory with default port 443. It is passed to
	 * HostConfiguration only when prepareApacheMethod's trust conditions all hold.
	 */
	private static Protocol httpsProtocol;

	/**
	 * Normalised in the constructor, and null if rebuilding it failed. It is used to resolve
	 * relative URLs, as the Referer value, as the cookie host, for proxy resolution and for the
	 * same-host trust check.
	 */
	private URL baseUrl;
	private String cacheControl;
	private String pragma;
	private String cookieHeader;
	private String cookie2Header;
	private String setCookieHeader;
	private String setCookie2Header;
	private String deviceId;
	private HttpRequest requestHeaders;
	private String profile;
	private boolean cookieSupport;
	private String userAgent;
	/**
	 * Pre-incremented once per loadRimTextualUrl call, so the first request on an instance carries
	 * 100001.
	 */
	private int requestSequence = 100000;
	/**
	 * Set when an x-rim-trust-all header is present at all; its value is never examined.
	 */
	private boolean trustAllServers = false;
	/**
	 * Per-device cache chosen from the device id and the optional x-rim-bsm-id header in the
	 * constructor.
	 */
	private CacheStore responseCache = null;

	/**
	 * Filled by the second static block and passed to the proxy resolver on every Apache fetch.
	 */
	private static String mdsName = null;

	/**
	 * Constructor
	 * 
	 * @param headers
	 *           headers
	 * @param baseUrl
	 *           base URL
	 */
	public HttpFetcher(Hashtable headers, URL baseUrl)
	{
		// Keys and values of the table are cast to String, so any other type raises
		// ClassCastException here.
		requestHeaders = new HttpRequest();
		for (Enumeration e = headers.keys(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			String value = (String) headers.get(name);
			requestHeaders.setHeader(new HttpHeader(name, value));
		}

		try
		{
			String protocol = baseUrl.getProtocol();
			int port = baseUrl.getPort();
			if (protocol.equals("https") && port == 443)
			{
				port = -1;
			}
			else if (protocol.equals("http") && port == 80)
			{
				port = -1;
			}

			this.baseUrl = new URL(protocol, baseUrl.getHost(), port, baseUrl.getFile());
		}
		catch (MalformedURLException mue)
		{
			// ignore
		}

		RimPublicProperties properties = RimPublicProperties.getInstance();

		HttpHeader header = requestHeaders.getHeader("User-Agent");
		if (header != null)
		{
			userAgent = header.getValue();
		}

		header = requestHeaders.getHeader("profile");
		if (header != null)
		{
			profile = header.getValue();
		}

		header = requestHeaders.getHeader("Cookie");
		if (header != null)
		{
			cookieHeader = header.getValue();
		}

		header = requestHeaders.getHeader("Cookie2");
		if (header != null)
		{
			cookie2Header = header.getValue();
		}

		header = requestHeaders.getHeader("x-rim-set-cookie");
		if (header != null)
		{
			setCookieHeader = header.getValue();
		}

		header = requestHeaders.getHeader("x-rim-set-cookie2");
		if (header != null)
		{
			setCookie2Header = header.getValue();
		}

		header = requestHeaders.getHeader("Cache-Control");
		if (header != null)
		{
			cacheControl = header.getValue();
		}

		header = requestHeaders.getHeader("Pragma");
		if (header != null)
		{
			pragma = header.getValue();
		}

		header = requestHeaders.getHeader("x-rim-deviceid");
		if (header != null)
		{
			deviceId = header.getValue();
		}

		// From here on deviceId is never null, so CacheStore.forDevice and setDeviceAndSequence
		// always receive a string.
		if (deviceId == null)
		{
			deviceId = "";
		}

		String bsmId = null;
		header = requestHeaders.getHeader("x-rim-bsm-id");
		if (header != null)
		{
			bsmId = header.getValue();
		}

		responseCache = CacheStore.forDevice(deviceId, bsmId);

		// Starts from the property and can only be switched off below: when Accept names either
		// script type, or when the x-rim-via header sets its cookie attribute to "1".
		cookieSupport = properties.getBooleanProperty("application.handler.http.CookieSupport", false);

		header = requestHeaders.getHeader("Accept");
		if (header != null)
		{
			String value = header.getCombinedValues();
			if (cookieSupport && value != null)
			{
				if (value.indexOf("application/x-javascript") >= 0
				    || value.indexOf("application/vnd.rim.jscriptc") >= 0)
				{
					cookieSupport = false;
				}
			}
		}

		header = requestHeaders.getHeader("x-rim-via");
		if (cookieSupport && header != null)
		{
			String value = header.getValue();
			// Only the text between the first '(' and the first ')' is parsed. Its attributes are
			// separated by ';'.
			int i = value.indexOf("(");
			int j = value.indexOf(")");
			if (i != -1 && j != -1)
			{
				value = value.substring(i + 1, j);
				cookieSupport = !"1".equals(ProtocolUtilities.getAttributeValue(value, "cookie", ";"));
			}
		}

		header = requestHeaders.getHeader("x-rim-trust-all");
		if (header != null)
		{
			trustAllServers = true;
		}
	} // HttpFetcher(Hashtable, URL)

	/**
	 * Splits a cookie header on ';' and trims each part. It cuts each name=value pair at the first
	 * '=' and skips parts without '=' and names starting with '$'. Example: "a=1; $Path=/x; b=c=d"
	 * adds a=1 and b with value "c=d". Each cookie gets the base host, path "/" and no expiry, and
	 * is secure when the base is https. A cookie that fails to build is dropped alone. The same
	 * state object is returned.
	 */
	private HttpState addCookie(HttpState state, String newCookies)
	{
		String[] cookies = newCookies.split(";");
		for (int j = 0; j < cookies.length; j++)
		{
			String cookie = cookies[j].trim();
			int idx = cookie.indexOf('=');
			if (idx != -1)
			{
				String name = cookie.substring(0, idx);
				String value = cookie.substring(idx + 1);

				if (!name.startsWith("$"))
				{
					try
					{
						Cookie c = new Cookie(baseUrl.getHost(), name, value, "/", null, baseUrl.getProtocol()
						    .equals("https"));
						state.addCookie(c);
					}
					catch (Exception e)
					{
						// ignore cookies that cannot be added
					}
				}
			}
		}
		return state;
	}

	/**
	 * Returns the base URL as a <code>URL</code> object from which the content of this item was retrieved.
	 * 
	 * @return the URL from which this item was loaded.
	 */
	public URL getBaseURL()
	{
		return baseUrl;
	} // getBaseURL()

	/**
	 * to resolve a URL from the passed in context
	 * 
	 * @param context
	 *           url context
	 * @return resolved URL
	 */
	public String getResolvedUrl(String context)
	{
		try
		{
			URL y = new URL(baseUrl, context);
			return y.toString();
		}
		catch (MalformedURLException e)
		{
			return context;
		}
	} // getResolvedUrl(String)

	/**
	 * @param urlContext
	 *           url
	 * @param useDevCache
	 *           where or not to use device cache entry, if there is one available
	 * @param defaultCharset
	 *           default charset
	 */
	private Object[] loadApacheTextualUrl(String urlContext, boolean useDevCache, String defaultCharset)
	{
		try
		{
			// The context is encoded before it is resolved, so raw spaces and similar characters
			// do not make the URL constructor fail.
			String encodedUrlContext = URIEncoderUtil.encode(urlContext);
			URL url = new URL(baseUrl, encodedUrlContext);
			HttpState state = new HttpState();

			// The x-rim-set-cookie value takes precedence over the plain Cookie header. It is
			// added only when a version-0 Cookie2 built from it matches the target URL, whereas
			// the Cookie header is always added. The Cookie2 block below follows the same rule
			// with version 1.
			if (setCookieHeader != null)
			{
				Cookie2 cookie2 = new Cookie2(0, InlineImageFetcher.mergeCookieAttributes(setCookieHeader),
				    baseUrl);
				if (cookie2.match(url))
				{
					state = addCookie(state, InlineImageFetcher.mergeCookieAttributes(setCookieHeader));
				}
			}
			else if (cookieHeader != null)
			{
				state = addCookie(state, cookieHeader);
			}

			if (setCookie2Header != null)
			{
				Cookie2 cookie2 = new Cookie2(1, InlineImageFetcher.mergeCookieAttributes(setCookie2Header),
				    baseUrl);
				if (cookie2.match(url))
				{
					state = addCookie(state, InlineImageFetcher.mergeCookieAttributes(setCookie2Header));
				}
			}
			else if (cookie2Header != null)
			{
				state = addCookie(state, cookie2Header);
			}

			boolean https = url.getProtocol().equals("https");
			// An explicit port is needed for HostConfiguration, so a missing port becomes the
			// scheme default, e.g. 80 or 443.
			int urlPort = url.getPort();
			if (urlPort == -1)
				urlPort = url.getDefaultPort();

			// Iterate over all proxies until we find one that we can use,
			// or null is returned.
			boolean unsupportedProxyFound = false;
			// Proxies are resolved for baseUrl, not for the target URL. Each candidate goes
			// through prepareApacheMethod and the first non-null result is returned.
			for (Iterator it = ProxyResolverHolder.getInstance().getResolver().resolve(mdsName, baseUrl).iterator(); it.hasNext();)
			{
				// Each resolved proxy will be used return data or a null is returned.
				HostConfiguration hc;
				Proxy proxy = (Proxy) it.next();
				if (proxy.type() == Proxy.Type.HTTP)
				{
					hc = new HostConfiguration();
					// An HTTP proxy that is not a HostProxy leaves the configuration without a
					// proxy, so that attempt connects directly.
					if (proxy instanceof HostProxy)
					{
                       	HostProxy hp = (HostProxy) proxy;
                       	final int proxyPort = hp.getPort();
						hc.setProxy(hp.getHost(), proxyPort);
					}
				}
				else
				{
					// Every non-HTTP type, DIRECT included, sets the flag and is tried with a
					// plain configuration. If all attempts fail, the method returns null instead
					// of making the final direct attempt.
					unsupportedProxyFound = true;
					hc = new HostConfiguration();
				}
				Object[] proxyResult = prepareApacheMethod(useDevCache, defaultCharset, url, https, urlPort, hc, state);
				if (proxyResult != null)
				{
					return proxyResult;
				}
			}
			// A non-HTTP proxy was found and none of the proxies worked, so give up on this URL.
			if (unsupportedProxyFound)
				return null;
			// Otherwise connect directly
			return prepareApacheMethod(useDevCache, defaultCharset, url, https, urlPort, new HostConfiguration(), state);
		}
		catch (Throwable t)
		{
			// Any failure, including encoding or URL errors, is logged at level 4 and ends in a
			// null result.
			TranscoderLogger.logStackTraceOfThrowable(4, t);
		}
		return null;
	} // loadApacheTextualUrl(String, boolean, String)

	/**
	 * @param urlContext
	 *           url context
	 * @param useDevCache
	 *           where or not to use device cache entry, if there is one available
	 * @param defaultCharset
	 *           default charset
	 */
	private Object[] loadRimTextualUrl(String urlContext, boolean useDevCache, String defaultCharset)
	{
		// Declared outside the try so the SSLException handler can include the URL in its log
		// line.
		URL url = null;
		try
		{
			String encodedUrlContext = URIEncoderUtil.encode(urlContext);
			url = new URL(baseUrl, encodedUrlContext);

			HttpRequest request = new HttpRequest();

			if (userAgent != null)
			{
				request.setHeader(new HttpHeader("User-Agent", userAgent));
			}

			if (profile != null)
			{
				request.setHeader(new HttpHeader("profile", profile));
			}

			if (baseUrl != null)
			{
				request.setHeader(new HttpHeader("Referer", baseUrl.toString()));
			}

			if (cacheControl != null)
			{
				request.setHeader(new HttpHeader("Cache-Control", cacheControl));
			}

			if (pragma != null)
			{
				request.setHeader(new HttpHeader("Pragma", pragma));
			}

			request.setMethod("GET");
			request.setVersion("HTTP/1.1");

			// The cookie values are wrapped as response Set-Cookie and Set-Cookie2 headers, with
			// the same precedence as the Apache path. CookieStore2 parses them as if a server had
			// set them, and prepareCookieHeader later writes the matching request cookies.
			HttpResponse cookieHeaders = new HttpResponse();

			if (setCookieHeader != null)
			{
				cookieHeaders.setHeader(InlineImageFetcher.buildSetCookie2Header("Set-Cookie", setCookieHeader));
			}
			else if (cookieHeader != null)
			{
				cookieHeaders.setHeader(InlineImageFetcher.buildSetCookieHeader("Set-Cookie", cookieHeader));
			}

			if (setCookie2Header != null)
			{
				cookieHeaders.setHeader(InlineImageFetcher.buildSetCookie2Header("Set-Cookie2", setCookie2Header));
			}
			else if (cookie2Header != null)
			{
				cookieHeaders.setHeader(InlineImageFetcher.buildSetCookieHeader("Set-Cookie2", cookie2Header));
			}

			CookieStore2 cookieStore2 = new CookieStore2();
			cookieStore2.parseSetCookieHeader(requestHeaders, cookieHeaders);

			HttpRetriever httpRetriever = new HttpRetriever("HTML");
			httpRetriever.setDeviceAndSequence(deviceId, ++requestSequence);

			// getAuthority keeps an explicit port, so Host reads h:8080 when the URL names one.
			String host = url.getAuthority();
			request.setHeader(new HttpHeader("Host", host));

			// The request URI is the path plus "?query" when the query is non-empty; the fragment
			// is never sent.
			String uri = url.getPath();
			String query = url.getQuery();
			if (query != null && query.length() > 0)
			{
				uri = uri + '?' + query;
			}
			request.setRequestURI(uri);

			// Conditional headers are added only when the device request carried no no-cache
			// directive. An entry without Last-Modified or ETag adds nothing.
			if (useDevCache && responseCache != null && allowCache())
			{
				CacheEntry cacheEntry = responseCache.getEntry(url.toString());
				if (cacheEntry != null)
				{
					String lastModified = cacheEntry.getLastModified();
					String etag = cacheEntry.getEtag();

					if (lastModified != null)
					{
						request.setHeader(new HttpHeader("If-Modified-Since", lastModified));
					}
					if (etag != null)
					{
						request.setHeader(new HttpHeader("If-None-Match", etag));
					}
				}
			}

			cookieStore2.prepareCookieHeader(request, url.getProtocol().equals("https"));

			HttpResponse response = httpRetriever.retrieve(request);

			byte[] content = response.getContent();
			// An empty or missing body rejects any status except 304, which is accepted without
			// content.
			if ((response.getStatusAsInt() != 304) && (content == null || content.length == 0))
			{
				return null;
			}
			HeaderGroup headers = new HeaderGroup();
			Enumeration en = response.getHeaders();
			while (en.hasMoreElements())
			{
				HttpHeader header = (HttpHeader) en.nextElement();
				headers.addHeader(new Header(header.getName(), header.getValue()));
			}
			// This update does not consult allowCache. A 200 creates a fresh entry sized by the
			// body length and stamped with currentTime. A 304 clones the stored entry before
			// merging the new headers, so the cached instance is not changed until store replaces
			// it.
			if (useDevCache && responseCache != null)
			{
				CacheEntry cacheEntry = null;
				if (response.getStatusAsInt() == 200)
				{
					cacheEntry = new CacheEntry(url.toString(), content.length, responseCache.currentTime(), headers);
				}
				else if (response.getStatusAsInt() == 304)
				{
					cacheEntry = responseCache.getEntry(url.toString());
					if (cacheEntry != null)
					{
						cacheEntry = (CacheEntry) cacheEntry.clone();
						cacheEntry.updateHeaders(headers);
					}
				}
				responseCache.store(cacheEntry);
			}

			// Result layout: [0] Integer status, [1] HeaderGroup of response headers, [2] decoded
			// text, or null when there is no body, [3] the response transmission line.
			Object[] oal = new Object[4];
			oal[0] = new Integer(response.getStatusAsInt());
			oal[1] = headers;

			if (content != null)
			{
				String charset = null;
				HttpHeader contentTypeHeader = response.getHeader("Content-Type");
				if (contentTypeHeader != null)
				{
					// The charset may be null, and decodeData then sniffs a byte-order mark.
					charset = ProtocolUtilities.getCharsetValue(contentTypeHeader.getValue());
				}
				oal[2] = decodeData(content, charset, defaultCharset);
			}

			oal[3] = response.getTransmissionLine();
			return oal;
		}
		catch (SSLException e)
		{
			String msg = e.getMessage();
			TranscoderLogger.log(4, "URL [" + url.toString() + "] "
			    + "SSLException [" + (msg != null ? msg : "") + "]");
		}
		catch (Throwable t)
		{
			TranscoderLogger.logStackTraceOfThrowable(4, t);
		}
		return null;
	} // loadRimTextualUrl(String, boolean, String)

	/**
	 * Prepares an instance of the Apache Http Commons Method class for execution.
	 * 
	 * @param useDevCache
	 *           Indicates whether or not to use device cache entry, if available.
	 * @param defaultCharset
	 *           Default charset value, to be used in the case none could be resolved from the http response
	 *           headers.
	 * @param url
	 *           The request URL.
	 * @param isHttps
	 *           Indicates whether or not this is a secure request.
	 * @param urlPort
	 *           The TCP port of the server the request is to be sent to.
	 * @param hc
	 *           The host configuration.
	 * @param s
	 *           The HTTP state.
	 */
	private Object[] prepareApacheMethod(boolean useDevCache, String defaultCharset, URL url, boolean isHttps,
	    int urlPort, HostConfiguration hc, HttpState s)
	{
		Object[] oal = null;
		if (isHttps)
		{
			// The trust-all protocol is used only when the property allows it, the device asked
			// for it, and the target host equals the base host ignoring case. Any other https
			// request uses the protocol registered under the name "https".
			if (allowUntrustedServer && trustAllServers && url.getHost().equalsIgnoreCase(baseUrl.getHost()))
			{
				hc.setHost(url.getHost(), urlPort, httpsProtocol);
			}
			else
			{
				// Pass in the https protocol by name
				hc.setHost(url.getHost(), urlPort, "https");
			}
		}
		else
		{
			hc.setHost(url.getHost(), urlPort, url.getProtocol());
		}
		try
		{
			// Common network errors are logged with their message only, and anything else with a
			// stack trace. Every failure leaves oal null, which makes loadApacheTextualUrl try its
			// next proxy.
			oal = executeApacheMethod(url, useDevCache, hc, defaultCharset, s);
		}
		catch (UnknownHostException e)
		{
			String msg = e.getMessage();
			TranscoderLogger.log(4, "URL [" + url.toString() + "] "
			    + "UnknownHostException [" + (msg != null ? msg : "") + "]");
		}
		catch (SSLException e)
		{
			String msg = e.getMessage();
			TranscoderLogger.log(4, "URL [" + url.toString() + "] "
			    + "SSLException [" + (msg != null ? msg : "") + "]");
		}
		catch (SocketException e)
		{
			String msg = e.getMessage();
			TranscoderLogger.log(4, "URL [" + url.toString() + "] "
			    + "SocketException [" + (msg != null ? msg : "") + "]");
		}
		catch (Throwable t)
		{
			TranscoderLogger.logStackTraceOfThrowable(4, t);
		}
		return oal;
	}

	/**
	 * Executes the Method using the shared HttpClient
	 * 
	 * @param url
	 *           The URL to retrieve
	 * @param useDevCache
	 *           where or not to use device cache entry, if there is one available
	 * @param hc
	 *           The host configuration
	 * @param defaultCharset
	 *           default charset
	 * @param s
	 *           The HttpState.
	 */
	private Object[] executeApacheMethod(URL url, boolean useDevCache, HostConfiguration hc, String defaultCharset,
	    HttpState s) throws HttpException, IOException, CloneNotSupportedException
	{
		GetMethod get = null;
		try
		{
			get = new GetMethod(url.toExternalForm());
			// Uses compatibility cookie handling and follows redirects automatically. The client's
			// retry handler is set to zero retries in the static block.
			get.getParams().setCookiePolicy(CookiePolicy.COMPATIBILITY);
			get.setFollowRedirects(true);
			if (userAgent != null)
			{
				get.addRequestHeader("User-Agent", userAgent);
			}

			if (profile != null)
			{
				get.addRequestHeader("profile", profile);
			}

			if (baseUrl != null)
			{
				get.addRequestHeader("Referer", baseUrl.toString());
			}

			if (cacheControl != null)
			{
				get.addRequestHeader("Cache-Control", cacheControl);
			}

			if (pragma != null)
			{
				get.addRequestHeader("Pragma", pragma);
			}

			if (useDevCache && responseCache != null && allowCache())
			{
				CacheEntry cacheEntry = responseCache.getEntry(url.toString());
				if (cacheEntry != null)
				{
					String lastModified = cacheEntry.getLastModified();
					String etag = cacheEntry.getEtag();

					if (lastModified != null)
					{
						get.addRequestHeader("If-Modified-Since", lastModified);
					}
					if (etag != null)
					{
						get.addRequestHeader("If-None-Match", etag);
					}
				}
			}
			// Runs on the shared pooled client with this call's host configuration, which may
			// carry a proxy, and with a per-call state holding only the cookies added by
			// addCookie.
			httpClient.executeMethod(hc, get, s);
			
			Object[] oal = null;
			int statusCode = get.getStatusCode();
			byte[] content = get.getResponseBody();

			// A 304 is kept even without a body. Any other status with an empty body returns null;
			// the finally block still releases the connection.
			if (statusCode == 304)
			{
				// not modified
			}
			else if (content != null && content.length > 0)
			{
				// content received
			}
			else
			{
				// no content to return
				return oal;
			}

			HeaderGroup headers = new HeaderGroup();
			headers.setHeaders(get.getResponseHeaders());
			if (useDevCache && responseCache != null)
			{
				CacheEntry cacheEntry = null;
				if (get.getStatusCode() == 200)
				{
					cacheEntry = new CacheEntry(url.toString(), content.length, responseCache.currentTime(), headers);
				}
				else if (get.getStatusCode() == 304)
				{
					cacheEntry = responseCache.getEntry(url.toString());
					if (cacheEntry != null)
					{
						cacheEntry = (CacheEntry) cacheEntry.clone();
						cacheEntry.updateHeaders(headers);
					}
				}
				responseCache.store(cacheEntry);
			}

			oal = new Object[4];
			oal[0] = new Integer(get.getStatusCode());
			// A second HeaderGroup is built from the same response headers, so the caller does not
			// receive the same HeaderGroup object that went into the cache entry.
			HeaderGroup oldhs = new HeaderGroup();
			oldhs.setHeaders(get.getResponseHeaders());
			oal[1] = oldhs;

			if (content != null)
			{
				String charset = null;
				Header contentTypeHeader = get.getResponseHeader("Content-Type");
				if (contentTypeHeader != null)
				{
					charset = ProtocolUtilities.getCharsetValue(contentTypeHeader.getValue());
				}
				oal[2] = decodeData(content, charset, defaultCharset);
			}

			StatusLine sl = get.getStatusLine();
			oal[3] = sl.toString();
			
			return oal;
		}
		finally
		{
			// Runs on every exit, including the early null return. The body has already been read,
			// so the pooled connection can go back to the manager.
			if (get != null) get.releaseConnection();
		}
	}

	/**
	 * @param data
	 *           data
	 * @param charset
	 *           character set
	 * @param defaultCharset
	 *           default charset
	 * @return decoded data
	 */
	private String decodeData(byte[] data, String charset, String defaultCharset)
	{
		String result = null;
		if (data != null)
		{
			int offset = 0;
			int length = data.length;

			// With no declared charset, a leading byte-order mark picks the charset and offset
			// skips it. EF BB BF gives utf-8; FE FF gives utf-16be; FF FE gives utf-32le when two
			// zero bytes follow, otherwise utf-16le; 00 00 FE FF gives utf-32be. Example: EF BB BF
			// 41 decodes from offset 3 to "A".
			if (charset == null)
			{
				if (length >= 3 && data[0] == -17 /* (byte) 0xEF */&& data[1] == -69 /* (byte) 0xBB */
				    && data[2] == -65 /* (byte) 0xBF */)
				{
					offset = 3;
					charset = "utf-8";
				}
				else if (length >= 2 && data[0] == -2 /* (byte) 0xFE */&& data[1] == -1 /* (byte) 0xFF */)
				{
					offset = 2;
					charset = "utf-16be";
				}
				else if (length >= 2 && data[0] == -1 /* (byte) 0xFF */&& data[1] == -2 /* (byte) 0xFE */)
				{
					if (length >= 4 && data[2] == 0 && data[3] == 0)
					{
						offset = 4;
						charset = "utf-32le";
					}
					else
					{
						offset = 2;
						charset = "utf-16le";
					}
				}
				else if (length >= 4 && data[0] == 0 && data[1] == 0 && data[2] == -2 /* (byte) 0xFE */
				    && data[3] == -1 /* (byte) 0xFF */)
				{
					offset = 4;
					charset = "utf-32be";
				}
			}
			else if (charset.equalsIgnoreCase("utf-8"))
			{
				if (length >= 3 && data[0] == -17 /* (byte) 0xEF */&& data[1] == -69 /* (byte) 0xBB */
				    && data[2] == -65 /* (byte) 0xBF */)
				{
					offset = 3;
				}
			}
			else if (charset.equalsIgnoreCase("utf-16"))
			{
				if (length >= 2 && data[0] == -2 /* (byte) 0xFE */&& data[1] == -1 /* (byte) 0xFF */)
				{
					offset = 2;
					charset = "utf-16be";
				}
				else if (length >= 2 && data[0] == -1 /* (byte) 0xFF */&& data[1] == -2 /* (byte) 0xFE */)
				{
					offset = 2;
					charset = "utf-16le";
				}
			}
			else if (charset.equalsIgnoreCase("utf-32"))
			{
				if (length >= 4 && data[0] == 0 && data[1] == 0 && data[2] == -2 /* (byte) 0xFE */
				    && data[3] == -1 /* (byte) 0xFF */)
				{
					offset = 4;
					charset = "utf-32be";
				}
				else if (length >= 4 && data[0] == -1 /* (byte) 0xFF */&& data[1] == -2 /* (byte) 0xFE */
				    && data[2] == 0 && data[3] == 0)
				{
					offset = 4;
					charset = "utf-32le";
				}
			}

			// The platform default charset is used when neither a detected or declared charset nor
			// defaultCharset is available. It is also the fallback when the chosen name is
			// unsupported.
			if (charset == null && defaultCharset == null)
			{
				result = new String(data, offset, length - offset);
			}
			else
			{
				try
				{
					result = new String(data, offset, length - offset, (charset != null ? charset
					    : defaultCharset));
				}
				catch (UnsupportedEncodingException e)
				{
					result = new String(data, offset, length - offset);
				}
			}
		}
		return result;
	}

	/**
	 * Loading of the textual url
	 * 
	 * @param urlContext
	 *           url
	 * @param useDevCache
	 *           where or not to use device cache entry, if there is one available
	 * @param defaultCharset
	 *           default charset
	 */
	public Object[] loadTextualUrl(String urlContext, boolean useDevCache, String defaultCharset)
	{
		// The mode is fixed at class load, so all instances use the same path.
		if (imageFetchMode)
		{
			return loadRimTextualUrl(urlContext, useDevCache, defaultCharset);
		}
		else
		{
			return loadApacheTextualUrl(urlContext, useDevCache, defaultCharset);
		}
	} // loadTextualUrl(String, boolean, String)

	/**
	 * Sets the base URL.
	 * 
	 * @param baseUrl
	 *           base URL
	 */
	public void setBaseURL(URL baseUrl)
	{
		// Unlike the constructor, this does not normalise the port. The new value affects later
		// resolution, Referer, the cookie host, proxy lookup and the trust check.
		this.baseUrl = baseUrl;
	} // setBaseURL(URL)

	private boolean allowCache()
	{
		boolean cc = true;
		boolean pragmaFlag = true;

		if (cacheControl != null)
		{
			cc = cacheControl.toLowerCase().indexOf("No-Cache".toLowerCase()) < 0;
		}
		if (pragma != null)
		{
			pragmaFlag = pragma.toLowerCase().indexOf("No-Cache".toLowerCase()) < 0;
		}
		return cc && pragmaFlag;
	}

	static
	{
		sslSocketFactory = new SSLTrustAllProtocolSocketFactory();
		httpsProtocol = new Protocol("https", sslSocketFactory, 443);
		// With the default of 20, each host may have 20 pooled connections and the pool as a whole
		// 40.
		int maxthread = RimPublicProperties.getInstance().getIntProperty(
		    "application.handler.http.imagefetch.jobpool.maxthread", 20);

		MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		HttpConnectionManagerParams params = connectionManager.getParams();
		params.setDefaultMaxConnectionsPerHost(maxthread);
		params.setMaxTotalConnections(maxthread * 2);
		
		httpClient = new HttpClient(connectionManager);
		// A fetch waits up to 90 seconds for a free pooled connection, then up to 30 seconds
		// between socket reads.
		httpClient.getParams().setConnectionManagerTimeout(90000); // 90 seconds
		httpClient.getParams().setSoTimeout(30000); // 30 seconds
		
		// Zero retries, and requests that were already sent are not retried, so each proxy attempt
		// is made once.
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER,
		    new DefaultHttpMethodRetryHandler(0, false)); // Retry 0 times

		// Null when the property is absent; the value is passed to the resolver unchanged.
		mdsName = RimPublicProperties.getInstance().getProperty("MDSName");

		// The manager is registered only if the timeout thread exists when this class loads;
		// otherwise it is never registered.
		if (IPLayerSharedData.getHttpClientTimeoutThread() != null)
		{
			IPLayerSharedData.getHttpClientTimeoutThread().registerConnectionManager(connectionManager);
		}
	}
}
