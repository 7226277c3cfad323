/*
 * A TransportFault, and so an IOException, always carrying the message "Connection reset".
 */
package net.rim.transport;

/**
 * The peer reset the connection.
 */
public class StringEntry extends TransportFault
{
    private static final long serialVersionUID = 1L;

    public StringEntry()
    {
        super("Connection reset");
    }
}
