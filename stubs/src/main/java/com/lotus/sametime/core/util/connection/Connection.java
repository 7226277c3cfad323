package com.lotus.sametime.core.util.connection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): one way of reaching the
 * community, directly or through a SOCKS or HTTP (CONNECT) proxy.
 */
public abstract class Connection {

    private final ConnectionInfo info;

    protected Connection(ConnectionInfo info) {
        this.info = info;
    }

    public ConnectionInfo getConnectionInfo() {
        return info;
    }

    /** Opens a socket to the community on the host (or to the host this connection names). */
    public Socket connect(String host) throws IOException {
        String to = info.getHost() != null ? info.getHost() : host;
        Socket socket = info.getProxyType() == Proxy.Type.DIRECT ? new Socket()
            : new Socket(new Proxy(info.getProxyType(), new InetSocketAddress(info.getProxyHost(), info.getProxyPort())));
        InetSocketAddress address = info.getProxyType() == Proxy.Type.DIRECT ? new InetSocketAddress(to, info.getPort())
            : InetSocketAddress.createUnresolved(to, info.getPort());
        socket.connect(address, info.getTimeout());
        return socket;
    }
}
