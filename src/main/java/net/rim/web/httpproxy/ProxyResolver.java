package net.rim.web.httpproxy;

import java.net.URL;
import java.util.List;

/**
 * Resolves the proxies to use for a URL.
 * 
 */
public interface ProxyResolver
{
  /**
   * Resolve with URL.
   */
  public List findProxies(String host, URL url);

  /**
   * Refresh this ProxyResolver.
   */
  public void refresh();
}
