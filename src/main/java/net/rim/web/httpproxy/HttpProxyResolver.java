/*
 * Adapts the shared selector to the resolver interface by turning each URL into a URI for it;
 * refresh does nothing here.
 */
package net.rim.web.httpproxy;

import java.net.URL;
import java.util.List;

/**
 * ProxyResolver backed by HttpProxySelector.
 * 
 */
public class HttpProxyResolver implements ProxyResolver
{
  private static final HttpProxyResolver instance = new HttpProxyResolver();
  private HttpProxySelector              selector = HttpProxySelector.getInstance();

  private HttpProxyResolver()
  {

  }

  /**
   * Return singleton
   */
  public static ProxyResolver getInstance()
  {
    return instance;
  }

  public void refresh()
  {
  // do nothing
  }

  /**
   * Ignores the host argument; any failure, such as a URL that is not a valid URI, yields the
   * no-proxy list.
   */
  public List findProxies(String proxyHost, URL url)
  {
    try {
      return selector.select(url.toURI());
    }
    catch (Exception e) {
      return HttpProxySelector.noProxyList;
    }
  }
}
