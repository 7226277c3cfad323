/*
 * Base checked exception of the STEP layer. StepEngineImpl wraps SPEKE, stream and security
 * failures in it and throws it directly when MAC verification fails, and
 * IncompatibleStepMessageException extends it.
 */
package net.rim.protocol.step;

/**
 * Signals that an error occured while processing a STEP request.
 */
public class StepException extends Exception
{
    /**
     * Creates exception with no detailed message and no cause.
     */
    public StepException()
    {
        super();
    }
    
    /**
     * Creates exception with the specified cause.
     *
     * @param cause Cause
     */
    public StepException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * Creates exception with the specified detailed message.
     * 
     * @param message Detailed message
     */
    public StepException(final String message)
    {
        super(message);
    }
}
