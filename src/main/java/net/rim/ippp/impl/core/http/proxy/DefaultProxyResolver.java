/*
 * A lazily created singleton that answers proxy lookups by converting the URL to a URI and asking
 * the shared HttpProxySelector. The scheme argument is not used. close does nothing.
 */
package net.rim.ippp.impl.core.http.proxy;

import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import net.rim.web.httpproxy.HttpProxySelector;

public class DefaultProxyResolver implements ProxyResolver {

  private static DefaultProxyResolver instance;
  private HttpProxySelector httpProxySelector;

  static {
    instance = null;
  }

  private DefaultProxyResolver() {
    this.httpProxySelector = HttpProxySelector.getInstance();
  }

  /**
   * Synchronized so that concurrent first calls create a single instance.
   */
  public synchronized static ProxyResolver getInstance() {
    if (instance == null) {
      instance = new DefaultProxyResolver();
    }
    return instance;
  }

  public List<Proxy> selectProxies(String scheme, URL url) {
    try {
      URI uri = url.toURI();
      return httpProxySelector.select(uri);
    } catch (URISyntaxException use) {
      // an URL that is no valid URI goes without a proxy
    }
    return HttpProxySelector.noProxyList;
  }

  public void close() {
  }
}
