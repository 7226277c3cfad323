package net.rim.protocol.auth.ticket;

/**
 * The {@link InvalidTokenException} class is thrown when a token is invalid.
 */
public class InvalidTokenException extends TokenException {
    private static final long serialVersionUID = 1L;
    
    /**
     * Construct a new invalid token exception.
     * 
     * @param message
     *            The error message.
     */
    public InvalidTokenException(String message) {
        // Extends TokenException, so callers catching TokenException receive this one too.
        super(message);
    }
}
