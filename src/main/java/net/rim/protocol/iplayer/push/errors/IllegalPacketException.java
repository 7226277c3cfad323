/*
 * Holds only a message; unlike the abort and close failures, it carries no device code.
 */
package net.rim.protocol.iplayer.push.errors;

/**
 * A push failed because the device refused the packet as illegal.
 */
public class IllegalPacketException extends Exception {

    public IllegalPacketException(String message) {
        super(message);
    }
}
