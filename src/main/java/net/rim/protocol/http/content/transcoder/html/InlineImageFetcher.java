/*
 * Fetches the images embedded in an HTML page for one device and hands each back converted, with
 * filtered response headers. The constructor reads the browser's request headers once: the page
 * URL with any default port removed, an image budget, cookie settings and the device's browser
 * state. enqueImage adds each accepted source to _queue (results still owed to the caller) and to
 * _toFetch (sources no runner has claimed), then checkRunningJobs schedules runner jobs on a
 * static pool shared by all instances. Each runner drains _toFetch, passes the bytes through
 * ImageConverter, records cache entries on the browser state and puts an ImageResult into
 * _imageTable under the source string, notifying waiters. The caller collects results with
 * removeNextFetchedImage; shutdown sets a flag that stops runners at their next source and empties
 * all three collections.
 */
package net.rim.protocol.http.content.transcoder.html;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.SSLException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.utility.ImageConverter;
import net.rim.protocol.http.content.transcoder.utility.ImageJobPoolManager;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.protocol.http.content.transcoder.utility.URIEncoderUtil;
import net.rim.protocol.iplayer.connection.handler.device.bsm.BrowserState;
import net.rim.protocol.iplayer.connection.handler.device.bsm.CacheEntry;
import net.rim.protocol.iplayer.connection.handler.device.http.TranscoderHandler;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.AccessLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.httpproxy.HttpProxy;
import net.rim.web.httpproxy.HttpProxyManager;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;
import net.rim.web.retrieval.protocol.SSLTrustAllProtocolSocketFactory;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HeaderGroup;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpRecoverableException;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MethodRetryHandler;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * A util class and main controller of fetching embedded images.
 */
public final class InlineImageFetcher {

	/**
	 * Pool shared by every fetcher instance; its size comes from the jobpool maxthread property
	 * (default 20), and it is started once when the class loads, so any instance can schedule jobs
	 * on it.
	 */
	static ImageJobPoolManager imageJobPoolManager;

	static {
		int max = RimPublicProperties.getInstance().getIntProperty("application.handler.http.imagefetch.jobpool.maxthread", 20);
		imageJobPoolManager = new ImageJobPoolManager(max);
		imageJobPoolManager.start();
	}
	
	/**
	 * Finished results keyed by the source string as given to enqueImage; it is also the monitor
	 * that runners notify after each put and that removeNextFetchedImage waits on.
	 */
	private Hashtable _imageTable = new Hashtable();

	/**
	 * Sources accepted but not yet handed back to the caller; it doubles as the lock for job
	 * counting, and an empty queue tells removeNextFetchedImage there is nothing left to wait for.
	 */
	private Vector _queue = new Vector();

	/**
	 * Sources no runner has claimed yet; runners take index 0 under this list's lock, so fetches
	 * start in enqueue order.
	 */
	private Vector _toFetch = new Vector();

	/**
	 * Browser request headers as received; they are also passed unchanged to
	 * ImageConverter.transformImage with every image.
	 */
	private Hashtable _requestHeaders;

	private HttpRequest _originalRequest;

	private String _devicePin;

	/**
	 * Page URL with an explicit default port removed; it becomes the Referer header and supplies
	 * the host and secure flag for cookies built by addCookie.
	 */
	private URL _originalUrl;

	/**
	 * Base for resolving relative image sources; it starts equal to _originalUrl and can be
	 * replaced by setBaseURL.
	 */
	private URL _baseUrl;

	/**
	 * Remaining number of images this instance will accept; enqueImage spends one unit per source.
	 */
	private int _imageThreshold;

	private boolean _loadAllImages;

	/**
	 * Process-wide switch; an https fetch uses httpsTrustAllProtocol only when this flag and
	 * _instanceCertTrustAll are both set and the image host equals the base URL's host, ignoring
	 * case.
	 */
	static boolean globalCertTrustAll;

	/**
	 * Raw Cookie header value; addCookie splits it into individual cookies for the httpclient
	 * runner.
	 */
	private String _cookie;

	private String _cookie2;

	/**
	 * Set when the trust-all request header is present at all, whatever its value.
	 */
	private boolean _instanceCertTrustAll = false;

	private String _profile;

	private String _userAgent;

	private String _cacheControl;

	private String _pragma;

	private RimPublicProperties properties;

	/**
	 * Jobs scheduled and not yet finished for this instance; it is changed only while the _queue
	 * lock is held.
	 */
	private int _runningJobs;

	/**
	 * Per-instance limit on concurrent runners (default 4), separate from the pool size.
	 */
	private int _maxRunningJobs;

	/**
	 * Browser state for this device, possibly null; when present it supplies conditional-request
	 * validators and receives pending cache entries.
	 */
	private BrowserState _browserState;

	/* Counter for connection id numbers. */
	private int intConnId_ = 100000;

	/**
	 * Runners read this after claiming each source; once it is set, a runner returns without
	 * fetching that source or any later one.
	 */
	private boolean _shutdown;
	
	/**
	 * When false, Set-Cookie and Set-Cookie2 headers from image responses are copied into the
	 * result headers; when true they are dropped.
	 */
	private boolean _useCookies;
	
	// create a trustAll protocol used for https fetch
	private static SSLTrustAllProtocolSocketFactory trustAllFactory = new SSLTrustAllProtocolSocketFactory();

	/**
	 * Protocol named https on port 443, built on trustAllFactory; the httpclient runner selects it
	 * under the conditions described for globalCertTrustAll.
	 */
	private static Protocol httpsTrustAllProtocol = new Protocol("https", trustAllFactory, 443);

	/**
	 * Selects the runner type: "true" in any case forces HttpImageFetchingRunner, null leaves the
	 * choice to the stored authentication types, and any other value forces
	 * ApacheHttpImageFetchingRunner.
	 */
	private static String httpRimHandler = null;

	static {
		globalCertTrustAll = RimPublicProperties.getInstance().getBooleanProperty(
				"application.handler.https.allowUntrustedServer", false);
		
		httpRimHandler = RimPublicProperties.getInstance().getProperty("application.handler.rim.imagefetcher");
	}

	private static int MAX_IMAGEREAD_SIZE;

	static {
		// Upper bound on the image bytes kept per fetch, default 10485760 (10 MiB); longer bodies
		// are cut to this length before conversion.
		MAX_IMAGEREAD_SIZE = RimPublicProperties.getInstance().getIntProperty("application.handler.http.maxContentLength", 10485760);
	}

