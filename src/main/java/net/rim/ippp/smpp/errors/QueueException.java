/*
 * Signals a queue failure as a ProtocolException that carries only a message.
 */
package net.rim.ippp.smpp.errors;

import net.rim.ippp.proxy.core.bridge.errors.ProtocolException;

public class QueueException extends ProtocolException {

    public QueueException(String message) {
        super(message);
    }
}
