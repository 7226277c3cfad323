/*
 * Manages the secondary image fetches for one page request: callers hand it image URLs, it limits
 * how many are accepted, and it schedules fetch jobs on the shared HttpFetcherJobPool. The
 * constructor copies the page's headers into a template HttpRequest and reads per-device settings
 * such as cookies, cache directives, the threshold and the direct-fetch mode. queueUrl records
 * each URL in pendingUrls and queuedUrls, and checkRunningJobs moves queued URLs into jobs, never
 * letting runningJobs pass maxThreads. Results come back through the results Vector, whose monitor
 * serves wait/notify, and takeResult drains it until hasPendingUrls turns false. The static
 * helpers rewrite cookie headers, and the log methods emit latency events.
 */
package net.rim.protocol.http.content.transcoder.html;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogConstants;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcherJobPool;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.BrowserState;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.httpproxy.ProxyResolverHolder;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpState;
import net.rim.shared.service.log.LogService;

public final class ImageFetchSession
{
  URL baseUrl;

  /**
   * Holds finished ImageResult objects in arrival order. Its monitor guards the list and wakes
   * takeResult, and it is always taken before the lock field, never while holding it.
   */
  Vector results = new Vector();
  /**
   * URLs accepted by queueUrl whose result has not yet been taken, whether they are still queued
   * or being fetched. It is guarded by lock.
   */
  private Vector pendingUrls = new Vector();
  /**
   * URLs accepted but not yet handed to a job, consumed first-in first-out by checkRunningJobs. It
   * is guarded by lock.
   */
  private Vector queuedUrls = new Vector();
  /**
   * Guards pendingUrls, queuedUrls, remainingThreshold and runningJobs.
   */
  ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
  boolean shutdown;

  Hashtable requestHeaders;
  /**
   * How many more URLs queueUrl will accept. It is decremented once per accepted URL.
   */
  private int remainingThreshold;
  String cookie;
  String cookie2;
  boolean cookieSupport;
  HttpHeader setCookieHeader;
  HttpHeader setCookie2Header;
  boolean trustAll = false;
  /**
   * Defaults to 10 * 1024 * 1024 = 10485760 when the property is absent.
   */
  static int maxContentLength;
  String profile;
  String userAgent;
  String cacheControl;
  String pragma;
  /**
   * When "true", direct fetch is always used. When the property is absent, direct fetch depends on
   * the stored authentication types.
   */
  private static String imageFetcherHandler = null;
  static String mdsName;
  String deviceId;
  String connectionId;
  private static boolean latencyLogging;
  private boolean unlimitedThreshold;
  private RimPublicProperties properties;
  /**
   * Counts jobs this session scheduled successfully, and is compared with maxThreads before each
   * new schedule.
   */
  int runningJobs;
  private int maxThreads;
  BrowserState bsmSession;
  int maxImageSize = 100000;
  AuthenticatedProxy proxyHandler;
  private List cookieList;
  private boolean directFetch;

  /**
   * These values are read once per class load, so they are shared by every session.
   */
  static
  {
    imageFetcherHandler = RimPublicProperties.getInstance().getProperty("application.handler.rim.imagefetcher");
    maxContentLength = RimPublicProperties.getInstance().getIntProperty("application.handler.http.maxContentLength", 10 * 1024 * 1024);
    mdsName = RimPublicProperties.getInstance().getProperty("MDSName");
    latencyLogging = RimPublicProperties.getInstance().getBooleanProperty("Latency.logging", false);
  }

