/*
 * Declares a checked exception that carries no message and no cause.
 */
package net.rim.ippp.frame;

public class ProtocolException extends Exception {

    public ProtocolException() {
        super();
    }
}