	/**
	 * One client shared by every instance and thread; its multi-threaded manager allows the pool
	 * size per host and twice that in total, e.g. 20 and 40 with the default.
	 */
	private static HttpClient _httpClient;
	static {
		int max = RimPublicProperties.getInstance().getIntProperty("application.handler.http.imagefetch.jobpool.maxthread", 20);
		MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		connectionManager.setMaxConnectionsPerHost(max);
		connectionManager.setMaxTotalConnections(max * 2);
		_httpClient = new HttpClient(connectionManager);
		// Sets the client's connection factory timeout to 90000 ms, i.e. 90 seconds.
		_httpClient.setHttpConnectionFactoryTimeout(90000);
	}

	/**
	 * Reads everything the runners need from the browser's headers once, so later fetches work
	 * from plain fields. baseUrl must be non-null, because its protocol and port are read outside
	 * the MalformedURLException handler.
	 */
	public InlineImageFetcher(Hashtable requestHeaders, URL baseUrl) {
		_requestHeaders = requestHeaders;

		// copy headers to http request object

		_originalRequest = new HttpRequest();
		// Each entry becomes one HttpHeader; keys and values are cast to String, so the table must
		// hold only strings.
		Enumeration keys = _requestHeaders.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = (String) _requestHeaders.get(key);
			_originalRequest.setHeader(new HttpHeader(key, value));
		}

		// standardize original url (strip default port) before actually
		// utilizing it

		try {
			String protocol = baseUrl.getProtocol();
			int port = baseUrl.getPort();
			if (protocol.equals("https") && port == 443) {
				port = -1;
			} else if (protocol.equals("http") && port == 80) {
				port = -1;
			}
			// If this constructor throws, _originalUrl and _baseUrl both stay null; the runners
			// check _originalUrl for null before sending Referer.
			_originalUrl = new URL(protocol, baseUrl.getHost(), port, baseUrl.getFile());
		} catch (java.net.MalformedURLException e) {
			// given a valid base URL this should never happen
		}

		_baseUrl = _originalUrl;

		// set the image threshold based on browser configuration

		_imageThreshold = 7;
		// A header value replaces the default budget of 7; a non-numeric value keeps 7, a negative
		// one is reset to 7, and 0 means no images are accepted.
		String threshold = (String) _requestHeaders.get("x-rim-image-threshold");
		if (threshold != null) {
			try {
				_imageThreshold = Integer.parseInt(threshold);
			} catch (Exception e) {
			}
			if (_imageThreshold < 0) {
				_imageThreshold = 7;
			}
		}

		// Fixed here from the initial budget, so later decrements by enqueImage do not change it;
		// only exactly 2147483647 counts as load all.
		_loadAllImages = (_imageThreshold == Integer.MAX_VALUE);

		properties = RimPublicProperties.getInstance();

		// pull important browser headers out ahead of time

		HttpHeader header = _originalRequest.getHeader("User-Agent");
		// An absent header leaves its field null, and the runners then leave that header out of
		// image requests.
		if (header != null) {
			_userAgent = header.getValue();
		}
		header = _originalRequest.getHeader("profile");
		if (header != null) {
			_profile = header.getValue();
		}
		header = _originalRequest.getHeader("Cookie");
		if (header != null) {
			_cookie = header.getValue();
		}
		header = _originalRequest.getHeader("Cookie2");
		if (header != null) {
			_cookie2 = header.getValue();
		}
		header = _originalRequest.getHeader("Cache-Control");
		if (header != null) {
			_cacheControl = header.getValue();
		}
		header = _originalRequest.getHeader("Pragma");
		if (header != null) {
			_pragma = header.getValue();
		}

		header = _originalRequest.getHeader("x-rim-deviceid");
		/*
		 * Pick up device PIN for this transcoder obtain BrowserState instance
		 * associated with this pin
		 */
		if (header == null || (_devicePin = header.getValue()) == null) {
			// A missing device-id header, or one with a null value, leaves the PIN empty; the
			// empty PIN is still used to look up browser state and device storage.
			_devicePin = "";
		}
		header = _originalRequest.getHeader("x-rim-bsm-id");
		String bsmId = null;
		if (header != null) {
			bsmId = header.getValue();
		}
		// May return null; every use of _browserState below checks for that first.
		_browserState = BrowserState.findBrowserState(_devicePin, bsmId);
		
		// Cookie support starts from the CookieSupport property (default false); the Accept and
		// via checks below can only turn it off, since the via branch runs only while it is still
		// true.
		_useCookies = properties.getBooleanProperty("application.handler.http.CookieSupport", false);
		
		header = _originalRequest.getHeader("Accept");
		if (header != null) {
			// An Accept value listing either script content type turns cookie support off.
			String accept = header.getCombinedValues();
			// If the rim jscript header is present, turn off cookies.
			if (_useCookies && accept != null && 
					(accept.indexOf("application/x-javascript") >= 0 ||
						accept.indexOf("application/vnd.rim.jscriptc") >= 0)) { // RIM jscript.
				_useCookies = false;
			}
		}
		
		header = _originalRequest.getHeader("x-rim-via");
		if (_useCookies && header != null) {
			String via = header.getValue();
			// Read the cookie sub-attribute from the X-RIM-Via header.
			int startAttrib = via.indexOf("(");
			int endAttrib = via.indexOf(")");
			if (startAttrib != -1 && endAttrib != -1) {
				// Split off the encoded attribute string for parsing.
				via = via.substring(startAttrib+1, endAttrib);
				// Sub-attributes in via are semi-colon delimited.
				via = ProtocolUtilities.getAttributeValue(via, "cookie", ";");
				if ("1".equals(via)) {
					_useCookies = false;
				} else {
					_useCookies = true;
				}
				
			}
		}
		
		_maxRunningJobs = properties.getIntProperty("application.handler.http.imagefetch.maxthread", 4);

