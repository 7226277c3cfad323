/*
 * Transport-package subtype of the bridge ProtocolException that only passes its message up.
 */
package net.rim.ippp.transport.error;

public class ProtocolException extends net.rim.ippp.proxy.core.bridge.errors.ProtocolException{

    public ProtocolException(String s) {
        super(s);
    }
}