  public ImageFetchSession(Hashtable headers, URL url)
  {
    // default
    int threshold = 7;

    requestHeaders = headers;
    request = new HttpRequest();

    // HttpHeader values are copied as they are, and any other value is cast to String and wrapped.
    // A value of another type would throw ClassCastException here.
    for (Enumeration keysEnum = requestHeaders.keys(); keysEnum.hasMoreElements();)
    {
      String key = (String) keysEnum.nextElement();
      Object value = requestHeaders.get(key);
      if (value instanceof HttpHeader)
        request.setHeader((HttpHeader) value);
      else
        request.setHeader(new HttpHeader(key, (String) value));
    }

    try
    {
      String proto = url.getProtocol();
      request.setSecure("https".equalsIgnoreCase(proto));

      int port = url.getPort();
      if ((proto.equals("https")) && (port == 443))
        port = -1;
      else if ((proto.equals("http")) && (port == 80))
        port = -1;
      baseUrl = new URL(proto, url.getHost(), port, url.getFile());
      request.setRequestURI(baseUrl.getPath());
      request.setMethod("GET");
    }
    catch (MalformedURLException e)
    {
    }

    remainingThreshold = threshold;
    String thresholdHeader = (String) requestHeaders.get("x-rim-image-threshold");
    if (thresholdHeader != null)
    {
      try
      {
        // When parseInt throws, the field keeps the default of 7, so "abc" behaves like no header.
        // "-3" parses but is then reset to 7 below.
        remainingThreshold = Integer.parseInt(thresholdHeader);
      }
      catch (Exception e)
      {
      }
      if (remainingThreshold < 0)
        remainingThreshold = threshold;
    }
    // This is fixed here. Although queueUrl still decrements from Integer.MAX_VALUE, the flag
    // stays true.
    unlimitedThreshold = (remainingThreshold == Integer.MAX_VALUE);

    properties = RimPublicProperties.getInstance();

    HttpHeader header = request.getHeader("User-Agent");
    if (header != null)
      userAgent = header.getValue();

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
    // The assignment inside the condition sets deviceId when the header exists, and the
    // empty-string fallback covers both a missing header and a null value.
    if ((header == null) || ((deviceId = header.getValue()) == null))
      deviceId = "";

    header = request.getHeader("x-rim-connectionid");
    if ((header == null) || ((connectionId = header.getValue()) == null))
      connectionId = "";

    header = request.getHeader("x-rim-bsm-id");
    String bsmId = null;
    if (header != null)
      bsmId = header.getValue();

    // The lookup uses the device id, which may be "", and the bsm id, which may be null.
    bsmSession = BrowserState.lookupSession(deviceId, bsmId);

    cookieSupport = properties.getBooleanProperty("application.handler.http.CookieSupport", false);

    header = request.getHeader("Accept");
    if (header != null)
    {
      String accept = header.getCombinedValues();
      if ((cookieSupport) && (accept != null))
      {
        // Cookie support is switched off when the Accept header lists either script content type.
        if ((accept.indexOf("application/x-javascript") >= 0) || (accept.indexOf("application/vnd.rim.jscriptc") >= 0))
        {
          cookieSupport = false;
        }
      }
    }
    HttpHeader via = request.getHeader("x-rim-via");
    if ((cookieSupport) && (via != null))
    {
      String viaValue = via.getValue();
      // Only the text between the first '(' and the first ')' is examined. Cookie support is
      // switched off when its ';'-separated attribute named cookie equals "1", as in
      // "(cookie=1;x=2)".
      int start = viaValue.indexOf("(");
      int end = viaValue.indexOf(")");
      if ((start != -1) && (end != -1))
      {
        cookieSupport = !"1".equals(ProtocolUtilities.getAttributeValue(viaValue.substring(start + 1, end), "cookie", ";"));
      }
    }
    maxThreads = properties.getIntProperty("application.handler.http.imagefetch.maxthread", 4);

    header = request.getHeader("x-rim-trust-all");
    if (header != null) {
      trustAll = true;
    }
    DeviceStorageInterface deviceStorage = DeviceStorage.getDeviceStorageFor(deviceId);
    DeviceStorageRecord proxyAuthRecord = deviceStorage.get("ProxyAuthenticationType");
    DeviceStorageRecord serverAuthRecord = deviceStorage.get("ContentAuthenticationType");
    // The check is true when either stored authentication type exists and is anything other than
    // "basic", ignoring case, for example "NTLM". The stored data is cast to String.
    boolean nonBasicAuthNeeded = (((proxyAuthRecord != null) && (!((String) proxyAuthRecord.getData()).equalsIgnoreCase("basic"))) || 
      ((serverAuthRecord != null) && (!((String) serverAuthRecord.getData()).equalsIgnoreCase("basic"))));

    // An explicit property value other than "true", such as "false", turns direct fetch off
    // whatever the authentication types are.
    directFetch = ("true".equalsIgnoreCase(imageFetcherHandler)) || ((imageFetcherHandler == null) && (nonBasicAuthNeeded));

    // Only the non-direct mode asks the resolver about this MDS name and baseUrl. The result is
    // kept in cookieList, which stays null in direct mode.
    if (!directFetch)
      cookieList = ProxyResolverHolder.getInstance().getResolver().findProxies(mdsName, baseUrl);
  }

  public void setBaseURL(URL url) {
    // This changes the base used by getResolvedUrl, queueUrl and addCookies, but not the request
    // URI set in the constructor.
    baseUrl = url;
  }

