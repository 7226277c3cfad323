package com.lotus.sametime.core.util.connection;

import java.net.Proxy;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a connection through a SOCKS 4
 * proxy.
 */
public class Socks4Connection extends Connection {

    public Socks4Connection(String host, int port, String proxyHost, int proxyPort, String proxyUser, int timeout,
                            short version) {
        super(new ConnectionInfo("SOCKS4", host, port, Proxy.Type.SOCKS, proxyHost, proxyPort, proxyUser, null, timeout));
    }
}