		header = _originalRequest.getHeader("x-rim-trust-all");
		if (header != null) {
			_instanceCertTrustAll = true;
		}

	}

	/**
	 * Later enqueImage calls and any runner that has not yet resolved its next source use the new
	 * base; results already stored keep their original source string as key.
	 */
	public void setBaseURL(URL baseUrl) {
		_baseUrl = baseUrl;
	}

	/**
	 * True only when the threshold header was exactly Integer.MAX_VALUE.
	 */
	public boolean getLoadAllImages() {
		return _loadAllImages;
	}

	// Dispose all pending image download tasks
	public void shutdown() {
		// The flag is set before clearing, so a runner that claims a source after this point
		// returns. The notify wakes any caller blocked in removeNextFetchedImage, which then finds
		// an empty table and returns null.
		_shutdown = true;
		synchronized (_imageTable) {
			_imageTable.clear();
			_imageTable.notifyAll();
		}

		_queue.removeAllElements();
		_toFetch.removeAllElements();
	}

	/**
	 * Returns one finished result, in Hashtable key order rather than enqueue order. It returns
	 * null at once when _queue is empty. Otherwise, with no result ready, it waits once for up to
	 * maxWait ms (0 waits until notified, per Object.wait) and returns null if the table is still
	 * empty. A null result can therefore mean either that nothing is outstanding or that the wait
	 * expired.
	 */
	public ImageResult removeNextFetchedImage(long maxWait) {
		synchronized (_imageTable) {
			if (_queue.size() <= 0) {
				return null;
			}

			if (_imageTable.isEmpty()) {
				try {
					// An interrupt is swallowed and simply ends the wait early.
					_imageTable.wait(maxWait);
				} catch (InterruptedException e) {
				}
			}

			Enumeration enumeration = _imageTable.keys();
			if (enumeration.hasMoreElements()) {
				// Removal happens under the table lock, so each result is handed to only one
				// caller; its location is then dropped from _queue.
				ImageResult result = (ImageResult) _imageTable.remove(enumeration.nextElement());
				if (result != null) {
					_queue.remove(result.getLocation());
				}

				return result;
			} else {
				return null;
			}
		}
	}

	public String getResolvedUrl(String url) {
		try {
			URL resolved = new URL(_baseUrl, url);
			return resolved.toString();
		} catch (MalformedURLException e) {
			return url;
		}
	}

	/**
	 * Keys are the raw source strings passed to enqueImage, so src must be spelled the same way;
	 * the result is true only until removeNextFetchedImage takes that result.
	 */
	public boolean imageFetched(String src) {
		synchronized (_imageTable) {
			return _imageTable.containsKey(src);
		}
	}

	/**
	 * Refuses with false a source still in _queue, any source once the budget reaches zero, and
	 * any source that does not resolve against _baseUrl. On success it spends one unit of budget,
	 * adds the source to both lists and tries to start a runner. Example: with the default budget
	 * of 7, the eighth distinct source returns false.
	 */
	public boolean enqueImage(String src) {
		synchronized (_queue) {
			if (_queue.contains(src)) {
				return false;
			}

			if (_imageThreshold <= 0) {
				return false;
			}

			// This only checks that the source resolves; the runners resolve it again after
			// URI-encoding it.
			try {
				new URL(_baseUrl, src);
			} catch (MalformedURLException e) {
				return false;
			}

			_imageThreshold--;
			_queue.addElement(src);
			_toFetch.addElement(src);
			checkRunningJobs();
			return true;
		}
	}

	/**
	 * Starts at most one job per call, and only when unclaimed sources exist and this instance is
	 * below _maxRunningJobs. Runners call it again when they finish, so it is re-entered while the
	 * _queue lock is already held. The runner type is chosen afresh for each job from the device's
	 * stored authentication types.
	 */
	void checkRunningJobs() {
		synchronized (_queue) {
			if (_toFetch.size() > 0 && _runningJobs < _maxRunningJobs) {
				try {
					DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(_devicePin);
					DeviceStorageRecord deviceStorageRecord = storage
							.get("ProxyAuthenticationType");
					boolean useHttpClient = false;
					if (deviceStorageRecord != null) {
						useHttpClient = !((String) deviceStorageRecord.getData()).equalsIgnoreCase("basic");
					}
					
					// Any non-basic proxy or content authentication selects the
					// handler stack, unless the imagefetcher property decides it.
					deviceStorageRecord = storage
							.get("ContentAuthenticationType");
					if (deviceStorageRecord != null) {
						useHttpClient |= !((String) deviceStorageRecord.getData()).equalsIgnoreCase("basic");
					}
					if ("true".equalsIgnoreCase(httpRimHandler) || (httpRimHandler == null && useHttpClient)) {
						imageJobPoolManager.schedualJob(new HttpImageFetchingRunner());
					}else{
						imageJobPoolManager.schedualJob(new ApacheHttpImageFetchingRunner());	
					}
					// Counted only after scheduling succeeds; if schedualJob is interrupted the
					// count stays unchanged and no runner starts until the next call.
					_runningJobs++;
				} catch (InterruptedException e) {

				}
			}
		}
	}

	/**
	 * Splits a Cookie header on semicolons and adds each name=value pair to state as a cookie for
	 * the page host, with path "/" and the secure flag set when the page is https. Pieces without
	 * "=" and names starting with "$" are dropped, and the value keeps everything after the first
	 * "=". Example: "a=1; $Version=1; t=x=y; b" adds a=1 and t with value "x=y".
	 */
	private HttpState addCookie(HttpState state, String cookie) {
		String[] cookies = cookie.split(";");
		for (int i=0; i<cookies.length; i++) {
			cookie = cookies[i].trim();
			int pos = cookie.indexOf('=');
			if (pos != -1) {
				String name = cookie.substring(0, pos);
				String value = cookie.substring(pos+1);
				if (!name.startsWith("$")) {
					try {
						state.addCookie(new Cookie(_originalUrl.getHost(), name, value,
								"/", null, _originalUrl.getProtocol().equals("https")));
					} catch (Exception e) { 
						// A bogus cookie is skipped rather than failing the fetch.
					}
				}
			}
		}
		return state;
	}   

	private boolean allowCache() {
		String noCache = "No-Cache".toLowerCase();
		boolean cc = _cacheControl == null || _cacheControl.toLowerCase().indexOf(noCache) < 0;
		boolean pr = _pragma == null || _pragma.toLowerCase().indexOf(noCache) < 0;

		return cc && pr;
	}

	/**
	 * Fetches through TranscoderHandler, building a raw HTTP/1.1 GET and reusing one request
	 * object and one handler for every source it drains from _toFetch.
	 */
	private class HttpImageFetchingRunner implements Runnable {
		/**
		 * threaded image fetcher
		 */
		public HttpImageFetchingRunner() {
		}

		public void run() {
			try {

				// Headers common to all images are set once; Host and the request URI are replaced
				// for each source, and the validators are cleared and set again for each source.
				HttpRequest request = new HttpRequest();
				if (_userAgent != null) {
					request.setHeader(new HttpHeader("User-Agent", _userAgent));
				}
				if (_profile != null) {
					request.setHeader(new HttpHeader("profile", _profile));
				}
				if (_originalUrl != null) {
					request.setHeader(new HttpHeader("Referer", _originalUrl.toString()));
				}
				if (_cacheControl != null) {
					request.setHeader(new HttpHeader("Cache-Control", _cacheControl));
				}
				if (_pragma != null) {
					request.setHeader(new HttpHeader("Pragma", _pragma));
				}

				request.setMethod("GET");
				request.setVersion("HTTP/1.1");

				// One handler serves every source of this job and is re-initialized before each
				// fetch below.
				TranscoderHandler transcoderHandler = new TranscoderHandler("HTML");

				String src = null;
				// The loop ends when _toFetch is empty, on shutdown, or when conversion returns
				// null; every exit passes through the finally, which frees this job's slot.
				while (true) {
					synchronized (_toFetch) {
						if (_toFetch.size() <= 0) {
							return;
						}
						// Claims the oldest unclaimed entry under the list lock, so each entry is
						// taken by exactly one runner.
						src = (String) _toFetch.elementAt(0);
						_toFetch.removeElementAt(0);
					}

					// check to see if we should shut down
					if (_shutdown) {
						TranscoderLogger.log(2, "http",
								"InlineImageFetcher already shutdown: Terminate jobrunner");
						return;
					}

					try {
						byte[] imageData = null;

						/*
						 * fetch the appropriate image bytes
						 */

						String encodedSrc = URIEncoderUtil.encode(src);
						// The source is URI-encoded before it is resolved, but results stay keyed
						// by the raw src so the caller can find them under what it enqueued.
						URL imageUrl = new URL(_baseUrl, encodedSrc);
						// The authority keeps any explicit port, e.g. "h:8080", which is what the
						// Host header needs.
						String host = imageUrl.getAuthority();
						request.setHeader(new HttpHeader("Host", host));
						String uri = imageUrl.getPath();
						String query = imageUrl.getQuery();
						if (query != null && query.length() > 0) {
							uri += '?';
							uri += query;
						}
						// The request line carries the path plus query only, e.g.
						// "/img/a.gif?v=2"; a fragment is dropped.
						request.setRequestURI(uri);
						// Validators from a previous image must not go out with this one
						request.removeHeader("If-Modified-Since");
						request.removeHeader("If-None-Match");

						// Validators come from the browser's cache entry for the resolved URL, so
						// a repeat fetch can come back as 304.
						if (allowCache() && _browserState != null) {
							CacheEntry imageEntry = _browserState.findCacheEntry(imageUrl.toString());
							if (imageEntry != null) {
								String lastModified = imageEntry.getLastModified();
								String etag = imageEntry.getEtag();
								if (lastModified != null) {
									request.setHeader(new HttpHeader("If-Modified-Since", lastModified));
								}
								if (etag != null) {
									request.setHeader(new HttpHeader("If-None-Match", etag));
								}
							}
						}

						// Each fetch takes the next id from the instance counter, starting at
						// 100001.
						transcoderHandler.initialize(_devicePin, ++intConnId_);
						HttpResponse response = transcoderHandler.start(request);

						int status_code = response.getStatusAsInt();
						// Only a 200 yields bytes; when the declared length exceeds
						// MAX_IMAGEREAD_SIZE, only the first MAX_IMAGEREAD_SIZE bytes of the
						// content are kept.
						if (response.getStatusAsInt() == 200) {
							// truncate exceptional sized byte array
							if (response.getContentLength() > MAX_IMAGEREAD_SIZE) {
								imageData = new byte[MAX_IMAGEREAD_SIZE];
								System.arraycopy(response.getContent(), 0, imageData, 0, MAX_IMAGEREAD_SIZE);
							} else {
								imageData = response.getContent();
							}
						}
						// A status other than 304 with no bytes, such as 404, is reported as an
						// empty image/png result carrying the status, and the loop moves on to the
						// next source; a 304 continues to header handling.
						if (imageData == null || imageData.length == 0) {
							if (status_code == 304) {
								// 304 does not carry data but is not an error
							} else {
								synchronized (_imageTable) {
									ImageResult result = new ImageResult(src, new byte[0], "image/png", -1, -1);
									result.setStatus(status_code, response.getTransmissionLine());
									_imageTable.put(src, result);
									_imageTable.notifyAll();
								}
								continue;
							}
						}

						/*
						 * setup headers
						 */

						HeaderGroup headerGroup = new HeaderGroup();
						// Headers that pass inlineHTTPHeader are collected for the result.
						// Set-Cookie headers are kept only while cookie support is off, and other
						// headers only when browser state exists; the same group later builds the
						// cache entry.
						Enumeration enumeration = response.getHeaders();
						while (enumeration.hasMoreElements()) {
							HttpHeader item = (HttpHeader) enumeration.nextElement();
							String key = item.getName();
							if (inlineHTTPHeader(key)) {
								if ((key.equalsIgnoreCase("set-cookie") || key.equalsIgnoreCase("set-cookie2"))) {
									if (!_useCookies) {
										// Cookies are not handled here, so pass them on.
										headerGroup.addHeader(new Header(key, item.getValue()));
									}
								} else if (_browserState != null)
									headerGroup.addHeader(new Header(key, item.getValue()));
							}
						}

						// transform image

						try {
							ImageResult result = null;
							// A 304 result carries no bytes and no content type; its headers are
							// only the ones copied from the revalidation response.
							if (status_code == 304) {
								result = new ImageResult(src, new byte[0], null, -1, -1);
								// bytes are not required for content unchanged
							} else {
								String contentType;
								HttpHeader ct = response.getHeader("Content-Type");
								if (ct == null || (contentType = ct.getValue()) == null) {
									contentType = "";
								}
								// An empty string stands in for a missing Content-Type header; the
								// converter receives it together with the original request
								// headers.
								result = ImageConverter.transformImage(_requestHeaders, imageData, contentType);
								// A null from the converter is stored as a null-data result and
								// the runner then returns; the finally schedules another job if
								// sources remain.
								if (result == null) {
									synchronized (_imageTable) {
										_imageTable.put(src, new ImageResult(src, null, null, -1, -1));
										_imageTable.notifyAll();
									}
									return;
								}
								result.setLocation(src);
								// Example: a 640x480 original adds x-rim-image-original-size
								// 640,480. Content-Type and Content-Length describe the converted
								// bytes and take the place of the originals filtered out above.
								headerGroup.addHeader(new Header("x-rim-image-original-size", ""+result.getOriginalWidth() + ',' + result.getOriginalHeight()));
								headerGroup.addHeader(new Header("content-type", result.getContentType()));
								headerGroup.addHeader(new Header("Content-Length", Integer.toString(result.getData().length)));
							}
							result.setResponseHeaders(headerGroup);
							result.setStatus(response.getStatusAsInt(), response.getTransmissionLine());

							// A 200 creates a new entry sized by the converted bytes with the
							// default expiry. A 304 clones the existing entry and applies the new
							// headers; if no entry exists, null is passed to addPendingCacheEntry.
							if (_browserState != null) {
								CacheEntry imageEntry = null;
								if (response.getStatusAsInt() == 200) {
									imageEntry = new CacheEntry(imageUrl.toString(), (result.getData().length), _browserState.getDefaultExpiry(), headerGroup);
								} else if (response.getStatusAsInt() == 304) {
									// Not Modified
									CacheEntry orig = _browserState.findCacheEntry(imageUrl.toString());
									if (orig != null) {
										imageEntry = (CacheEntry) orig.clone();
										imageEntry.update(headerGroup);
									}
								}
								_browserState.addPendingCacheEntry(imageEntry);
							}

							synchronized (_imageTable) {
								_imageTable.put(src, result);
								_imageTable.notifyAll();
							}
						} catch (Exception e) {
							// A failure during conversion or caching still stores a null-data
							// result, so a waiting caller gets an entry for src.
							synchronized (_imageTable) {
								_imageTable.put(src, new ImageResult(src, null, null, -1, -1));
								_imageTable.notifyAll();
							}
							// Dump stack trace
							TranscoderLogger.logStackTraceOfThrowable(4, e);
						}

					} catch (javax.net.ssl.SSLException exception) {
						// SSL failures are stored as null-data results without logging; any other
						// Throwable is stored the same way and its stack trace is logged at level
						// 4.
						synchronized (_imageTable) {
							_imageTable.put(src, new ImageResult(src, null, null, -1, -1));
							_imageTable.notifyAll();
						}

					} catch (Throwable e) {

						synchronized (_imageTable) {
							_imageTable.put(src, new ImageResult(src, null, null, -1, -1));
							_imageTable.notifyAll();
						}
						// Dump stack trace
						TranscoderLogger.logStackTraceOfThrowable(4, e);
					}
				}
			} catch (Throwable e) {
				// Dump stack trace
				TranscoderLogger.logStackTraceOfThrowable(4, e);
				return;
			} finally {
				// Runs on every exit, including the early returns: it frees this job's slot and
				// schedules another job if unclaimed sources remain.
				synchronized (_queue) {
					_runningJobs--;
					checkRunningJobs();
				}
			}
		}
	}

	/**
	 * Fetches with the shared commons-httpclient client. It follows redirects itself and tries the
	 * configured proxies for each hop, and it also implements MethodRetryHandler.
	 */
	private class ApacheHttpImageFetchingRunner implements Runnable, MethodRetryHandler {
		/**
		 * A one-element array, so it can be passed to fetchViaProxy as a proxy list; it holds the
		 * proxy that last worked and is reset for each source.
		 */
		private final HttpProxy[] _lastProxy = { null };

		/**
		 * threaded image fetcher
		 */
		public ApacheHttpImageFetchingRunner() {
		}

		/**
		 * Allows a retry while count is at most 2 and refuses from 3 on, whatever the exception or
		 * send state.
		 */
		public boolean retryMethod(HttpMethod method, HttpConnection connection, HttpRecoverableException recoverableException, int count, boolean statusSend) {
			if (count > 2) {
				return false;
			}

			return true;
		}

		public void run() {
			HttpState state = null;
			try {
				String src = null;

				// The BESName property selects the proxy set that getProxies returns for every URL
				// this runner fetches.
				String besName = RimPublicProperties.getInstance().getProperty("BESName");
				while (true) {
					synchronized (_toFetch) {
						if (_toFetch.size() <= 0) {
							return;
						}
						src = (String) _toFetch.elementAt(0);
						_toFetch.removeElementAt(0);
					}

					// check to see if we should shut down
					if (_shutdown) {
						TranscoderLogger.log(2, "http",
								"InlineImageFetcher already shutdown: Terminate jobrunner");
						return;
					}

					URL imageUrl = null;
					GetMethod getMethod = null;
					int responseCode = 0;
					try {
						_lastProxy[0] = null; // Reset last proxy server for every request.

						/*
						 * fetch the appropriate image bytes
						 */
						state = new HttpState();
						state.setCookiePolicy(1);
						// A new HttpState is built for each source, so cookies and credentials do
						// not carry over between images; both Cookie headers are loaded into it.
						if (_cookie != null) {
							state = addCookie(state, _cookie);
						}
						if (_cookie2 != null) {
							state = addCookie(state, _cookie2);
						}
						String encoded_src = URIEncoderUtil.encode(src);
						// Logs the raw and encoded forms only when encoding changed the source.
						if(!encoded_src.equals(src)) TranscoderLogger.log(4, "HTTP",src + "<-->" + encoded_src);
						imageUrl = new URL(_baseUrl, encoded_src);
						
						// The pre-redirect URL is the key for the cache entry created below, while
						// validators are looked up by the current URL on each hop.
						String urlString = imageUrl.toString();
						HeaderGroup headerGroup = new HeaderGroup();
						boolean redirected = true;
						byte[] imageData = null;
						int requestCount = 0;
						// Follows 301, 302, 303 and 307 by hand for at most 10 requests; with a
						// longer chain, the tenth response's 3xx code ends up in an empty
						// image/png result.
						while (redirected && requestCount < 10) {
							redirected = false;
							requestCount++;
							// always call with a new httpmethod
							if (getMethod != null) {
								// Returns the previous hop's connection to the shared manager
								// before the next method is built.
								getMethod.releaseConnection();
								getMethod = null;
							}

							boolean useSsl = imageUrl.getProtocol().equals("https");

							HostConfiguration hostConfig = new HostConfiguration();
							if (imageUrl.getProtocol().equals("https")) {
								if ((globalCertTrustAll && _instanceCertTrustAll)
										&& imageUrl.getHost().equalsIgnoreCase(_baseUrl.getHost())) {
									// Use our trustAll protocol
									hostConfig.setHost(imageUrl.getHost(), imageUrl.getPort(), httpsTrustAllProtocol);
								} else {
									hostConfig.setHost(imageUrl.getHost(), imageUrl.getPort(), "https");
								}
							} else
								hostConfig.setHost(imageUrl.getHost(), imageUrl.getPort(), imageUrl.getProtocol());

							try {
								// An IllegalArgumentException is logged with the URL and rethrown
								// to the per-source handler, which stores a null-data result.
								getMethod = new GetMethod(imageUrl.toExternalForm());
							} catch (IllegalArgumentException e) {
								TranscoderLogger.log(4, "vnd.rim.html - Illegal URL: ", imageUrl.toString());
								throw e;
							}

							// Redirects are handled here, so that each hop is re-encoded, resolved
							// against the current URL and routed through its own proxy lookup.
							getMethod.setFollowRedirects(false);

							/*
							 * setup headers
							 */

							if (_userAgent != null) {
								getMethod.addRequestHeader("User-Agent", _userAgent);
							}
							if (_profile != null) {
								getMethod.addRequestHeader("profile", _profile);
							}
							if (_originalUrl != null) {
								getMethod.addRequestHeader("Referer", _originalUrl.toString());
							}
							if (_cacheControl != null) {
								getMethod.addRequestHeader("Cache-Control", _cacheControl);
							}
							if (_pragma != null) {
								getMethod.addRequestHeader("Pragma", _pragma);
							}
							if (allowCache() && _browserState != null) {
								CacheEntry imageEntry = _browserState.findCacheEntry(imageUrl.toString());
								if (imageEntry != null) {
									String lastModified = imageEntry.getLastModified();
									String etag = imageEntry.getEtag();
									if (lastModified != null) {
										getMethod.addRequestHeader("If-Modified-Since", lastModified);
									}
									if (etag != null) {
										getMethod.addRequestHeader("If-None-Match", etag);
									}
								}
							}

							// Tries the proxy that worked last if its pattern applies to this URL,
							// then the list from the active proxy configuration. fetchViaProxy
							// returns false only when no candidate could connect; other I/O errors
							// go to the per-source handler.
							boolean fetched = false;
							// Check if we already know of a proxy that works with
							// this URL.
							if (_lastProxy[0] != null && _lastProxy[0].appliesTo(imageUrl.toExternalForm())) {
								// We have a cached proxy and this URL works with it.
								// Use the proxy server to fetch the data.
								fetched = fetchViaProxy(hostConfig, state, _httpClient, getMethod, useSsl, _lastProxy,
										imageUrl);
							}
							if (!fetched) {
								HttpProxy[] proxyServers = HttpProxyManager.getInstance()
										.getActiveHttpProxyConfiguration().getProxies(besName, imageUrl.toExternalForm());
								fetched = fetchViaProxy(hostConfig, state, _httpClient, getMethod, useSsl, proxyServers,
										imageUrl);
								if (!fetched) {
									// Fall back to a plain proxy entry carrying the
									// first proxy's pattern.
									HttpProxy strippedProxyServer = new HttpProxy();
									strippedProxyServer.setPattern(proxyServers[0].getPattern(), false);
									_lastProxy[0] = strippedProxyServer;
									fetched = fetchViaProxy(hostConfig, state, _httpClient, getMethod, useSsl, _lastProxy,
											imageUrl);
								}
							}
							// Without a connection no status is read, redirected stays false and
							// the loop ends with no data.
							if (fetched) {
								responseCode = getMethod.getStatusCode();
								switch (responseCode) {
									case HttpStatus.SC_OK:
										imageData = getMethod.getResponseBody();
										break;
									case HttpStatus.SC_MOVED_PERMANENTLY:
									case HttpStatus.SC_MOVED_TEMPORARILY:
									case HttpStatus.SC_SEE_OTHER:
									case HttpStatus.SC_TEMPORARY_REDIRECT:
										Header location = getMethod.getResponseHeader("location");
										if (location != null) {
											HeaderElement headerElement[] = location.getValues();
											if (headerElement.length >= 1) {
												String encoded_location = headerElement[0].getName();
												encoded_location = URIEncoderUtil.encode(encoded_location);
												
												imageUrl = new URL(imageUrl, encoded_location);
												redirected = true;
											}
										}
										break;
									default:
										break;
								} // end switch responseCode
							}

						} // end while redirected && requestCount < X


						// The body is cut after it has been read in full, e.g. a 12 MiB body keeps
						// its first 10485760 bytes with the default limit.
						if (imageData != null && imageData.length > MAX_IMAGEREAD_SIZE) {
							byte[] tmpData;
							tmpData = new byte[MAX_IMAGEREAD_SIZE];
							System.arraycopy(imageData, 0, tmpData, 0, MAX_IMAGEREAD_SIZE);
							imageData = tmpData;
						}
						if (imageData == null || imageData.length == 0) {
							// NOT a 304 and no image retrieved
							if (responseCode != HttpStatus.SC_NOT_MODIFIED) {
								synchronized (_imageTable) {
									ImageResult result = new ImageResult(src, new byte[0], "image/png", -1, -1);
									result.setStatus(responseCode, getMethod.getStatusLine().toString());
									_imageTable.put(src, result);
									_imageTable.notifyAll();
								}
								continue;
							}
						}

						/*
						 * setup headers
						 */
						try {
							// Same filtering as in the other runner, applied to the last hop's
							// response headers.
							Header[] h = getMethod.getResponseHeaders();
							for (int i = 0; i < h.length; i++) {
								Header item = h[i];
								String key = item.getName();
								if (inlineHTTPHeader(key)) {
									if ((key.equalsIgnoreCase("set-cookie") || key.equalsIgnoreCase("set-cookie2"))) {
										if (!_useCookies) {
											// Cookies are not handled here, so pass them on.
											headerGroup.addHeader(new Header(key, item.getValue()));
										}
									} else if (_browserState != null) {
										headerGroup.addHeader(new Header(key, item.getValue()));
									}
								}
							}

							ImageResult result = null;
							// A null from the converter adds no headers and leads to the else
							// branch below, which stores a null-data result and goes on with the
							// next source.
							if (responseCode == HttpStatus.SC_OK) {
								String contentType;
								Header ct = getMethod.getResponseHeader("Content-Type");
								if (ct != null) {
									contentType = ct.getValue();
								} else {
									contentType = "";
								}
								result = ImageConverter.transformImage(_requestHeaders, imageData, contentType);
								if (result != null) {
									headerGroup.addHeader(
											new Header("x-rim-image-original-size",
													"" + result.getOriginalWidth() + ',' + result.getOriginalHeight()));
									headerGroup.addHeader(new Header("Content-Type", result.getContentType()));
									headerGroup.addHeader(new Header("Content-Length",
											Integer.toString(result.getData().length)));
								}
							} else if (responseCode == HttpStatus.SC_NOT_MODIFIED) {
								// 304 does not carry data but is not an error
								result = new ImageResult(src, new byte[0], "image/png", -1, -1);
							}
							// The status comes from the last hop's status line; a 304 clones and
							// updates any existing cache entry under urlString.
							if (result != null) {
								result.setLocation(src);
								result.setResponseHeaders(headerGroup);
								result.setStatus(getMethod.getStatusLine().getStatusCode(),
										getMethod.getStatusLine().toString());
								CacheEntry imageEntry = null;
								if (_browserState != null) {
									if (responseCode == HttpStatus.SC_OK) {
										imageEntry = new CacheEntry(urlString, (result.getData().length), _browserState.getDefaultExpiry(), headerGroup);
									} else if (responseCode == HttpStatus.SC_NOT_MODIFIED) {
										// Not Modified
										CacheEntry orig = _browserState.findCacheEntry(urlString);
										if (orig != null) {
											imageEntry = (CacheEntry) orig.clone();
											imageEntry.update(headerGroup);
										}
									}
									_browserState.addPendingCacheEntry(imageEntry);
								}
								synchronized (_imageTable) {
									_imageTable.put(src, result);
									_imageTable.notifyAll();
								}
							} else {
								synchronized (_imageTable) {
									_imageTable.put(src, new ImageResult(src, null, null, -1, -1));
									_imageTable.notifyAll();
								}
							}

						} catch (Exception e) {
							synchronized (_imageTable) {
								_imageTable.put(src, new ImageResult(src, null, null, -1, -1));
								_imageTable.notifyAll();
							}
							TranscoderLogger.logStackTraceOfThrowable(4, e);
						}

					} catch (SSLException exception) {
						synchronized (_imageTable) {
							_imageTable.put(src, new ImageResult(src, null, null, -1, -1));
							_imageTable.notifyAll();
						}
						// The message may be null, in which case it is logged as empty.
						String msg = exception.getMessage();
						TranscoderLogger.log(4,
								"vnd.rim.html - URL [" + imageUrl.toString() + "] SSLException [" + ((msg == null)? "":msg) + "]");
					} catch (Throwable e) {
						synchronized (_imageTable) {
							_imageTable.put(src, new ImageResult(src, null, null, -1, -1));
							_imageTable.notifyAll();
						}
						TranscoderLogger.logStackTraceOfThrowable(4, e);
					} finally {
						// Runs after every source, including the continue paths, so each method's
						// connection goes back to the shared manager.
						if (getMethod != null) {
							getMethod.releaseConnection();
							getMethod = null;
						}
					}
				}
			} catch (Throwable e) {
				// Dump stack trace
				TranscoderLogger.logStackTraceOfThrowable(4, e);
				return;
			} finally {
				// Runs on every exit: it frees this job's slot and schedules another job if
				// unclaimed sources remain.
				synchronized (_queue) {
					_runningJobs--;
					checkRunningJobs();
				}
			}
		}

		/**
		 * Tries each proxy in order and returns true on the first one that completes an exchange,
		 * whatever the HTTP status; that proxy is marked active and remembered in _lastProxy.
		 * Unknown host, no route and refused connections log status -1, mark the proxy inactive,
		 * release the connection and move on to the next entry. Any other exception leaves the
		 * loop and reaches the caller. It returns false when every entry fails or the array is
		 * empty.
		 */
		private boolean fetchViaProxy(HostConfiguration hostConfig, HttpState state, HttpClient httpClient,
				GetMethod getMethod, boolean useSsl, HttpProxy[] proxyServers, URL imageUrl) throws IOException, HttpException {
			for (HttpProxy proxy : proxyServers) {
				try {
					// Fetch the image.
					DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(_devicePin);
					if (proxy.getType() == 2) {
						// A clone is used, so the caller's hostConfig stays direct for later
						// candidates; the proxy's secure port is used for https URLs.
						HostConfiguration proxyHostConfiguration = (HostConfiguration) hostConfig.clone();
						// Real proxy server.
						proxyHostConfiguration.setProxy(proxy.getHostname(), (useSsl ? proxy.getSecurePort() : proxy.getPort()));

						DeviceStorageRecord deviceStorageRecord;
						String domain = null;
						String username = null;
						String password = null;
						deviceStorageRecord = storage.get("ProxyAuthenticationDomain");
						if(deviceStorageRecord != null) {
							domain = (String)deviceStorageRecord.getData();
						}
						deviceStorageRecord = storage.get("ProxyAuthenticationLogin");
						if (deviceStorageRecord != null) {
							username = (String)deviceStorageRecord.getData();
						} else {
							username = RimPublicProperties.getInstance().getProperty("application.handler.http.proxyUser");
							if(username != null) {
								int at = username.indexOf('@');
								if(at != -1) {
									domain = username.substring(at + 1);
									username = username.substring(0, at);
								} else {
									at = username.indexOf('\\');
									if(at != -1) {
										domain = username.substring(0, at);
										username = username.substring(at + 1);
									}
								}
							}
						}

						deviceStorageRecord = storage.get("ProxyAuthenticationPassword");
						if (deviceStorageRecord != null) {
							password = (String)deviceStorageRecord.getData();
						} else {
							// A stored password takes priority; otherwise the proxyPass property
							// is used, which may be null.
							password = RimPublicProperties.getInstance().getProperty("application.handler.http.proxyPass");
						}

						deviceStorageRecord = storage.get("ProxyAuthenticationType");
						Credentials proxyCredentials = null;
						String type;
						// Only Basic, NTLM and Negotiate, in any case, set proxy credentials, with
						// a null realm for this proxy's host; NTLM and Negotiate both use
						// NTCredentials with this machine's canonical host name.
						if (deviceStorageRecord != null) {
							type = (String) deviceStorageRecord.getData();

							if ("Basic".equalsIgnoreCase(type)) {
								proxyCredentials = new UsernamePasswordCredentials(username, password);
								state.setProxyCredentials(null, proxy.getHostname(), proxyCredentials);
							} else if ("NTLM".equalsIgnoreCase(type) || "Negotiate".equalsIgnoreCase(type)) {
								proxyCredentials = new NTCredentials(username, password, InetAddress.getLocalHost().getCanonicalHostName(), domain);
								state.setProxyCredentials(null, proxy.getHostname(), proxyCredentials);
							}
						}
						// The values are cleared so content credentials do not inherit the proxy
						// login fields; content login has no property fallback.
						domain = null;
						username = null;
						password = null;
						deviceStorageRecord = storage.get("ContentAuthenticationDomain");
						if(deviceStorageRecord != null) {
							domain = (String)deviceStorageRecord.getData();
						}
						deviceStorageRecord = storage.get("ContentAuthenticationLogin");
						if(deviceStorageRecord != null) {
							username = (String)deviceStorageRecord.getData();
						}
						deviceStorageRecord = storage.get("ContentAuthenticationPassword");
						if(deviceStorageRecord != null) {
							password = (String)deviceStorageRecord.getData();
						}
						// Content credentials are bound to the current image host, so after a
						// redirect to another host they are set for that host.
						deviceStorageRecord = storage.get("ContentAuthenticationType");
						if(deviceStorageRecord != null) {
							type = (String)deviceStorageRecord.getData();
							if ("Basic".equalsIgnoreCase(type)) {
								proxyCredentials = new UsernamePasswordCredentials(username, password);
								state.setCredentials(null, imageUrl.getHost(), proxyCredentials);
							} else if ("NTLM".equalsIgnoreCase(type) || "Negotiate".equalsIgnoreCase(type)) {
								proxyCredentials = new NTCredentials(username, password, InetAddress.getLocalHost().getCanonicalHostName(), domain);
								state.setCredentials(null, imageUrl.getHost(), proxyCredentials);
							}
						}

						// The state carries both the proxy and the content credentials into this
						// exchange.
						httpClient.executeMethod(proxyHostConfiguration, getMethod, state);
					} else {
						// Not an HTTP proxy: fetch from the host itself.
						DeviceStorageRecord deviceStorageRecord;
						String domain = null;
						String username = null;
						String password = null;
						deviceStorageRecord = storage.get("ContentAuthenticationDomain");
						if(deviceStorageRecord != null) {
							domain = (String)deviceStorageRecord.getData();
						}
						deviceStorageRecord = storage.get("ContentAuthenticationLogin");
						if(deviceStorageRecord != null) {
							username = (String)deviceStorageRecord.getData();
						}
						deviceStorageRecord = storage.get("ContentAuthenticationPassword");
						if(deviceStorageRecord != null) {
							password = (String)deviceStorageRecord.getData();
						}
						deviceStorageRecord = storage.get("ContentAuthenticationType");
						Credentials credentials = null;
						String type;
						if(deviceStorageRecord != null) {
							type = (String)deviceStorageRecord.getData();
							if ("Basic".equalsIgnoreCase(type)) {
								credentials = new UsernamePasswordCredentials(username, password);
								state.setCredentials(null, imageUrl.getHost(), credentials);
							} else if ("NTLM".equalsIgnoreCase(type) || "Negotiate".equalsIgnoreCase(type)) {
								credentials = new NTCredentials(username, password, InetAddress.getLocalHost().getCanonicalHostName(), domain);
								state.setCredentials(null, imageUrl.getHost(), credentials);
							}
						}
						// Uses the caller's host configuration unchanged, with content credentials
						// only.
						httpClient.executeMethod(hostConfig, getMethod, state);
					}

					// Log what happened.
					int responseCode = getMethod.getStatusLine().getStatusCode();
					AccessLogger.getInstance().log(_devicePin, getMethod.getName(), imageUrl, responseCode);
					
					proxy.setActive(true); // Process worked
					// Remembered so the next redirect hop of this source tries this proxy first
					// when its pattern applies.
					_lastProxy[0] = proxy;
					return true;
				} catch (UnknownHostException e) {
					// Status -1 in the access log marks a connection failure.
					AccessLogger.getInstance().log(_devicePin, getMethod.getName(), imageUrl, -1);
					proxy.setActive(false);
					getMethod.releaseConnection();
				} catch (NoRouteToHostException e) {
					AccessLogger.getInstance().log(_devicePin, getMethod.getName(), imageUrl, -1);
					proxy.setActive(false);
					getMethod.releaseConnection();
				} catch (ConnectException e) {
					AccessLogger.getInstance().log(_devicePin, getMethod.getName(), imageUrl, -1);
					proxy.setActive(false);
					getMethod.releaseConnection();
				}

			} // End for-loop check proxies.

			// All proxies failed to connect.
			return false;
		}
	}

	/**
	 * Decides which response headers are copied into results. Length, type and original-size
	 * headers are dropped because the runners add values for the converted image; Connection,
	 * Server, X-Cache, Via, Proxy-Connection and Accept-Ranges are dropped too. Names match
	 * ignoring case, except the X-Squid- prefix, which is case-sensitive: "x-squid-error" is kept.
	 */
	private static boolean inlineHTTPHeader(String key) {
		if ((key.equalsIgnoreCase("Content-Length"))
				|| (key.equalsIgnoreCase("Content-Type"))
				|| (key.equalsIgnoreCase("x-rim-image-original-size"))
				|| (key.equalsIgnoreCase("Connection"))
				|| (key.equalsIgnoreCase("Server"))
				|| (key.equalsIgnoreCase("X-Cache"))
				|| (key.startsWith("X-Squid-"))
				|| (key.equalsIgnoreCase("Via"))
				|| (key.equalsIgnoreCase("Proxy-Connection"))
				|| (key.equalsIgnoreCase("Accept-Ranges"))
				) {
			// filter server specific headers
			return false;
		}

		return true;
	}

}
