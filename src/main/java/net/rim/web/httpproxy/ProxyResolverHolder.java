package net.rim.web.httpproxy;

/**
 * Singleton wrapper for ProxyResolver implementations.
 * 
 */
public class ProxyResolverHolder 
{
  private static final ProxyResolverHolder instance = new ProxyResolverHolder();

  private ProxyResolverHolder() {
  }

  /**
   * Returns singleton
   */
  public static ProxyResolverHolder getInstance() {
    return instance;
  }

  /**
   * Return ProxyResolver.
   */
  public ProxyResolver getResolver() {
    return HttpProxyResolver.getInstance();
  }

  /**
   * Refresh internal ProxyResolvers.
   */
  public void refresh() 
  {
    // Delegates to a refresh that does nothing, so the selector's mappings are not reloaded here.
    HttpProxyResolver.getInstance().refresh();
  }
}
