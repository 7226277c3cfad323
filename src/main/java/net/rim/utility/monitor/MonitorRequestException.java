package net.rim.utility.monitor;

/**
 * Checked exception carrying a detail message.
 */
public class MonitorRequestException extends Exception
{
    /**
     * Constructs a MonitorRequestException.
     *
     * @param msg The extra details about the error.
     */
    public MonitorRequestException(String msg)
    {
        // Only the detail message is kept; no cause is attached.
        super(msg);
    }
}
