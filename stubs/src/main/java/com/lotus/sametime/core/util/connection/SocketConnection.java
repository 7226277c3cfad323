package com.lotus.sametime.core.util.connection;

import java.net.Proxy;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): a direct TCP connection to the
 * community port.
 */
public class SocketConnection extends Connection {

    public SocketConnection(int port, int timeout) {
        super(new ConnectionInfo("Socket", null, port, Proxy.Type.DIRECT, null, 0, null, null, timeout));
    }
}
