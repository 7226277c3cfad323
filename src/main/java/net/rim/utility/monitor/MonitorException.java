package net.rim.utility.monitor;

/**
 * An exception that indicates a problem occurred recording some monitored data.
 */
public class MonitorException extends Exception
{
    /**
     * Constructs an MonitorException with no detail message.
     */
    public MonitorException()
    {
        // The detail message stays null.
        super();
    }

    /**
     * Constructs an MonitorException with the detail of the cause as the msg.
     *
     * @param msg A detail message for the exception.
     */
    public MonitorException(String msg)
    {
        // The message is passed through unchanged as the detail message.
        super(msg);
    }

    public MonitorException(Throwable cause)
    {
        // The cause's toString() becomes the detail message.
        super(cause);
    }
}
