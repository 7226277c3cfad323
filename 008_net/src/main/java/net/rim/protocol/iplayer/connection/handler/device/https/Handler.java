package net.rim.protocol.iplayer.connection.handler.device.https;

import net.rim.ippp.platform.server.gateway.engine.runtime.service.security.certificate.SettingsDefaults;

/**
 * This class is extended from {@link SettingsDefaults}.
 */
public class Handler extends SettingsDefaults
{
    /** Constructor.  */
    public Handler()
    {
    }
}
