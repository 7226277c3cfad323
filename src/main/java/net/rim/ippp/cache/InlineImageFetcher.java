/*
 * Fetches the inline images of one page for one device in the background and hands each outcome
 * back as an ImageResult keyed by its original URL string. The constructor reads the page
 * request's headers into per-page settings: image quota, cookies, cache directives, cookie
 * support, thread cap and trust flag. enqueue adds a URL to pendingUrls and fetchQueue and calls
 * runJobs, which submits at most maxThreads jobs to the shared static pool. Each job drains
 * fetchQueue, fetches and transcodes each image, records cache entries in the browser session, and
 * puts the result into results with notifyAll. awaitResult blocks on results for the caller, and
 * shutdown empties everything so that running jobs stop.
 */
package net.rim.ippp.cache;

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
import net.rim.ippp.browser.bsm.BrowserSession;
import net.rim.ippp.browser.bsm.CacheEntry;
import net.rim.ippp.auth.MdsHttpFetcher;
import net.rim.ippp.log.AccessLog;
import net.rim.ippp.proxy.selector.ProxyEntry;
import net.rim.ippp.proxy.selector.ProxyProviderFactory;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.utility.ImageConverter;
import net.rim.protocol.http.content.transcoder.utility.ImageJobPoolManager;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.protocol.http.content.transcoder.utility.URIEncoderUtil;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.ProtocolUtilities;
import net.rim.web.retrieval.protocol.SSLTrustAllProtocolSocketFactory;

import org.apache.commons.httpclient.Cookie;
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

public final class InlineImageFetcher {
  // The following code is for image request
  // INLINE images download

  public static ImageJobPoolManager jobPool = null;
  /**
   * In the built-in fetch path, this flag together with the per-request trust flag and a same-host
   * check selects the trust-all HTTPS protocol.
   */
  public static boolean allowUntrustedServer = false;

  private static SSLTrustAllProtocolSocketFactory trustAllSocketFactory;
  private static Protocol httpsProtocol;
  private static HttpClient httpClient;
  /**
   * Maps each requested URL string to its finished ImageResult. It is also the monitor that
   * awaitResult waits on and that jobs notify.
   */
  private Hashtable results = new Hashtable();
  /**
   * URLs enqueued and not yet taken by awaitResult, used to reject duplicates. It is also the lock
   * that guards activeJobs and job scheduling.
   */
  private Vector pendingUrls = new Vector();
  /**
   * URLs waiting for a job. Jobs take them from the front while holding this vector's own lock.
   */
  private Vector fetchQueue = new Vector();
  private Hashtable headers;
  private HttpRequest request;
  private String deviceId;
  private URL pageUrl;
  private URL resolveBase;
  /**
   * How many more images this page may enqueue: 7, unless the threshold header gives a
   * non-negative number.
   */
  private int remainingImages;
  private boolean unlimitedImages;
  private boolean shutdown;
  private String cookie;
  private String cookie2;
  private boolean trustAll = false;
  private String profile;
  private String userAgent;
  private String cacheControl;
  private String pragma;
  private RimPublicProperties properties;
  /**
   * Jobs submitted and not yet finished. It changes only while pendingUrls is held.
   */
  private int activeJobs;
  private int maxThreads;
  private BrowserSession cache;
  private boolean cookieSupport;
  /**
   * The most image bytes kept from a response, 10 MB by default. Longer bodies are cut to this
   * length.
   */
  private static int maxContentLength;
  private static String imageFetcher = null;
  /**
   * Request id counter for MdsHttpFetcher.configure. It is incremented before use, so the first id
   * is 100001.
   */
  private int nextId = 100000;

