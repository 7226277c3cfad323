/*
 * Logger base for the default handler logging package that adds nothing beyond HandlerLoggerBase.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandler.logging;

import net.rim.protocol.iplayer.connection.handler.logging.HandlerLoggerBase;

public class DefaultLoggerBase extends HandlerLoggerBase
{

    public DefaultLoggerBase()
    {
    }
}
