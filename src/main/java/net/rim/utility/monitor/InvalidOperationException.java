package net.rim.utility.monitor;

/**
 * Thrown to indicate that the called operation was not valid.
 */
public class InvalidOperationException extends Exception
{
    /**
     * Constructs a new InvalidOperationException with the detail of the cause as the msg.
     *
     * @param msg The extra details about the error.
     */
    public InvalidOperationException(String msg)
    {
        // Only the message is kept; no cause is chained.
        super(msg);
    }
}