  /**
   * Copies every header into request so later lookups go through HttpRequest.getHeader, then
   * derives the per-page settings from them.
   */
  public InlineImageFetcher(final Hashtable headers, final URL pageUrl) {
    this.headers = headers;
    request = new HttpRequest();
    for (Enumeration keys = this.headers.keys(); keys.hasMoreElements();) {
      final String name = (String) keys.nextElement();
      final String value = (String) this.headers.get(name);
      request.setHeader(new HttpHeader(name, value));
    }
    try {
      final String protocol = pageUrl.getProtocol();
      int port = pageUrl.getPort();
      if (protocol.equals("https") && (port == 443))
        port = -1;
      else if (protocol.equals("http") && (port == 80)) {
        port = -1;
      }
      this.pageUrl = new URL(protocol, pageUrl.getHost(), port, pageUrl.getFile());
    } catch (MalformedURLException e) {
    }
    resolveBase = this.pageUrl;

    remainingImages = 7;
    // A threshold that is not a number keeps the default of 7, and a negative one is reset to 7.
    final String recoveryInProgress = (String) this.headers.get("x-rim-image-threshold");
    if (recoveryInProgress != null) {
      try {
        remainingImages = Integer.parseInt(recoveryInProgress);
      } catch (Exception e) {
      }
      if (remainingImages < 0) {
        remainingImages = 7;
      }
    }
    // Integer.MAX_VALUE marks an unlimited quota. enqueue still counts it down, but isUnlimited
    // keeps reporting the flag computed here.
    unlimitedImages = (remainingImages == Integer.MAX_VALUE);

    properties = RimPublicProperties.getInstance();

    final HttpHeader userAgentHeader = request.getHeader("User-Agent");
    if (userAgentHeader != null) {
      userAgent = userAgentHeader.getValue();
    }

    final HttpHeader profileHeader = request.getHeader("profile");
    if (profileHeader != null) {
      profile = profileHeader.getValue();
    }

    final HttpHeader cookieHeader = request.getHeader("Cookie");
    if (cookieHeader != null) {
      cookie = cookieHeader.getValue();
    }

    final HttpHeader cookie2Header = request.getHeader("Cookie2");
    if (cookie2Header != null) {
      cookie2 = cookie2Header.getValue();
    }

    final HttpHeader cacheControlHeader = request.getHeader("Cache-Control");
    if (cacheControlHeader != null) {
      cacheControl = cacheControlHeader.getValue();
    }

    final HttpHeader pragmaHeader = request.getHeader("Pragma");
    if (pragmaHeader != null) {
      pragma = pragmaHeader.getValue();
    }

    final HttpHeader deviceIdHeader = request.getHeader("x-rim-deviceid");
    // deviceId falls back to "" when the header or its value is missing, so it is never null after
    // construction.
    if ((deviceIdHeader != null) && ((deviceId = deviceIdHeader.getValue()) != null)) {
    } else {
      deviceId = "";
    }

    String bsmId = null;
    final HttpHeader bsmIdHeader = request.getHeader("x-rim-bsm-id");
    if (bsmIdHeader != null) {
      bsmId = bsmIdHeader.getValue();
    }

    // cache is null when no session matches, and every later use checks for that.
    cache = BrowserSession.findSession(deviceId, bsmId);
    cookieSupport = properties.getBooleanProperty("application.handler.http.CookieSupport", false);

    final HttpHeader acceptHeader = request.getHeader("Accept");
    if (acceptHeader != null) {
      final String accept = acceptHeader.getCombinedValues();
      if (cookieSupport && (accept != null)
          && ((accept.indexOf("application/x-javascript") >= 0) || (accept.indexOf("application/vnd.rim.jscriptc") >= 0))) {
        // cookie support to be disabled if javascript is being requested
        cookieSupport = false;
      }
    }

    final HttpHeader viaHeader = request.getHeader("x-rim-via");
    if (cookieSupport && (viaHeader != null)) {
      final String via = viaHeader.getValue();
      final int blob = via.indexOf("(");
      final int blob2 = via.indexOf(")");
      if ((blob != -1) && (blob2 != -1)) {
        // cookie support should be disabled if middleware reports as such
        final String cookieBlob = via.substring(blob + 1, blob2);
        // The parenthesised part of the via header is read as attributes separated by ';'. For
        // example, "(cookie=1;x=2)" turns cookie support off.
        final String disableCookies = ProtocolUtilities.getAttributeValue(cookieBlob, "cookie", ";");
        if ("1".equals(disableCookies)) {
          cookieSupport = false;
        }
      }
    }

    // Per-page limit on concurrent fetch jobs, 4 by default. The shared pool's size is a separate
    // setting.
    maxThreads = properties.getIntProperty("application.handler.http.imagefetch.maxthread", 4);

    // Only the header's presence matters, not its value.
    if (request.getHeader("x-rim-trust-all") != null) {
      trustAll = true;
    }
  }

  public void setResolveBase(URL resolveBase) {
    this.resolveBase = resolveBase;
  }

  public boolean isUnlimited() {
    return unlimitedImages;
  }

  /**
   * Sets shutdown first, so jobs stop before their next URL. It then clears results and wakes
   * awaitResult, which returns null instead of waiting out its timeout. A job already in the
   * middle of a fetch can still put its result after this.
   */
  public void shutdown() {
    this.shutdown = true;
    synchronized (results) {
      results.clear();
      results.notifyAll();
    }
    pendingUrls.removeAllElements();
    fetchQueue.removeAllElements();
  }

  /**
   * Returns null at once when nothing is pending. Otherwise it waits up to reqTimeout ms, but only
   * when no result is ready yet. It then removes one finished result, drops its URL from
   * pendingUrls and returns it, or returns null after a timeout with no result. A reqTimeout of 0
   * waits without limit, as Object.wait does.
   */
  public ImageResult awaitResult(long reqTimeout) {
    synchronized (results) {
      if (pendingUrls.size() <= 0) {
        return null;
      }
      if (results.isEmpty()) {
        try {
          results.wait(reqTimeout);
        } catch (InterruptedException ie) {
        }
      }
      for (Enumeration enKeys = results.keys(); enKeys.hasMoreElements();) {
        // The loop body runs at most once. It returns the result for the first key in Hashtable
        // order, which need not be the oldest.
        final ImageResult ir = (ImageResult) results.remove(enKeys.nextElement());
        if (ir != null) {
          pendingUrls.remove(ir.getLocation());
        }
        return ir;
      }
      return null;
    }
  }

  /**
   * Resolves against resolveBase, which setResolveBase can change. A URL that cannot be resolved
   * is returned unchanged.
   */
  public String resolveUrl(String relativeUrl) {
    try {
      final URL url = new URL(resolveBase, relativeUrl);
      return url.toString();
    } catch (MalformedURLException e) {
      return relativeUrl;
    }
  }

  public boolean hasResult(String inlineUrl) {
    synchronized (results) {
      return results.containsKey(inlineUrl);
    }
  }

  /**
   * Returns false for a URL that is already pending, when the quota is used up, or for a URL that
   * cannot be resolved against resolveBase. Only an accepted URL uses up quota. With a quota of 7,
   * the eighth distinct URL is refused for the life of this fetcher. The caller's raw string is
   * the key in pendingUrls and in results.
   */
  public boolean enqueue(String url) {
    synchronized (pendingUrls) {
      if (pendingUrls.contains(url)) {
        return false;
      }
      if (remainingImages <= 0) {
        return false;
      }
      try {
        new URL(resolveBase, url);
      } catch (MalformedURLException e) {
        return false;
      }

      remainingImages--;
      pendingUrls.addElement(url);
      fetchQueue.addElement(url);
      // runJobs runs while pendingUrls is still held. Java monitors are reentrant, so its own
      // synchronized block does not block here.
      runJobs();
      return true;
    }
  }

