/*
 * Stand-in for one proxy choice of the Java deployment toolkit (com.sun.deploy), which is not
 * served: only what the server's PAC proxy selector calls. A choice with neither proxy nor socks
 * host means DIRECT; a missing port is -1.
 */
package com.sun.deploy.net.proxy;

public class ProxyInfo {

    private final String proxy;
    private final int port;
    private final String socksProxy;
    private final int socksPort;

    public ProxyInfo(String proxy, int port, String socksProxy, int socksPort) {
        this.proxy = proxy;
        this.port = port;
        this.socksProxy = socksProxy;
        this.socksPort = socksPort;
    }

    public String getProxy() {
        return proxy;
    }

    public int getPort() {
        return port;
    }

    public String getSocksProxy() {
        return socksProxy;
    }

    public int getSocksPort() {
        return socksPort;
    }
}
