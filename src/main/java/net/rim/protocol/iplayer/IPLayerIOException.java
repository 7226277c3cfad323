/*
 * IOException subtype that carries only a message, with no cause.
 */
package net.rim.protocol.iplayer;

import java.io.IOException;

public class IPLayerIOException extends IOException {

    public IPLayerIOException(String message) {
        super(message);
    }
}