  /**
   * Submits at most one job per call, and only when URLs are queued and fewer than maxThreads jobs
   * are running. enqueue calls it for each URL, and each job calls it again when it ends. For
   * example, with maxThreads 4 and 10 URLs, the first four enqueue calls each start a job, and
   * those four jobs then share the queue.
   */
  public void runJobs() {
    synchronized (pendingUrls) {
      if ((fetchQueue.size() <= 0) || (activeJobs >= maxThreads)) {
        return;
      }
      try {
        // Authentication types are read from the device's storage on every scheduling call, so a
        // change applies to jobs started after it.
        final DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor(deviceId);
        final DeviceStorageRecord proxyAuthRecord = deviceStorage.get("ProxyAuthenticationType");
        final DeviceStorageRecord contentAuthRecord = deviceStorage.get("ContentAuthenticationType");

        // Any authentication type other than basic (such as NTLM or Negotiate) is handled
        // through the MdsHttpFetcher path unless an image fetcher is configured
        final boolean usesNonBasicAuth = (proxyAuthRecord != null &&
            !((String) proxyAuthRecord.getData()).equalsIgnoreCase("basic")) || (contentAuthRecord != null &&
            !((String) contentAuthRecord.getData()).equalsIgnoreCase("basic"));

        // An imagefetcher property of "true" always chooses MdsHttpFetcher, and any other value
        // that is set always chooses the built-in HttpClient path. Only when the property is unset
        // does a non-basic authentication type on the device choose MdsHttpFetcher.
        if ("true".equalsIgnoreCase(InlineImageFetcher.imageFetcher) ||
            (InlineImageFetcher.imageFetcher == null && usesNonBasicAuth)) {
          // The job copies the page's request headers into one request once and reuses that
          // request for every URL it takes.
          jobPool.schedualJob(new Runnable() {
            public void run() {
              try {
                final HttpRequest mdsRequest = new HttpRequest();
                if (userAgent != null) {
                  mdsRequest.setHeader(new HttpHeader("User-Agent", userAgent));
                }
                if (profile != null) {
                  mdsRequest.setHeader(new HttpHeader("profile", profile));
                }
                if (pageUrl != null) {
                  mdsRequest.setHeader(new HttpHeader("Referer", pageUrl.toString()));
                }
                if (cacheControl != null) {
                  mdsRequest.setHeader(new HttpHeader("Cache-Control", cacheControl));
                }
                if (pragma != null) {
                  mdsRequest.setHeader(new HttpHeader("Pragma", pragma));
                }
                mdsRequest.setMethod("GET");
                mdsRequest.setVersion("HTTP/1.1");

                final MdsHttpFetcher mdsFetcher = new MdsHttpFetcher("HTML");

                while (true) {
                  final String url;
                  synchronized (fetchQueue) {
                    if (fetchQueue.size() <= 0) {
                      break;
                    }
                    url = (String) fetchQueue.elementAt(0);
                    fetchQueue.removeElementAt(0);
                  }
                  if (shutdown) {
                    TranscoderLogger.log(2, "http",
                        "InlineImageFetcher already shutdown: Terminate jobrunner");
                    break;
                  }
                  try {
                    byte[] data = null; // the image data content
                    // The URL goes through URIEncoderUtil.encode before it is resolved, while
                    // results stay keyed by the original string url.
                    final String tmpUrl = URIEncoderUtil.encode(url);
                    final URL imageUrl = new URL(resolveBase, tmpUrl);

                    String authority = imageUrl.getAuthority();
                    mdsRequest.setHeader(new HttpHeader("Host", authority));

                    String path = imageUrl.getPath();
                    final String query = imageUrl.getQuery();

                    if (query != null) {
                      if (query.length() > 0) {
                        path = path + '?' + query;
                      }
                    }
                    mdsRequest.setRequestURI(path);
                    // Validators from a previous image must not go out with this one
                    mdsRequest.removeHeader("If-Modified-Since");
                    mdsRequest.removeHeader("If-None-Match");

                    // Validators from the session cache are sent only when the page request did
                    // not ask for no-cache. The lookup uses the resolved image URL.
                    if (isCacheable() && (cache != null)) {
                      final CacheEntry cache2 = cache.findEntry(imageUrl.toString());
                      if (cache2 != null) {
                        final String lastModified = cache2.getLastModified();
                        final String etag = cache2.getEtag();
                        if (lastModified != null) {
                          mdsRequest.setHeader(new HttpHeader("If-Modified-Since", lastModified));
                        }
                        if (etag != null) {
                          mdsRequest.setHeader(new HttpHeader("If-None-Match", etag));
                        }
                      }
                    }

                    // Each fetch gets a new id from nextId before the request is sent.
                    mdsFetcher.configure(deviceId, ++nextId);
                    final HttpResponse response = mdsFetcher.fetch(mdsRequest);
                    final int responseStatus = response.getStatusAsInt();

                    if (response.getStatusAsInt() == HttpStatus.SC_OK) {
                      // A body longer than maxContentLength is cut to that length before
                      // transcoding. For example, a 12 MB image under the 10 MB default keeps its
                      // first 10485760 bytes.
                      if (response.getContentLength() > maxContentLength) {
                        // Copy only maxContentLength bytes from the content
                        final byte[] tmpdata = response.getContent();
                        data = new byte[maxContentLength];
                        System.arraycopy(tmpdata, 0, data, 0, maxContentLength);
                      } else {
                        data = response.getContent();
                      }
                    }
                    // An empty or missing body with any status other than 304 gives an empty
                    // result typed image/png that carries the response status, so awaitResult
                    // still gets an answer for this URL.
                    if (((data == null) || (data.length == 0)) && (responseStatus != HttpStatus.SC_NOT_MODIFIED)) {
                      synchronized (results) {
                        final ImageResult ir = new ImageResult(url, new byte[0], "image/png", -1, -1);
                        ir.setStatus(responseStatus, response.getTransmissionLine());
                        results.put(url, ir);
                        results.notifyAll();
                      }
                      continue;
                    }

                    // Forwarded headers are collected anew for each URL.
                    final HeaderGroup headers = new HeaderGroup();
                    for (final Enumeration mdsHeaders = response.getHeaders(); mdsHeaders.hasMoreElements();) {
                      final HttpHeader header = (HttpHeader) mdsHeaders.nextElement();
                      final String name = header.getName();
                      if (isForwardableHeader(name)) {
                        if ((name.equalsIgnoreCase("set-cookie") || name.equalsIgnoreCase("set-cookie2"))
                            ? !cookieSupport : (cache != null)) {
                          headers.addHeader(new Header(name, header.getValue()));
                        }
                      }
                    }

                    try {
                      ImageResult ir = null;
                      // A 304 gives an empty result with no content type, while the forwarded
                      // headers still carry the response's validators.
                      if (responseStatus == HttpStatus.SC_NOT_MODIFIED) {
                        ir = new ImageResult(url, new byte[0], null, -1, -1);
                      } else {
                        String contentType = "";
                        final HttpHeader ct = response.getHeader("Content-Type");
                        if (ct != null) {
                          final String ctValue = ct.getValue();
                          if (ctValue != null) {
                            contentType = ctValue;
                          }
                        }
                        // ImageConverter returns null for content it cannot transcode. That
                        // records a result with null data, and break then ends this job's loop.
                        // The finally block's runJobs call starts a new job if URLs remain.
                        ir = ImageConverter.transformImage(InlineImageFetcher.this.headers, data, contentType);
                        // if it is supported, we use transcoder
                        if (ir == null) {
                          synchronized (results) {
                            results.put(url, new ImageResult(url, null, null, -1, -1));
                            results.notifyAll();
                          }
                          break;
                        }

                        ir.setLocation(url);
                        headers.addHeader(new Header("x-rim-image-original-size",
                            "" + ir.getOriginalWidth() + ',' + ir.getOriginalHeight()));
                        headers.addHeader(new Header("content-type", ir.getContentType()));
                        headers.addHeader(new Header("Content-Length",
                            Integer.toString((ir.getData()).length)));
                      }

                      // The collected headers go on the result for both 200 and 304.
                      ir.setResponseHeaders(headers);

                      ir.setStatus(response.getStatusAsInt(), response.getTransmissionLine());

                      // The status here is 200 or 304. A 200 makes a new pending entry, and a 304
                      // clones the existing entry and applies the new validators. A 304 for a URL
                      // with no existing entry passes null to addPendingEntry.
                      if (cache != null) {
                        CacheEntry pending = null;
                        if (response.getStatusAsInt() == HttpStatus.SC_OK) {
                          pending = new CacheEntry(imageUrl.toString(), ir.getData().length, cache
                              .getTimestamp(), headers);
                        } else if (response.getStatusAsInt() == HttpStatus.SC_NOT_MODIFIED) {
                          final CacheEntry tmp = cache.findEntry(imageUrl.toString());
                          if (tmp != null) {
                            pending = (CacheEntry) tmp.clone();
                            pending.applyValidators(headers);
                          }
                        }
                        cache.addPendingEntry(pending);
                      }

                      // Every outcome, success or failure, is put under the original URL and
                      // announced with notifyAll, which wakes a waiting awaitResult.
                      synchronized (results) {
                        results.put(url, ir);
                        results.notifyAll();
                      }
                    } catch (Exception ex) {
                      synchronized (results) {
                        results.put(url, new ImageResult(url, null, null, -1, -1));
                        results.notifyAll();
                      }
                      TranscoderLogger.logStackTraceOfThrowable(4, ex);
                    }
                  } catch (SSLException ex) {
                    // An SSL failure gets a result with null data and no stack trace. Any other
                    // throwable also gets one, and that one is logged.
                    synchronized (results) {
                      results.put(url, new ImageResult(url, null, null, -1, -1));
                      results.notifyAll();
                    }

                  } catch (Throwable t) {
                    synchronized (results) {
                      results.put(url, new ImageResult(url, null, null, -1, -1));
                      results.notifyAll();
                    }
                    TranscoderLogger.logStackTraceOfThrowable(4, t);
                  }
                }
              } catch (Throwable t) {
                TranscoderLogger.logStackTraceOfThrowable(4, t);
              } finally {
                // Decrements activeJobs under the lock runJobs uses and then tries to start
                // another job, so a job that ends with URLs still queued passes its slot on.
                synchronized (pendingUrls) {
                  activeJobs--;
                  runJobs();
                }
              }
            }
          });
        } else {
          // The built-in path: a new inner JobRunner that drains the same queue.
          jobPool.schedualJob(new JobRunner());
        }
        // Counted only after submission. If schedualJob is interrupted, the count is not raised
        // and the URL stays queued for a later call.
        activeJobs++;
      } catch (InterruptedException ie) {
      }
    }
  }

