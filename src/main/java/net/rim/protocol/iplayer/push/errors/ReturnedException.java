/*
 * Holds only a message; unlike the abort and close failures, it records no device code.
 */
package net.rim.protocol.iplayer.push.errors;

/**
 * A push failed because the packet came back: the device is out of coverage.
 */
public class ReturnedException extends Exception {

    public ReturnedException(String message) {
        super(message);
    }
}
