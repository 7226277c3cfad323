package net.rim.monitor;

/**
 * <p>
 * An <code>Exception</code> which is thrown when thresholds conflict.
 * </p>
 */

public class ThresholdConflictException extends java.lang.Exception {
    /**
     * Constructs a new <code>ThresholdConflictException</code> with the
     * specified message.
     */
    public ThresholdConflictException(String msg) {
        // Carries only a message; no cause is attached.
        super(msg);
    }
}
