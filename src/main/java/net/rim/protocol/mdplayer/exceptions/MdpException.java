/*
 * A checked exception that carries only a message. It has no constructor taking a cause.
 */
package net.rim.protocol.mdplayer.exceptions;

/**
 * Thrown when a datagram cannot be built from, or extended with, its packets.
 */
public class MdpException extends Exception {

    public MdpException(String message) {
        super(message);
    }
}
