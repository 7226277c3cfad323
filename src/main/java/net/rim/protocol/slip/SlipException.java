/*
 * Base checked exception of the SLIP layer. SlipEngineImpl wraps lower-level failures in it, and
 * IncompatibleSlipMessageException extends it, so catching SlipException also covers incompatible
 * messages.
 */
package net.rim.protocol.slip;

/**
 * Signals that an error occured while processing a SLIP request.
 */
public class SlipException extends Exception
{
    /**
     * Creates exception with the specified cause.
     *
     * @param cause Cause
     */
    public SlipException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * Creates exception with the specified detailed message.
     * 
     * @param message Detailed message
     */
    public SlipException(final String message)
    {
        super(message);
    }
}
