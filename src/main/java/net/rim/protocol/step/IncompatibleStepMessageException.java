/*
 * StepEngineImpl throws this when a STEP message's leading ID differs from its own. Because it is
 * a StepException subclass, handlers must catch it first to tell it apart.
 */
package net.rim.protocol.step;

/**
 * The exception thrown when trying to use the STEP engine on an incompatible
 * STEP message.
 */
public class IncompatibleStepMessageException extends StepException
{
    /**
     * Creates exception with the specified detailed message.
     * 
     * @param message Detailed message
     */
    public IncompatibleStepMessageException(final String message)
    {
        super(message);
    }
}
