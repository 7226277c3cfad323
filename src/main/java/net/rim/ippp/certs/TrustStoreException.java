/*
 * Declares a checked exception that can carry an optional message and nothing else.
 */
package net.rim.ippp.certs;

public class TrustStoreException extends Exception {
    public TrustStoreException() {
    }

    public TrustStoreException(String message) {
        super(message);
    }
}