  public boolean isThresholdUnlimited() {
    return unlimitedThreshold;
  }

  /**
   * The flag is set first. Then the results are cleared and any waiter in takeResult is woken, and
   * its pending check then sees an empty list and returns null. The results monitor is released
   * before the write lock is taken, which keeps the results-then-lock order.
   */
  public void shutdown()
  {
    shutdown = true;

    synchronized (results)
    {
      results.removeAllElements();
      results.notifyAll();
    }
    lock.writeLock().lock();
    try
    {
      pendingUrls.removeAllElements();
      queuedUrls.removeAllElements();
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  /**
   * Clears everything shutdown clears, but leaves the shutdown flag alone. It also leaves
   * remainingThreshold and runningJobs unchanged, so a reset session does not get its threshold
   * back.
   */
  public void reset()
  {
    synchronized (results)
    {
      results.removeAllElements();
      results.notifyAll();
    }
    lock.writeLock().lock();
    try
    {
      pendingUrls.removeAllElements();
      queuedUrls.removeAllElements();
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  /**
   * This stays true until takeResult has removed each accepted URL's result, so a caller can loop
   * on it together with takeResult.
   */
  public boolean hasPendingUrls()
  {
    lock.readLock().lock();

    try {
      return pendingUrls.size() > 0;
    }
    finally
    {
      lock.readLock().unlock();
    }
  }

  /**
   * Returns null at once when nothing is pending. Otherwise it waits once for up to timeout ms if
   * the list is empty, where a timeout of 0 waits until notified, and it may still return null on
   * timeout or interrupt. An interrupt is swallowed, and the thread's interrupt status is left
   * cleared.
   */
  public ImageResult takeResult(long timeout)
  {
    synchronized (results)
    {
      lock.readLock().lock();
      try
      {
        if (pendingUrls.size() <= 0)
          return null;
      }
      finally
      {
        lock.readLock().unlock();
      }

      if (results.isEmpty())
      {
        try
        {
          results.wait(timeout);
        }
        catch (InterruptedException e)
        {
        }
      }

      if (!results.isEmpty()) {
        // The oldest result is taken, and its location string is removed from pendingUrls so
        // hasPendingUrls can reach false.
        ImageResult result = (ImageResult) results.remove(0);
        lock.writeLock().lock();
        try
        {
          pendingUrls.remove(result.getLocation());
        }
        finally
        {
          lock.writeLock().unlock();
        }
        return result;
      }

      return null;
    }
  }

  public String getResolvedUrl(String loc)
  {
    try
    {
      return new URL(baseUrl, loc).toString();
    }
    catch (MalformedURLException e)
    {
    }
    return loc;
  }

  /**
   * Rejects a URL that is already pending, by exact string before resolution, one that arrives
   * after the threshold is used up, or one that does not resolve against baseUrl. With the default
   * of 7, seven distinct URLs are accepted and the eighth returns false.
   */
  public boolean queueUrl(String url)
  {
    lock.writeLock().lock();

    try
    {
      if (pendingUrls.contains(url)) {
        return false;
      }

      if (remainingThreshold <= 0) {
        return false;
      }

      try
      {
        new URL(baseUrl, url);
      }
      catch (MalformedURLException e) {
        return false;
      }

      remainingThreshold -= 1;
      pendingUrls.addElement(url);
      queuedUrls.addElement(url);
      // the write lock is released while jobs are scheduled and taken back afterwards
      lock.writeLock().unlock();
      try
      {
        checkRunningJobs();
      }
      finally
      {
        lock.writeLock().lock();
      }
      return true;
    }
    finally
    {
      lock.writeLock().unlock();
    }
  }

  /**
   * Does nothing while the pool is not running, and the URLs stay in queuedUrls until a later
   * call.
   */
  void checkRunningJobs()
  {
    if (!HttpFetcherJobPool.getInstance().isRunning())
    {
      return;
    }
    lock.readLock().lock();
    try
    {
      while ((queuedUrls.size() > 0) && (runningJobs < maxThreads))
      {
        // A ReentrantReadWriteLock cannot upgrade a read hold to a write hold, so the read lock is
        // released first, and the condition is checked again because another thread may have
        // changed it in the gap.
        lock.readLock().unlock();
        lock.writeLock().lock();
        try
        {
          if ((queuedUrls.size() > 0) && (runningJobs < maxThreads))
          {
            String imgUrl = (String)queuedUrls.remove(0);
            if (directFetch)
            {
              if (HttpFetcherJobPool.getInstance().scheduleJob(new ImageFetchJob2(this, imgUrl)))
              {
                runningJobs += 1;
              }
              else
              {
                // When scheduling fails, a result with no content and -1 sizes is posted so
                // takeResult still clears this URL from pendingUrls. The write lock is dropped
                // first so the results monitor is never entered while holding it.
                lock.writeLock().unlock();
                try
                {
                  synchronized (results)
                  {
                    results.add(new ImageResult(imgUrl, null, null, -1, -1));
                    results.notifyAll();
                  }
                }
                finally
                {
                  lock.writeLock().lock();
                }
              }
            }
            else if (HttpFetcherJobPool.getInstance().scheduleJob(new ImageFetchJob2(this, imgUrl)))
            {
              runningJobs += 1;
            }
            else
            {
              lock.writeLock().unlock();
              try
              {
                synchronized (results)
                {
                  results.add(new ImageResult(imgUrl, null, null, -1, -1));
                  results.notifyAll();
                }
              }
              finally
              {
                lock.writeLock().lock();
              }
            }
          }
        }
        finally
        {
          // Downgrade step: the read lock is taken before the write lock is released, so the loop
          // condition is always read under a lock.
          lock.readLock().lock();
          lock.writeLock().unlock();
        }
      }
    }
    finally
    {
      lock.readLock().unlock();
    }
  }

  /**
   * Splits on ';' and skips parts without '=' and names that start with '$'. Only the first '='
   * separates, so "a=1; $Path=/x; t=x=y" adds a=1 and t with value x=y. Each cookie gets baseUrl's
   * host and path "/", and is marked secure for https. A cookie that fails to build is skipped.
   */
  HttpState addCookies(HttpState state, String cookies, Set cookieList)
  {
    String[] cs = cookies.split(";");
    for (int i = 0; i < cs.length; i++) {
      String c = cs[i].trim();
      int index = c.indexOf('=');
      if (index != -1) {
        String name = c.substring(0, index);
        String value = c.substring(index + 1);
        if (!name.startsWith("$")) {
          try
          {
            Cookie cookie = new Cookie(baseUrl.getHost(), name, value, "/", null, baseUrl.getProtocol().equals("https"));

            cookieList.add(cookie);
            state.addCookie(cookie);
          } catch (Exception e) {
          }
        }
      }
    }
    return state;
  }

  /**
   * Caching is refused when either header contains "no-cache" in any letter case. For example,
   * Cache-Control "max-age=0, No-Cache" gives false.
   */
  final boolean allowCache()
  {
    String noCache = "No-Cache".toLowerCase();

    boolean cacheControlCheck = (cacheControl == null) || (cacheControl.toLowerCase().indexOf(noCache) < 0);

    boolean pragmaCheck = (pragma == null) || (pragma.toLowerCase().indexOf(noCache) < 0);

    return (cacheControlCheck) && (pragmaCheck);
  }

  /**
   * The latency event needs both the Latency.logging property and debug level, while the stack
   * trace depends only on TranscoderLogger's debug level. The message falls back to toString when
   * getMessage is null.
   */
  final void logFetchError(String imageUrl, Throwable t)
  {
    if ((latencyLogging) && (LogHelper.isLoggingEnabled(LogService.LEVEL_DEBUG)))
    {
      PaneLogAttribute logAttribute = new PaneLogAttribute(ResourceKeys.logPrefix);
      logAttribute.appendPair(TranscoderLogConstants.EVENT_KEY, "ImageFetchError");

      logAttribute.appendPair(TranscoderLogConstants.devicePin, deviceId);
      logAttribute.appendPair(TranscoderLogConstants.connectionId, connectionId);
      logAttribute.appendPair(TranscoderLogConstants.requestUrl, imageUrl);

      if (t != null)
      {
        String errorMsg = t.getMessage() != null ? t.getMessage() : t.toString();

        logAttribute.appendPair(TranscoderLogConstants.errorMessage, errorMsg);
      }

      LogHelper.log(LogService.LEVEL_DEBUG, logAttribute);
    }
    if ((t != null) && (TranscoderLogger.isLoggingEnabled(LogService.LEVEL_DEBUG)))
      TranscoderLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
  }

  /**
   * Returns false for length, type, connection, proxy and cache-trace headers and for the x-rim
   * set-cookie headers, so only the remaining response headers count as pass-through.
   */
  static boolean isPassThroughHeader(String name)
  {
    return (!name.equalsIgnoreCase("Content-Length")) && (!name.equalsIgnoreCase("Content-Type")) && (!name.equalsIgnoreCase("x-rim-image-original-size")) && (!name.equalsIgnoreCase("Connection")) && (!name.equalsIgnoreCase("Server")) && (!name.equalsIgnoreCase("X-Cache")) && (!name.startsWith("X-Squid-")) && (!name.equalsIgnoreCase("Via")) && (!name.equalsIgnoreCase("Proxy-Connection")) && (!name.equalsIgnoreCase("Accept-Ranges")) && (!name.equalsIgnoreCase("x-rim-set-cookie")) && (!name.equalsIgnoreCase("x-rim-set-cookie2"));
  }

  /**
   * Splits into one value per cookie, drops $Version segments, and attaches every other '$'
   * segment to the cookie before it without its '$'. For example, "$Version=1; a=1; $Path=/; b=2"
   * gives "a=1; Path=/" and "b=2". The values are returned as a chain of same-named headers linked
   * by setNextHeader.
   */
  public static HttpHeader toCookieHeader(String name, String v)
  {
    Vector vs = new Vector();
    StringBuilder sb = null;
    String[] values = v.split(";");
    for (String value : values) {
      value = value.trim();

      if (!value.startsWith("$Version")) {
        if (value.startsWith("$"))
        {
          if (sb == null)
            sb = new StringBuilder();
          sb.append("; ");
          sb.append(value.substring(1));
        }
        else
        {
          if (sb != null)
            vs.add(sb.toString());
          sb = new StringBuilder(value);
        }
      }
    }
    if (sb != null) {
      vs.add(sb.toString());
    }
    // The first header always exists, so when no values were collected the result has no name or
    // value set.
    HttpHeader headerFirst = new HttpHeader();
    HttpHeader header = headerFirst;
    for (int i = 0; i < vs.size(); i++) {
      header.setName(name);
      header.setValue((String)vs.get(i));
      if (i == vs.size() - 1) {
        break;
      }
      HttpHeader pH = new HttpHeader();
      header.setNextHeader(pH);
      header = pH;
    }

    return headerFirst;
  }

  /**
   * Works in the opposite direction to toCookieHeader. Path, domain and port segments, in any
   * case, gain a '$' and stay with the cookie before them, while any other segment starts a new
   * value. For example, "a=1; Path=/; b=2" gives "a=1; $Path=/" and "b=2". Only segments starting
   * with "$Version" in that exact case are dropped.
   */
  public static HttpHeader toSetCookieHeader(String name, String v)
  {
    Vector vs = new Vector();
    StringBuilder sb = null;
    String[] values = v.split(";");
    for (String value : values) {
      value = value.trim();

      if (!value.startsWith("$Version")) {
        String value2 = value.toLowerCase();
        if ((value2.startsWith("path=")) || (value2.startsWith("domain=")) || (value2.startsWith("port=")))
        {
          if (sb == null)
            sb = new StringBuilder();
          sb.append("; $");
          sb.append(value);
        }
        else
        {
          if (sb != null)
            vs.add(sb.toString());
          sb = new StringBuilder(value);
        }
      }
    }
    if (sb != null) {
      vs.add(sb.toString());
    }
    HttpHeader headerFirst = new HttpHeader();
    HttpHeader header = headerFirst;
    for (int i = 0; i < vs.size(); i++) {
      header.setName(name);
      header.setValue((String)vs.get(i));
      if (i == vs.size() - 1) {
        break;
      }
      HttpHeader pH = new HttpHeader();
      header.setNextHeader(pH);
      header = pH;
    }

    return headerFirst;
  }

  /**
   * Produces one string instead of a header chain. Path, domain and port segments are written as
   * "; $" plus the segment, while other segments are each followed by "; ".
   */
  public static String formatCookieValue(String v)
  {
    StringBuilder builder = new StringBuilder();
    String[] values = v.split(";");
    for (String value : values) {
      value = value.trim();

      String value2 = value.toLowerCase();
      if ((value2.startsWith("path=")) || (value2.startsWith("domain=")) || (value2.startsWith("port=")))
      {
        builder.append("; $");
        builder.append(value);
      }
      else
      {
        builder.append(value);
        builder.append("; ");
      }

    }

    int len = builder.length();
    // When the text ends with the "; " separator, this delete removes only the character at len-2,
    // which is the ';'.
    if (builder.lastIndexOf("; ") == len - 2) {
      builder.delete(len - 2, len - 1);
    }
    return builder.toString();
  }

  /**
   * Stops the shared pool for every session. After that, checkRunningJobs returns early and leaves
   * URLs queued.
   */
  public static void stopJobPool() throws InterruptedException {
    HttpFetcherJobPool.getInstance().stop();
  }

  /**
   * Like the other latency events, this is emitted only when Latency.logging is set and debug
   * logging is on. The URL is wrapped in double quotes.
   */
  final void logSecondarySent(String imageUrl)
  {
    if ((latencyLogging) && (LogHelper.isLoggingEnabled(LogService.LEVEL_DEBUG)))
    {
      PaneLogAttribute logAttribute = new PaneLogAttribute(ResourceKeys.logPrefix);
      logAttribute.appendPair(TranscoderLogConstants.EVENT_KEY, "SentToServer");

      logAttribute.appendPair(TranscoderLogConstants.devicePin, deviceId);
      logAttribute.appendPair(TranscoderLogConstants.connectionId, connectionId);
      logAttribute.appendPair(TranscoderLogConstants.requestUrl, "\"" + imageUrl + "\"");

      LogHelper.log(LogService.LEVEL_DEBUG, logAttribute);
    }
  }

  final void logReceivedFromServer(String imageUrl, int responseCode, long contentSize, String contentType)
  {
    if ((latencyLogging) && (LogHelper.isLoggingEnabled(LogService.LEVEL_DEBUG)))
    {
      PaneLogAttribute logAttribute = new PaneLogAttribute(ResourceKeys.logPrefix);
      logAttribute.appendPair(TranscoderLogConstants.EVENT_KEY, "ReceivedFromServer");

      logAttribute.appendPair(TranscoderLogConstants.devicePin, deviceId);
      logAttribute.appendPair(TranscoderLogConstants.connectionId, connectionId);
      logAttribute.appendPair(TranscoderLogConstants.requestUrl, "\"" + imageUrl + "\"");

      logAttribute.appendLong(TranscoderLogConstants.contentLength, contentSize);
      logAttribute.appendPair(TranscoderLogConstants.contentType, contentType);

      // The int response code is logged as a long value.
      logAttribute.appendLong(TranscoderLogConstants.responseCode, responseCode);

      LogHelper.log(LogService.LEVEL_DEBUG, logAttribute);
    }
  }

  final void logSentToTranscoder(String imageUrl, int contentSize, String contentType)
  {
    if ((latencyLogging) && (LogHelper.isLoggingEnabled(LogService.LEVEL_DEBUG)))
    {
      PaneLogAttribute logAttribute = new PaneLogAttribute(ResourceKeys.logPrefix);
      logAttribute.appendPair(TranscoderLogConstants.EVENT_KEY, "SentToTranscoder");

      logAttribute.appendPair(TranscoderLogConstants.devicePin, deviceId);
      logAttribute.appendPair(TranscoderLogConstants.connectionId, connectionId);
      logAttribute.appendPair(TranscoderLogConstants.requestUrl, "\"" + imageUrl + "\"");

      logAttribute.appendLong(TranscoderLogConstants.contentLength, contentSize);
      logAttribute.appendPair(TranscoderLogConstants.contentType, contentType);

      LogHelper.log(LogService.LEVEL_DEBUG, logAttribute);
    }
  }

  void logReceivedFromTranscoder(String imageUrl, long contentSize, String contentType)
  {
    if ((latencyLogging) && (LogHelper.isLoggingEnabled(LogService.LEVEL_DEBUG)))
    {
      PaneLogAttribute logAttribute = new PaneLogAttribute(ResourceKeys.logPrefix);
      logAttribute.appendPair(TranscoderLogConstants.EVENT_KEY, "ReceivedFromTranscoder");

      logAttribute.appendPair(TranscoderLogConstants.devicePin, deviceId);
      logAttribute.appendPair(TranscoderLogConstants.connectionId, connectionId);
      logAttribute.appendPair(TranscoderLogConstants.requestUrl, "\"" + imageUrl + "\"");

      logAttribute.appendLong(TranscoderLogConstants.contentLength, contentSize);
      logAttribute.appendPair(TranscoderLogConstants.contentType, contentType);

      LogHelper.log(LogService.LEVEL_DEBUG, logAttribute);
    }
  }

  /**
   * This is the template request built in the constructor from the page's headers, with method GET
   * and the rebuilt path.
   */
  HttpRequest request;
}
