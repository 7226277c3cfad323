/*
 * Declares a checked exception with no message or extra state.
 */
package net.rim.ippp.certs;

public class ProxyAuthException extends Exception {
    public ProxyAuthException() {
    }
}
