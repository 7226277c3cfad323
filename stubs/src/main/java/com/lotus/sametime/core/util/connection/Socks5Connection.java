package com.lotus.sametime.core.util.connection;

import java.net.Proxy;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a connection through a SOCKS 5
 * proxy.
 */
public class Socks5Connection extends Connection {

    public Socks5Connection(String host, int port, String proxyHost, int proxyPort, String proxyUser,
                            String proxyPassword, int timeout, short version) {
        super(new ConnectionInfo("SOCKS5", host, port, Proxy.Type.SOCKS, proxyHost, proxyPort, proxyUser,
                                 proxyPassword, timeout));
    }
}
