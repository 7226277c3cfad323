/*
 * A lazily created singleton with no state of its own. Both methods forward to the
 * DefaultProxyResolver singleton, so every getResolver call returns the same resolver.
 */
package net.rim.ippp.impl.core.http.proxy;

public class ProxyResolverHolder {

  private static ProxyResolverHolder instance;

  public synchronized static ProxyResolverHolder getInstance() {
    if (null == instance) {
      instance = new ProxyResolverHolder();
    }

    return instance;
  }

  public ProxyResolver getResolver() {
    return DefaultProxyResolver.getInstance();
  }

  public void closeResolver() {
    DefaultProxyResolver.getInstance().close();
  }
}
