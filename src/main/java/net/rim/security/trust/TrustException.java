package net.rim.security.trust;

/**
 * Parent exception class indicating an error during certificate trust validation.
 */
public class TrustException extends Exception {
    /**
     * This is an Exception, not a CertificateException, so it sits outside the TrustFailure
     * hierarchy that the trust managers here throw.
     */
    private static final long serialVersionUID = -2039979612709765303L;

    /**
     * Instantiates a new trust exception.
     */
    public TrustException() {
        super();
    }

    /**
     * Instantiates a new exception with the specified detailed message and root cause.
     * 
     * @param message The detailed message.
     * @param cause The root cause.
     */
    public TrustException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Instantiates a new exception with the specified detailed message.
     * 
     * @param message The detailed message.
     */
    public TrustException(String message) {
        super(message);
    }

    /**
     * Instantiates a new exception with the specified root cause.
     * 
     * @param cause The root cause.
     */
    public TrustException(Throwable cause) {
        super(cause);
    }
}
