/*
 * Stand-in for the platform service of the Java deployment toolkit (com.sun.deploy), which is
 * not served: only what the server's PAC proxy selector calls.
 */
package com.sun.deploy.services;

import com.sun.deploy.net.proxy.ProxyHandler;

public interface Service {

    /**
     * @return the handler that picks proxies from a proxy auto-config (PAC) script
     */
    ProxyHandler getAutoProxyHandler();
}
