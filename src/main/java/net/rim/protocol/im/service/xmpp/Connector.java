/*
 * Byte-level link that a session writes through; send may throw IOException.
 */
package net.rim.protocol.im.service.xmpp;

import java.io.IOException;

public interface Connector {
    public void send(byte[] bs) throws IOException;

    public void messageCallback(byte[] bs);
}
