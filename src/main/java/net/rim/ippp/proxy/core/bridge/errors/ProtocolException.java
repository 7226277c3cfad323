/*
 * Checked exception that carries only a message text.
 */
package net.rim.ippp.proxy.core.bridge.errors;

public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }
}
