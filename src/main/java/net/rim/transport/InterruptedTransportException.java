/*
 * A TransportFault, and so an IOException, whose message is always "Interrupted" and which carries
 * no cause.
 */
package net.rim.transport;

/**
 * Waiting for the transport was interrupted.
 */
public class InterruptedTransportException extends TransportFault
{
    private static final long serialVersionUID = 1L;

    public InterruptedTransportException()
    {
        super("Interrupted");
    }
}
