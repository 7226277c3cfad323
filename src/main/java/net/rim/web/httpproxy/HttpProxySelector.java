/*
 * Chooses proxies for a URI from an in-memory list of proxy mappings kept in match order,
 * returning the pick of the first mapping that matches. The list is filled at construction and on
 * each refresh, from the admin service's config list when it gives one, or else from the HTTP
 * proxy properties. Loading swaps in a new list, so a scan in progress keeps iterating its own
 * snapshot. With no match, no mappings or a null URI, the shared no-proxy list is returned.
 */
package net.rim.web.httpproxy;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.admin.ProxyMapping;

/**
 * HTTP Proxy Selector. Holds a list of proxy mappings cached in memory. On every new HTTP connection,
 * selects the first matching proxy mapping.
 * 
 */
public class HttpProxySelector extends ProxySelector
{
  private static final HttpProxySelector instance = new HttpProxySelector();

  // no proxy list.
  public static List noProxyList;
  static {
    // Wrapped unmodifiable so callers receiving the shared no-proxy answer cannot add to it.
    List wNoProxyList = new ArrayList();
    wNoProxyList.add(Proxy.NO_PROXY);
    noProxyList = Collections.unmodifiableList(wNoProxyList);
  }

  // mappings holds proxy mappings in match order
  private CopyOnWriteArrayList mappings = new CopyOnWriteArrayList();

  private HttpProxySelector()
  {
    // load mappings on first creation
    refresh();
  }

  /**
   * Return singleton
   */
  public static HttpProxySelector getInstance()
  {
    return instance;
  }

  /**
   * The mappings in use, in match order; the administration pages add to and remove from this list.
   */
  public List getMappings()
  {
    // Returns the live list, not a copy; a later refresh installs a new list object, so a
    // reference kept from before no longer reflects the mappings in use.
    return mappings;
  }

  public List select(URI uri)
  {
    if (mappings.isEmpty() || uri == null) {
      return noProxyList;
    }

    for (Iterator i = mappings.iterator(); i.hasNext();) {
      ProxyMapping w_mapping = (ProxyMapping)i.next();
      // A mapping flagged match-all or default for the URI's scheme wins at once, before its
      // pattern is tried; since the scan stops at the first hit, such a mapping hides every later
      // one.
      if (w_mapping.isMatchAll() || w_mapping.isDefaultForScheme(uri.getScheme())) {
        return w_mapping.select(uri);
      }
      String   uriStr  = uri.toString();
      if (w_mapping.getPattern().equalsIgnoreCase(uriStr) || w_mapping.getCompiledPattern().matcher(uriStr).matches()) {
        return w_mapping.select(uri);
      }
    }
    return noProxyList;
  }

  public void connectFailed(URI uri, SocketAddress sa, IOException ioe)
  {}

  /**
   * Synchronized so two refreshes do not interleave their list swaps; select is not synchronized
   * and reads whichever list is current.
   */
  public synchronized void refresh()
  {
    try {
      AdminService adminService = (AdminService)IPProxyServiceApplication.getServiceBroker().acquireService("Admin");
      // A null admin service leaves the current mappings as they are.
      if (adminService != null) {
        List proxyMappings = adminService.getConfigList(RimPublicProperties.getInstance().getProperty("MDSName",
            "MDS"));
        if (proxyMappings != null) {
          // if we got back a config list, take it.
          mappings = new CopyOnWriteArrayList(proxyMappings);
        }
        else {
          // if we got back a null config list, go check config file.
          loadFromProperties();
        }
      }
    }
    catch (ServiceException2 se2) {
      // fall back to the configured properties.
      loadFromProperties();
    }
  }

