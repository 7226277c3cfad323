/*
 * Checked exception. The cause constructor copies the cause's message, and a null cause leaves the
 * message null.
 */
package net.rim.protocol.file.auth;

/**
 * A network file could not be reached, read or written.
 */
public class FileException extends Exception {

    public FileException(String message) {
        super(message);
    }

    public FileException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
