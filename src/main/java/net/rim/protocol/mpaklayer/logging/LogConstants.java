package net.rim.protocol.mpaklayer.logging;

import net.rim.service.support.ResourceKeys;
import net.rim.shared.service.log.LogEvent;

/**
 * appName is written as the layer value on every log line and stays null until something assigns
 * it.
 */
public class LogConstants extends ResourceKeys {
    public static String appName;
    
    /**
     * Key under which each packet type records its type label in log attributes.
     */
    public static final String typeKey = "TYPE";
    

    /**
     * Key and values that tell which way a forward thread moved a packet: the primary thread
     * takes packets from this layer's own input, the secondary one from the layer below.
     */
    public static final String DIRECTION_KEY = LogEvent.translate("DIRECTION");
    public static final String PRIMARY_DIRECTION = LogEvent.translate("PRIMARY");
    public static final String SECONDARY_DIRECTION = LogEvent.translate("SECONDARY");
}
