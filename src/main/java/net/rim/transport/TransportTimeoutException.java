/*
 * A TransportFault whose message comes from the thrower, so it can name what timed out.
 */
package net.rim.transport;

/**
 * The connection timed out.
 */
public class TransportTimeoutException extends TransportFault
{
    private static final long serialVersionUID = 1L;

    public TransportTimeoutException(String message)
    {
        super(message);
    }
}
