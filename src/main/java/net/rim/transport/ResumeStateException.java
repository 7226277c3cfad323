/*
 * Signals a state-order error: resume is only valid after a suspend. It always carries a fixed
 * message.
 */
package net.rim.transport;

/**
 * A connection was resumed while it was not suspended.
 */
public class ResumeStateException extends TransportFault
{
    private static final long serialVersionUID = 1L;

    public ResumeStateException()
    {
        super("Resumed while not suspended");
    }
}
