package com.lotus.sametime.core.util.connection;

import java.net.Proxy;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): where a connection goes and
 * through which proxy.
 */
public class ConnectionInfo {

    private final String kind;

    private final String host;

    private final int port;

    private final Proxy.Type proxyType;

    private final String proxyHost;

    private final int proxyPort;

    private final String proxyUser;

    private final String proxyPassword;

    private final int timeout;

    ConnectionInfo(String kind, String host, int port, Proxy.Type proxyType, String proxyHost, int proxyPort,
                   String proxyUser, String proxyPassword, int timeout) {
        this.kind = kind;
        this.host = host;
        this.port = port;
        this.proxyType = proxyType;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
        this.timeout = timeout;
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }

    Proxy.Type getProxyType() {
        return proxyType;
    }

    String getProxyHost() {
        return proxyHost;
    }

    int getProxyPort() {
        return proxyPort;
    }

    int getTimeout() {
        return timeout;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String toString() {
        return kind + " connection: host = " + host + ", port = " + port
            + (proxyHost == null ? "" : ", proxy = " + proxyHost + ":" + proxyPort + ", proxy user = " + proxyUser
               + ", proxy password = " + proxyPassword);
    }
}
