/*
 * Marks a SLIP failure caused by a message the engine cannot accept, as opposed to a processing
 * error. SlipEngineImpl throws it for an unknown SLIP ID and wraps
 * IncompatibleStepMessageException from the STEP layer in it.
 */
package net.rim.protocol.slip;

/**
 * The exception thrown when trying to use the SLIP engine on an incompatible
 * SLIP message.
 */
public class IncompatibleSlipMessageException extends SlipException
{
    /**
     * Creates exception with the specified detailed message.
     * 
     * @param message Detailed message
     */
    public IncompatibleSlipMessageException(final String message)
    {
        super(message);
    }
    
    /**
     * Creates exception with the specified cause.
     *
     * @param cause Cause
     */
    public IncompatibleSlipMessageException(final Throwable cause)
    {
        // This constructor is used to carry an IncompatibleStepMessageException as the cause, so
        // the STEP-level message stays reachable.
        super(cause);
    }
}
