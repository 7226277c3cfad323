package net.rim.ecmascript.runtime;

/**
 * Internal representation for the InternalError objects.
 */
public class ESInternalError extends ESError
{
    /**
     * Creates an error object named "InternalError" with the given message.
     */
    public ESInternalError(String message)
    {
        super("InternalError", message);
    }
}
