package com.lotus.sametime.core.util.connection;

import java.net.Proxy;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a connection tunnelled through
 * an HTTPS proxy, to the given host or to the host of the login.
 */
public class HttpsConnection extends Connection {

    public HttpsConnection(String host, int port, String proxyHost, int proxyPort, String proxyUser,
                           String proxyPassword, int timeout) {
        super(new ConnectionInfo("HTTPS", host, port, Proxy.Type.HTTP, proxyHost, proxyPort, proxyUser,
                                 proxyPassword, timeout));
    }

    public HttpsConnection(int port, String proxyHost, int proxyPort, String proxyUser, String proxyPassword,
                           int timeout) {
        this(null, port, proxyHost, proxyPort, proxyUser, proxyPassword, timeout);
    }
}
