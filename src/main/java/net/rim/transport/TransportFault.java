/*
 * The root of the transport exceptions; extending IOException lets them pass through methods that
 * declare only IOException.
 */
package net.rim.transport;

import java.io.IOException;

/**
 * A failure of a transport connection or of the exchange it carries.
 */
public class TransportFault extends IOException
{
    private static final long serialVersionUID = 1L;

    public TransportFault(String message)
    {
        super(message);
    }
}
