package net.rim.protocol.auth.ticket;

/**
 * The {@link TokenException} class is a generic exception that is thrown for
 * errors related to authentication ticket processing.
 */
public class TokenException extends Exception {
    /**
     * Fixed so serialized instances stay compatible while the class fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Construct a new token exception.
     * 
     * @param message
     *            The error message.
     * @param cause
     *            The original cause for this exception.
     */
    public TokenException(String message, Throwable cause) {
        // Keeps the cause, so logs show the underlying failure such as a key store or crypto
        // error.
        super(message, cause);
    }

    /**
     * Construct a new token exception.
     * 
     * @param message
     *            The error message.
     */
    public TokenException(String message) {
        super(message);
    }
}
