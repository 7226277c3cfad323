/*
 * Checked exception with a message and an optional cause; the no-argument form supplies a fixed
 * message, and the cause-only form reuses the cause's message.
 */
package net.rim.protocol.im.exception;

/**
 * The IM gateway's checked exception: a request to an IM service, or a packet from the device,
 * that could not be carried out.
 */
public class CwaException extends Exception {

    /**
     * With no argument, the message is "SERVER ERROR".
     */
    public CwaException() {
        super("SERVER ERROR");
    }

    public CwaException(String message) {
        super(message);
    }

    public CwaException(String message, Throwable cause) {
        super(message, cause);
    }

    public CwaException(Throwable cause) {
        // A null cause leaves both the message and the cause null.
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
