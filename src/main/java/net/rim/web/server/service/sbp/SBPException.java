package net.rim.web.server.service.sbp;

/**
 * An {@link Exception} that is thrown when an SBP exception occurs.
 */
public class SBPException extends Exception {

    /**
     * Constructs a new instance with a <tt>null</tt> error message.
     */
    public SBPException() {
        super();
    }

    /**
     * Constructs a new instance with an error message.
     * @param message the error message
     */
    public SBPException(String message) {
        // The message may be null, which gives the same result as the no-argument constructor.
        super(message);
    }

    /**
     * Constructs a new instance with an error message and wrapped {@link Throwable}.
     * @param message the error message
     * @param cause the wrapped {@link Throwable}
     */
    public SBPException(String message, Throwable cause) {
        // This keeps the cause, so the underlying stack trace is reported along with this one. Use
        // this form when wrapping a lower-level failure.
        super(message, cause);
    }

    /**
     * Constructs a new instance with a wrapped {@link Throwable}.
     * @param cause the wrapped {@link Throwable}
     */
    public SBPException(Throwable cause) {
        super(cause);
    }
}
