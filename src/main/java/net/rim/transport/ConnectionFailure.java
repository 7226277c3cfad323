/*
 * Extends TransportFailure, so handlers for TransportFailure or IOException also catch it; the
 * caller supplies the message.
 */
package net.rim.transport;

/**
 * The connection to the server could not be made or was lost.
 */
public class ConnectionFailure extends TransportFailure
{
    private static final long serialVersionUID = 1L;

    public ConnectionFailure(String message)
    {
        super(message);
    }
}
