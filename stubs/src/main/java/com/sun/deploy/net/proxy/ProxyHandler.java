/*
 * Stand-in for the proxy handler interface of the Java deployment toolkit (com.sun.deploy), which
 * is not served: only what the server's PAC proxy selector calls.
 */
package com.sun.deploy.net.proxy;

import java.net.URL;

public interface ProxyHandler {

    /**
     * Loads the proxy configuration (e.g. the PAC script at the auto-config URL).
     */
    void init(BrowserProxyInfo info);

    /**
     * @return the proxies to try for the URL, in order; a DIRECT entry has no proxy host
     */
    ProxyInfo[] getProxyInfo(URL url);
}
