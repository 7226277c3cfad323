package net.rim.protocol.iplayer.connection.handler.device.http;

import net.rim.ippp.auth.OptionsBase;

/**
 * This class is extended from {@link OptionsBase}.  
 */
public class Handler extends OptionsBase
{
    /** Constructor. */
    public Handler()
    {
    }
}