  /**
   * Splits a cookie header value on ';' and adds each name=value pair as a cookie for the page
   * host with path "/", marked secure when the page is HTTPS. Segments without '=' and names
   * starting with $ are skipped, and a cookie the library rejects is ignored. For example, "a=1;
   * $Version=1; b" adds only a.
   */
  private HttpState addCookies(HttpState state, String cookies) {
    final String segs[] = cookies.split(";");
    for (int i = 0; i < segs.length; i++) {
      final String cur = segs[i].trim();
      final int loc = cur.indexOf('=');
      if (loc != -1) {
        final String name = cur.substring(0, loc);
        if (name.startsWith("$")) {
          continue;
        }
        final String value = cur.substring(loc + 1);
        try {
          state.addCookie(new Cookie(pageUrl.getHost(), name, value, "/", null,
              pageUrl.getProtocol().equals("https")));
        } catch (Exception ex) {
        }
      }
    }
    return state;
  }

  private boolean isCacheable() {
    String nocache = ("No-Cache").toLowerCase();
    boolean cacheable = true;
    cacheable = (cacheControl == null) || (cacheControl.toLowerCase().indexOf(nocache) < 0);
    cacheable = cacheable && ((pragma == null) || (pragma.toLowerCase().indexOf(nocache) < 0));
    return cacheable;
  }

