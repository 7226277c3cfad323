/*
 * Logger base for the crl handler package that adds nothing to HandlerLoggerBase.
 */
package net.rim.protocol.iplayer.connection.handler.device.crl.handler;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLoggerBase;

public class CrlLoggerBase extends HandlerLoggerBase
{

    public CrlLoggerBase()
    {
    }
}
