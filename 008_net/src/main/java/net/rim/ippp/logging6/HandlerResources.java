package net.rim.ippp.logging6;

import net.rim.ippp.server.core.lower.layer.logging.AppLog;
import net.rim.ippp.server.core.lower.layer.logging.ResourceKeys;

public class HandlerResources extends ResourceKeys
{

    // Column key for the handler name
    public static final String handlerKey = AppLog.getResource("HANDLER");

}
