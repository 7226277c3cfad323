package com.lotus.sametime.core.util.connection;

import java.net.Proxy;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a connection tunnelled through
 * an HTTP proxy.
 */
public class HttpConnection extends Connection {

    public HttpConnection(String host, int port, int timeout, String proxyHost, int proxyPort) {
        super(new ConnectionInfo("HTTP", host, port, Proxy.Type.HTTP, proxyHost, proxyPort, null, null, timeout));
    }
}
