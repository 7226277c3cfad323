/*
 * The middle level of the hierarchy: ConnectionFailure extends it, and it passes its message
 * unchanged to TransportFault.
 */
package net.rim.transport;

/**
 * The transport connection failed.
 */
public class TransportFailure extends TransportFault
{
    private static final long serialVersionUID = 1L;

    public TransportFailure(String message)
    {
        super(message);
    }
}
