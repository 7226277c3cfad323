package com.lotus.sametime.core.util.connection;

import java.net.Proxy;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a connection through an
 * authenticating HTTP proxy.
 */
public class HybridPollingConnection extends Connection {

    public HybridPollingConnection(String host, short port, boolean winInet, boolean useSsl, String proxyHost,
                                   short proxyPort, boolean resolveLocally, String proxyUser, String proxyPassword,
                                   boolean polling, int timeout) {
        super(new ConnectionInfo("HTTP polling", host, port & 0xFFFF, Proxy.Type.HTTP, proxyHost, proxyPort & 0xFFFF,
                                 proxyUser, proxyPassword, timeout));
    }
}
