/*
 * Adds a handler-name column key, read from resources once when the class initializes.
 */
package net.rim.ippp.logging6;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;

public class HandlerResources extends ResourceKeys
{

    // Column key for the handler name
    public static final String handlerKey = LogHelper.getResource("HANDLER");

}