  /**
   * Drops connection, proxy and content-describing headers, because Content-Type, Content-Length
   * and the original-size header are added anew from the transcoded image. The X-Squid- prefix is
   * matched with case, and every other name is matched ignoring case.
   */
  private static boolean isForwardableHeader(final String header) {
    return !(header.equalsIgnoreCase("Content-Length")
        || header.equalsIgnoreCase("Content-Type")
        || header.equalsIgnoreCase("x-rim-image-original-size")
        || header.equalsIgnoreCase("Connection")
        || header.equalsIgnoreCase("Server")
        || header.equalsIgnoreCase("X-Cache")
        || header.startsWith("X-Squid-")
        || header.equalsIgnoreCase("Via")
        || header.equalsIgnoreCase("Proxy-Connection")
        || header.equalsIgnoreCase("Accept-Ranges"));
  }

  static {
    // Runs once when the class loads. It starts the shared job pool, reads the fetcher choice and
    // the content limit, and builds one pooled HttpClient for the built-in path.
    final RimPublicProperties props = RimPublicProperties.getInstance();
    final int jobPoolThreadCnt = props.getIntProperty(
        "application.handler.http.imagefetch.jobpool.maxthread", 20);
    jobPool = new ImageJobPoolManager(jobPoolThreadCnt);
    jobPool.start();
    allowUntrustedServer = props.getBooleanProperty("application.handler.https.allowUntrustedServer",
        false);
    imageFetcher = RimPublicProperties.getInstance().getProperty("application.handler.rim.imagefetcher");

    trustAllSocketFactory = new SSLTrustAllProtocolSocketFactory();
    // An HTTPS protocol on port 443 that uses the trust-all socket factory. The built-in path uses
    // it only for same-host HTTPS when both trust flags are set.
    httpsProtocol = new Protocol("https", trustAllSocketFactory, 443);

    maxContentLength = RimPublicProperties.getInstance().getIntProperty(
        "application.handler.http.maxContentLength", 10 * 1024 * 1024); // 10 MB

    final MultiThreadedHttpConnectionManager httpConnectionPool = new MultiThreadedHttpConnectionManager();
    // The connection pool is sized from the job pool: 20 threads allow 20 connections per host and
    // 40 in all.
    httpConnectionPool.setMaxConnectionsPerHost(jobPoolThreadCnt);
    httpConnectionPool.setMaxTotalConnections(jobPoolThreadCnt * 2);

    httpClient = new HttpClient(httpConnectionPool);
    // Timeout in milliseconds for getting a connection from the pool.
    httpClient.setHttpConnectionFactoryTimeout(90L * 1000L); // 90 sec in milliseconds
  }

  // Image fetching method using transcoder fetching code
  private class JobRunner implements Runnable, MethodRetryHandler {

    // we maintain the last used proxy, so that if possible, we
    // attempt to use the same proxy wherever possible
    private final ProxyEntry[] lastProxy = {null};

    public JobRunner() {

    }

    /**
     * Allows a retry on the first and second executions and refuses from the third on, so an
     * executionCount of 3 returns false.
     */
    public boolean retryMethod(HttpMethod httpMethod, HttpConnection httpConnection,
                               HttpRecoverableException httpRecoverableException, int executionCount, boolean requestSent) {
      // cap it at 2 attempts so we don't spend too much time
      // trying to recover
      if (executionCount > 2) {
        return false;
      }
      return true;
    }

