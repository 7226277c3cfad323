package net.rim.transport2;

/** Represents an exception thrown by the Transport. */

public class TransportException extends Exception
{

    private Throwable cause;

    TransportException(Throwable t)
    {
        cause = t;
    }



    /**
     * Overridden so callers see the wrapped throwable, which is stored in this class's own field.
     */
    @Override
    public Throwable getCause()
    {
        return cause;
    }

}
