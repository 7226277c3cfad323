/*
 * A TransportFault, and so an IOException, always carrying the fixed message "Connect failed".
 */
package net.rim.transport;

/**
 * No address of the host accepted the connection in time.
 */
public class ConnectFailedException extends TransportFault
{
    private static final long serialVersionUID = 1L;

    public ConnectFailedException()
    {
        super("Connect failed");
    }
}