    public void run() {
      try {
        // Read once per job and passed, for each URL, to the active proxy provider's findProxies.
        final String besName = RimPublicProperties.getInstance().getProperty("BESName");
        while (true) {
          final String url;
          synchronized (fetchQueue) {
            if (fetchQueue.size() <= 0) {
              break;
            }
            url = (String) fetchQueue.elementAt(0);
            fetchQueue.removeElementAt(0);
          }
          if (shutdown) {
            TranscoderLogger.log(2, "http",
                "InlineImageFetcher already shutdown: Terminate jobrunner");
            break;
          }
          // The remembered proxy is reset for each URL, so reusing the last good proxy only
          // happens across the redirects of one image.
          lastProxy[0] = null;
          HttpState state = new HttpState();
          // Each URL gets a fresh HttpState that holds only the page's cookies, so cookies picked
          // up during one image's redirects do not carry over to the next image.
          state.setCookiePolicy(1);
          if (cookie != null) {
            state = addCookies(state, cookie);
          }
          if (cookie2 != null) {
            state = addCookies(state, cookie2);
          }
          GetMethod get = null;
          URL imageUrl = null;
          try {
            // Follow redirects, limiting the number of requests to 10
            // to avoid potential infinite loops
            int repeatCount = 0;
            boolean repeat = true;
            // Differences made by encoding are logged, and results and pendingUrls keep the
            // original string.
            final String tmpUrl = URIEncoderUtil.encode(url);
            if (!tmpUrl.equals(url)) {
              TranscoderLogger.log(4, "HTTP", url + "<-->" + tmpUrl);
            }
            imageUrl = new URL(resolveBase, tmpUrl);
            // The key under which this image's cache entry is stored: the resolved URL before any
            // redirect.
            final String chromeKey = imageUrl.toString();

            final HeaderGroup gResponseHeaders = new HeaderGroup();
            byte[] gData = null; // data returned from any successful request
            int gStatusCode = 0;

            // At most 10 requests per image. If the tenth response is still a redirect, the loop
            // ends with no data, and the image gets an empty result carrying that redirect status.
            while (repeat && (repeatCount < 10)) {
              repeat = false; // assume no redirect
              repeatCount++;

              // Releases the previous attempt's connection back to the pool before the next
              // request.
              if (get != null) {
                get.releaseConnection();
                get = null;
              }
              // Should we use SSL for this request?
              boolean useSSL = imageUrl.getProtocol().equals("https");
              // Determine the host and port that we are to connect to
              // The connection host can be the target host or a proxy host
              final HostConfiguration hostConfig = new HostConfiguration();
              if (imageUrl.getProtocol().equals("https")) {
                // The trust-all protocol is used only when allowUntrustedServer and trustAll are
                // both set and the image's host equals resolveBase's host, ignoring case. All
                // other HTTPS requests use the default https protocol.
                if (allowUntrustedServer && trustAll
                    && imageUrl.getHost().equalsIgnoreCase(resolveBase.getHost())) {
                  hostConfig.setHost(imageUrl.getHost(), imageUrl.getPort(), getHttpsProtocol());
                } else {
                  hostConfig.setHost(imageUrl.getHost(), imageUrl.getPort(), "https");
                }
              } else {
                hostConfig.setHost(imageUrl.getHost(), imageUrl.getPort(), imageUrl.getProtocol());
              }
              try {
                get = new GetMethod(imageUrl.toExternalForm());
              } catch (IllegalArgumentException ex) {
                // If the url is malformed, don't print the stack trace. Just
                // throw the exception to the outer block
                TranscoderLogger.log(4, "vnd.rim.html - Illegal URL: ",
                    imageUrl.toString());
                throw ex;
              }
              // Redirects are followed by the loop above, so each hop runs proxy selection again
              // and resolves a relative location against the current URL.
              get.setFollowRedirects(false);
              if (userAgent != null) {
                get.addRequestHeader("User-Agent", userAgent);
              }
              if (profile != null) {
                get.addRequestHeader("profile", profile);
              }
              if (pageUrl != null) {
                get.addRequestHeader("Referer", pageUrl.toString());
              }
              if (cacheControl != null) {
                get.addRequestHeader("Cache-Control", cacheControl);
              }
              if (pragma != null) {
                get.addRequestHeader("Pragma", pragma);
              }
              if (isCacheable() && (cache != null)) {
                final CacheEntry entry = cache.findEntry(imageUrl.toString());
                if (entry != null) {
                  final String lastModified = entry.getLastModified();
                  final String etag = entry.getEtag();
                  if (lastModified != null) {
                    get.addRequestHeader("If-Modified-Since", lastModified);
                  }
                  if (etag != null) {
                    get.addRequestHeader("If-None-Match", etag);
                  }
                }
              }
              boolean success = false;
              // Order of attempts: first the proxy that last succeeded, if it still matches the
              // URL, then every proxy the provider lists, then a direct entry that copies the
              // first listed entry's bypass pattern.
              if (lastProxy[0] != null) {
                if (lastProxy[0].matches2(imageUrl.toExternalForm())) {
                  // last known proxy is still okay, try this first
                  success = executeRequest(hostConfig, state, getHttpClient(), get, useSSL,
                      lastProxy, imageUrl);
                }
              }
              if (!success) {
                final ProxyEntry[] tmpEntries = ProxyProviderFactory.getInstance().getActiveProvider()
                    .findProxies(besName, imageUrl.toExternalForm());
                success = executeRequest(hostConfig, state, getHttpClient(), get, useSSL, tmpEntries,
                    imageUrl);
                if (!success) {
                  // try a direct connection
                  final ProxyEntry newEntry = new ProxyEntry();
                  newEntry.setBypassPattern(tmpEntries[0].getBypassPattern(), false);
                  // The new entry replaces lastProxy, so executeRequest tries it as the only
                  // entry.
                  lastProxy[0] = newEntry;
                  success = executeRequest(hostConfig, state, getHttpClient(), get, useSSL, lastProxy,
                      imageUrl);
                }
              }
              if (success) {
                gStatusCode = get.getStatusCode();
                // Only a 200 keeps a body. A 301, 302, 303 or 307 with a Location header repeats
                // the loop against that location, resolved on the current URL. Any other status
                // ends the loop with no data.
                switch (gStatusCode) {
                  case HttpStatus.SC_OK // 200
                      : {
                    gData = get.getResponseBody();
                    break;
                  }
                  case HttpStatus.SC_MOVED_PERMANENTLY:
                  case HttpStatus.SC_MOVED_TEMPORARILY:
                  case HttpStatus.SC_TEMPORARY_REDIRECT:
                  case HttpStatus.SC_SEE_OTHER: {
                    final Header loc = get.getResponseHeader("location");
                    if (loc != null) {
                      final HeaderElement[] tmpElements = loc.getValues();
                      if (tmpElements.length >= 1) {
                        imageUrl = new URL(imageUrl, URIEncoderUtil.encode(tmpElements[0].getName()));
                        repeat = true;
                      }
                    }
                    break;
                  }
                }
              }
            }

            if (gData != null) {
              // The same truncation as in the other path, applied to the length of the downloaded
              // array.
              if (gData.length > maxContentLength) {
                final byte[] tmpBuff = new byte[maxContentLength];
                System.arraycopy(gData, 0, tmpBuff, 0, maxContentLength);
                gData = tmpBuff;
              }
            }
            if (((gData == null) || (gData.length == 0)) && (gStatusCode != HttpStatus.SC_NOT_MODIFIED)) {
              synchronized (results) {
                final ImageResult ir = new ImageResult(url, new byte[0], "image/png", -1, -1);
                ir.setStatus(gStatusCode, get.getStatusLine().toString());
                results.put(url, ir);
                results.notifyAll();
              }
              continue;
            }

            try {
              final Header responseHeader[] = get.getResponseHeaders();
              for (int i = 0; i < responseHeader.length; i++) {
                final Header header = responseHeader[i];
                final String name = header.getName();
                if (isForwardableHeader(name)) {
                  // The same cookie and session rule for forwarded headers as in the other path.
                  if ((name.equalsIgnoreCase("set-cookie") || (name.equalsIgnoreCase("set-cookie2")))
                      ? !cookieSupport : (cache != null)) {
                    gResponseHeaders.addHeader(new Header(name, header.getValue()));
                  }
                }
              }

              ImageResult ir = null;
              if (gStatusCode == HttpStatus.SC_OK) {

                String contentType = "";
                final Header ct = get.getResponseHeader("Content-Type");
                if (ct != null) {
                  contentType = ct.getValue();
                }
                // A null return means the content could not be transcoded. It is reported below as
                // a result with null data, and unlike the other path this job carries on with its
                // next URL.
                ir = ImageConverter.transformImage(headers, gData, contentType);
                // if it is supported, we use transcoder
                if (ir != null) {
                  gResponseHeaders.addHeader(new Header("x-rim-image-original-size",
                      "" + ir.getOriginalWidth() + ',' + ir.getOriginalHeight()));
                  gResponseHeaders.addHeader(new Header("Content-Type", ir.getContentType()));
                  gResponseHeaders.addHeader(new Header("Content-Length",
                      Integer.toString((ir.getData()).length)));
                }
              } else if (gStatusCode == HttpStatus.SC_NOT_MODIFIED) {
                // Unlike the other path, a 304 result here has the content type image/png.
                ir = new ImageResult(url, new byte[0], "image/png", -1, -1);
              }

              if (ir != null) {
                ir.setLocation(url);
                ir.setResponseHeaders(gResponseHeaders);
                // The status and status line come from the final response after any redirects.
                ir.setStatus(get.getStatusLine().getStatusCode(), get.getStatusLine().toString());

                CacheEntry pending = null;
                if (cache != null) {
                  if (gStatusCode == HttpStatus.SC_OK) {
                    pending = new CacheEntry(chromeKey, ir.getData().length, cache.getTimestamp(),
                        gResponseHeaders);
                  } else if (gStatusCode == HttpStatus.SC_NOT_MODIFIED) {
                    final CacheEntry tmp = cache.findEntry(chromeKey);
                    if (tmp != null) {
                      pending = (CacheEntry) tmp.clone();
                      pending.applyValidators(gResponseHeaders);
                    }
                  }
                  cache.addPendingEntry(pending);
                }

                synchronized (results) {
                  results.put(url, ir);
                  results.notifyAll();
                }
                continue;
              }

              synchronized (results) {
                // transcoder cannot handle this type of content
                results.put(url, new ImageResult(url, null, null, -1, -1));
                results.notifyAll();
              }
              continue;
            } catch (Exception ex) {
              synchronized (results) {
                results.put(url, new ImageResult(url, null, null, -1, -1));
                results.notifyAll();
              }
              TranscoderLogger.logStackTraceOfThrowable(4, ex);
            }
          } catch (SSLException ex) {
            // The SSL failure is logged with the URL last tried, without a stack trace.
            synchronized (results) {
              results.put(url, new ImageResult(url, null, null, -1, -1));
              results.notifyAll();
            }

            ImageResult tmpResp = null;
            final String exceptionMsg = ex.getMessage();
            TranscoderLogger.log(4,
                "vnd.rim.html - URL [" + imageUrl.toString() + "] SSLException ["
                    + (exceptionMsg == null ? "" : exceptionMsg) + "]");
          } catch (Throwable t) {
            synchronized (results) {
              // transcoder cannot handle this type of content
              results.put(url, new ImageResult(url, null, null, -1, -1));
              results.notifyAll();
            }
            ImageResult tmpResp = null;
            TranscoderLogger.logStackTraceOfThrowable(4, t);
          } finally {
            // Releases the connection on every exit from this URL, including continue and
            // exceptions.
            if (get != null) {
              get.releaseConnection();
              get = null;
            }
          }
        }
      } catch (Throwable t) {
        TranscoderLogger.logStackTraceOfThrowable(4, t);
      } finally {
        // Frees the slot and may start another job, as in the other path.
        synchronized (pendingUrls) {
          activeJobs--;
          runJobs();
        }
      }
    }

