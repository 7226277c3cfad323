/*
 * Checked exception for transport failures, with the four standard constructors for a message, a
 * cause, both or neither.
 */
package net.rim.utility.transport.http;

public class TransportException extends Exception
{
    public TransportException()
    {
        super();
    }

    public TransportException(String message)
    {
        super(message);
    }

    public TransportException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public TransportException(Throwable cause)
    {
        super(cause);
    }
}
