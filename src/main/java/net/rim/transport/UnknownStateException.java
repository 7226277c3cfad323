/*
 * A TransportFault, and so an IOException, always carrying the fixed message "Unknown state" and
 * no cause.
 */
package net.rim.transport;

/**
 * A connection's state machine returned an operation the connection cannot run.
 */
public class UnknownStateException extends TransportFault
{
    private static final long serialVersionUID = 1L;

    public UnknownStateException()
    {
        super("Unknown state");
    }
}