    /**
     * Tries each entry of proxyList in order and returns true at the first one whose request
     * completes with any HTTP status, after marking that entry enabled and storing it in
     * lastProxy. Only unknown-host, no-route and connect failures move on to the next entry, after
     * logging status -1, disabling the entry and releasing the connection. Other IO and HTTP
     * exceptions propagate to run. Returns false when every entry failed in those ways or the list
     * is empty.
     */
    private boolean executeRequest(HostConfiguration hostConfig, HttpState state, HttpClient client,
                                   GetMethod get, boolean useSSL, ProxyEntry[] proxyList, URL imageUrl)
        throws IOException, HttpException {
      IOException excptn = null;
      for (int i = 0; i < proxyList.length; i++) {
        final ProxyEntry proxy = proxyList[i];
        try {
          final DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor(deviceId);
          // Type 2 entries send the request through the entry's host, on its HTTPS port when SSL
          // is used. The host configuration is cloned, so the shared one stays free of proxy
          // settings for later attempts.
          if (proxy.getType() == 2) {
            final HostConfiguration hc = (HostConfiguration) hostConfig.clone();
            hc.setProxy(proxy.getHost(), (useSSL ? proxy.getHttpsPort() : proxy.getPort()));
            String domain = null;
            String login = null;
            String password = null;

            DeviceStorageRecord domainRecord = deviceStorage.get("ProxyAuthenticationDomain");
            if (domainRecord != null) {
              domain = (String) domainRecord.getData();
            }

            final DeviceStorageRecord loginRecord = deviceStorage.get("ProxyAuthenticationLogin");
            if (loginRecord != null) {
              login = (String) loginRecord.getData();
            } else {
              // if login field is blank then use System
              // defined defaults
              login = RimPublicProperties.getInstance().getProperty("application.handler.http.proxyUser");
              if (login != null) {
                int seperator = login.indexOf('@');
                if (seperator != -1) {
                  domain = login.substring(seperator + 1);
                  login = login.substring(0, seperator);
                } else {
                  seperator = login.indexOf('\\');
                  if (seperator != -1) {
                    domain = login.substring(0, seperator);
                    login = login.substring(seperator + 1);
                  }
                }
              }
            }

            final DeviceStorageRecord passwordRecord = deviceStorage.get("ProxyAuthenticationPassword");
            if (passwordRecord != null) {
              password = (String) passwordRecord.getData();
            } else {
              password = RimPublicProperties.getInstance().getProperty("application.handler.http.proxyPass");
            }

            final DeviceStorageRecord typeRecord = deviceStorage.get("ProxyAuthenticationType");
            if (typeRecord != null) {
              final String type = (String) typeRecord.getData();
              // Proxy credentials are set only for the Basic, NTLM or Negotiate types. NT
              // credentials use this host's canonical name as the workstation.
              if ("Basic".equalsIgnoreCase(type)) {
                state.setProxyCredentials(null, proxy.getHost(), new UsernamePasswordCredentials(login,
                    password));
              } else if ("NTLM".equalsIgnoreCase(type) || "Negotiate".equalsIgnoreCase(type)) {
                state.setProxyCredentials(null, proxy.getHost(), new NTCredentials(login, password,
                    InetAddress.getLocalHost().getCanonicalHostName(), domain));
              }
            }

            // Cleared so the content credentials do not inherit the proxy's domain, login or
            // password.
            domain = null;
            login = null;
            password = null;

            domainRecord = deviceStorage.get("ContentAuthenticationDomain");
            if (domainRecord != null) {
              domain = (String) domainRecord.getData();
            }

            DeviceStorageRecord loginOrPassRec = deviceStorage.get("ContentAuthenticationLogin");
            if (loginOrPassRec != null) {
              login = (String) loginOrPassRec.getData();
            }

            loginOrPassRec = deviceStorage.get("ContentAuthenticationPassword");
            if (loginOrPassRec != null) {
              password = (String) loginOrPassRec.getData();
            }

            loginOrPassRec = deviceStorage.get("ContentAuthenticationType");
            if (loginOrPassRec != null) {
              final String mode = (String) loginOrPassRec.getData();
              if ("Basic".equalsIgnoreCase(mode)) {
                // Content credentials are scoped to the image's host, not to the page's host.
                state.setCredentials(null, imageUrl.getHost(), new UsernamePasswordCredentials(login,
                    password));
              } else if ("NTLM".equalsIgnoreCase(mode) || "Negotiate".equalsIgnoreCase(mode)) {
                state.setCredentials(null, imageUrl.getHost(), new NTCredentials(login, password, InetAddress
                    .getLocalHost().getCanonicalHostName(), domain));
              }
            }
            client.executeMethod(hc, get, state);
          } else {
            // this is a direct connection attempt
            String domain = null;
            String login = null;
            String password = null;

            // Direct attempts set only content credentials and never read the proxy settings.
            DeviceStorageRecord loginOrPassRec = deviceStorage.get("ContentAuthenticationDomain");
            if (loginOrPassRec != null) {
              domain = (String) loginOrPassRec.getData();
            }

            loginOrPassRec = deviceStorage.get("ContentAuthenticationLogin");
            if (loginOrPassRec != null) {
              login = (String) loginOrPassRec.getData();
            }

            loginOrPassRec = deviceStorage.get("ContentAuthenticationPassword");
            if (loginOrPassRec != null) {
              password = (String) loginOrPassRec.getData();
            }

            loginOrPassRec = deviceStorage.get("ContentAuthenticationType");
            if (loginOrPassRec != null) {
              final String mode = (String) loginOrPassRec.getData();
              if ("Basic".equalsIgnoreCase(mode)) {
                state.setCredentials(null, imageUrl.getHost(), new UsernamePasswordCredentials(login,
                    password));
              } else if ("NTLM".equalsIgnoreCase(mode) || "Negotiate".equalsIgnoreCase(mode)) {
                state.setCredentials(null, imageUrl.getHost(), new NTCredentials(login, password, InetAddress
                    .getLocalHost().getCanonicalHostName(), domain));
              }
            }
            client.executeMethod(hostConfig, get, state);
          }
          // Any completed response counts as success, whatever its status, and is written to the
          // access log with its status code.
          final int statusCode = get.getStatusLine().getStatusCode();
          AccessLog.getInstance().logUrl(deviceId, get.getName(), imageUrl, statusCode);
          proxy.setEnabled(true);
          lastProxy[0] = proxy;
          return true; // connection succeeded. return true

        } catch (UnknownHostException ex) {
          excptn = ex;
        } catch (NoRouteToHostException ex) {
          excptn = ex;
        } catch (ConnectException ex) {
          // could not connect to remote host
          excptn = ex;
        }
        if (excptn != null) {
          // failed to access http server
          AccessLog.getInstance().logUrl(deviceId, get.getName(), imageUrl, -1);
          proxy.setEnabled(false);
          get.releaseConnection();
        }
      }
      return false;
    }
  }

  private static Protocol getHttpsProtocol() {
    return httpsProtocol;
  }

  private static HttpClient getHttpClient() {
    return httpClient;
  }
}