  /**
   * Reads the proxy settings from the properties and replaces the mappings with them; if proxying is
   * disabled, clears the mappings.
   */
  private void loadFromProperties()
  {
    RimPublicProperties wRIMProps = RimPublicProperties.getInstance();
    if (wRIMProps.getBooleanProperty("application.handler.http.proxyEnabled", false)) {
      // A new list is started before parsing, so if an exception occurs below, the mappings keep
      // only the entries added before it.
      mappings = new CopyOnWriteArrayList();
      String w_username = wRIMProps.getProperty("application.handler.http.proxyUser", null);
      // A missing user stays null while a missing password becomes an empty string.
      String w_password = wRIMProps.getProperty("application.handler.http.proxyPass", "");
      try {
        if (wRIMProps.getBooleanProperty("application.handler.http.proxyAutoConfig", false)) {
          String w_pacURLStr = wRIMProps.getProperty("application.handler.http.proxyAutoConfigURL", null);
          // Auto-config mode adds one catch-all mapping: with a configured URL its target is PAC
          // followed by that URL, otherwise AUTO.
          ProxyMapping w_proxy = new ProxyMapping(".*", w_pacURLStr == null ? "AUTO" : "PAC " + w_pacURLStr, w_username, w_password);
          mappings.add(w_proxy);
        }
        else {
          String w_HTTPhost = wRIMProps.getProperty("application.handler.http.proxyHost", null);
          int w_HTTPport = wRIMProps.getIntProperty("application.handler.http.proxyPort", -1);
          int w_HTTPSport = wRIMProps.getIntProperty("application.handler.https.proxyPort", -1);
          if (w_HTTPhost != null) {
            if (w_HTTPport != -1) {
              ProxyMapping w_httpProxy = new ProxyMapping("http://.*", "PROXY " + w_HTTPhost + ":" + w_HTTPport, w_username, w_password);
              mappings.add(w_httpProxy);
            }
            if (w_HTTPSport != -1) {
              ProxyMapping w_httpsProxy = new ProxyMapping("https://.*", "PROXY " + w_HTTPhost + ":" + w_HTTPSport, w_username, w_password);
              mappings.add(w_httpsProxy);
            }
          }
        }
      }
      catch (Exception e) {
        // When the failure wraps an InvocationTargetException, the wrapped exception's message is
        // logged instead; if that target is null nothing is logged.
        Throwable cause = e.getCause();
        if (cause instanceof InvocationTargetException) {
          Throwable realCause = ((InvocationTargetException)cause).getTargetException();
          if (realCause != null) {
            String errorMsg = realCause.getMessage();
            SharedLogger.log(LogService.LEVEL_WARN, SharedLogger.getResource("PROXY_MAPPING_ERROR_LOAD_FROM_FILE") + " " + errorMsg);
          }
        }
        else {
          SharedLogger.log(LogService.LEVEL_WARN, SharedLogger.getResource("PROXY_MAPPING_ERROR_LOAD_FROM_FILE") + " " + e.getMessage());
        }
      }
    }
    else {
      // Cleared in place, so references obtained from getMappings also see the empty list.
      mappings.clear();
    }
  }

  /**
   * Builds a fixed set of URIs, then selects proxies for each in a loop with no exit condition,
   * rebuilding the result string every round.
   */
  public static void main(String[] args)
  {
    HttpProxySelector selector = HttpProxySelector.getInstance();
    try {
      URI[] urls = { 
          new URI("http://www.cnn.com/"),
          new URI("http://www.cnn.com/search/"),
          new URI("http://i.a.cnn.net/cnn/.element/ssi/css/1.3/common.css"),
          new URI("http://i.a.cnn.net/cnn/.element/ssi/css/1.5/main.css"),
          new URI("http://rss.cnn.com/rss/cnn_topstories.rss"),
          new URI("http://rss.cnn.com/rss/cnn_latest.rss"),
          new URI("http://www.cnn.com/#ContentArea"),
          new URI("http://www.cnn.com/CNN/Programs/american.morning/"),
          new URI("http://www.cnn.com/CNN/Programs/situation.room/"),
          new URI("http://www.cnn.com/CNN/Programs/lou.dobbs.tonight/"),
          new URI("http://www.cnn.com/CNN/Programs/paula.zahn.now/"),
          new URI("http://www.cnn.com/CNN/Programs/larry.king.live/"),
          new URI("http://www.cnn.com/CNN/Programs/anderson.cooper.360/"),
          new URI("http://www.cnn.com/CNN/Programs/nancy.grace/"),
          new URI("http://www.cnn.com/CNN/Programs/"),
          new URI("http://audience.cnn.com/services/cnn/memberservices/regwall/member_profile.jsp?source=cnn"),
          new URI("http://audience.cnn.com/services/cnn/memberservices/member_register.jsp?pid=&source=cnn&url=http%3A%2F%2Faudience.cnn.com%2Fservices%2Fcnn%2Fmemberservices%2Fregwall%2Fmember_profile.jsp%3Fsource%3Dcnn"),
          new URI("http://search.cnn.com/cnn/search"),
          new URI("http://www.cnn.com/linkto/intl.html"),
          
      };

      StringBuilder sb = null;

      // select proxies for every URI, endlessly
      for (int i = 0;; ++i) {
        sb = new StringBuilder();
        for (URI url : urls) {
          for (Proxy proxy : (List<Proxy>)selector.select(url)) {
            sb.append(proxy.toString()).append(' ');
          }
        }
      }
    }
    catch (URISyntaxException e) {
      e.printStackTrace();
    }
  }

}
