package net.rim.protocol.mpaklayer.logging;

import net.rim.service.support.ResourceKeys;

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
    
}
