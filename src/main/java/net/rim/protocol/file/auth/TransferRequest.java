/*
 * Checked FileException subtype holding only a message, so it can be caught as a FileException.
 */
package net.rim.protocol.file.auth;

/**
 * A request for a network file was refused.
 */
public class TransferRequest extends FileException {
    private static final long serialVersionUID = 1L;

    public TransferRequest(String message) {
        super(message);
    }
}
