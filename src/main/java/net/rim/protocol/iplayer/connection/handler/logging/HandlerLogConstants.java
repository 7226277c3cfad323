package net.rim.protocol.iplayer.connection.handler.logging;

import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.base.LogHelper;

/**
 * The HandlerLogConstants class contains the constants used when logging
 * messages.
 * 
 * @see IPLayerLogConstants
 */
public class HandlerLogConstants extends IPLayerLogConstants {
    /**
     * Looked up once through the LogHelper resources when the class loads, and fixed from then
     * on.
     */
    public static final String Attribute_HANDLER = LogHelper.getResource( "HANDLER" ); //$NON-NLS-1$
}
