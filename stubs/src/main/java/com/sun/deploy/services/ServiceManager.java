/*
 * Stand-in for the service registry of the Java deployment toolkit (com.sun.deploy), which is
 * not served: only what the server's PAC proxy selector calls. Every platform type gets the same
 * service, whose auto proxy handler runs PAC scripts with Rhino.
 */
package com.sun.deploy.services;

import com.sun.deploy.net.proxy.AutoProxyHandler;
import com.sun.deploy.net.proxy.ProxyHandler;

public final class ServiceManager {

    private static int serviceType;

    private static final Service SERVICE = new Service() {
        @Override
        public ProxyHandler getAutoProxyHandler() {
            return new AutoProxyHandler();
        }
    };

    private ServiceManager() {
    }

    /**
     * Selects the platform service type (e.g. Windows or Unix).
     */
    public static void setService(int type) {
        serviceType = type;
    }

    public static Service getService() {
        return SERVICE;
    }
}
