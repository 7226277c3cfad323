/*
 * Contract for choosing proxies by scheme and URL, plus a close hook.
 */
package net.rim.ippp.impl.core.http.proxy;

import java.net.Proxy;
import java.net.URL;
import java.util.List;

public interface ProxyResolver {

  public abstract List<Proxy> selectProxies(String scheme, URL url);

  public abstract void close();

}
