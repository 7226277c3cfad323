/*
 * Holds the attribute names and attribute values used to build SRP log entries. Each final
 * constant is looked up once, when the class is initialized, through SRPLogger.getResource, which
 * returns LogMessage.getMessageForCode for the key. SRPLogger itself reads these constants when it
 * writes a log line.
 */
package net.rim.protocol.srp.logging;

import net.rim.service.logging.ServiceLogConstants;

/**
 * <code>SRPLogConstants</code> has constants of string values that are used in the logging framework.
 */
public class SRPLogConstants extends ServiceLogConstants
{
    /**
     * Not final and not assigned here; SRPLogger.internallog appends it as the layer value on
     * every line it logs.
     */
    public static String Layer;

    /////////////////////////////////////////////////////////
    // Attributes
    /////////////////////////////////////////////////////////
    public static final String Attribute_SRPID = SRPLogger.getResource("SRPID");
    /**
     * Each name is resolved from its resource key at class load, so a key that is missing there
     * changes the label for every log entry.
     */
    public static final String Attribute_TAG = SRPLogger.getResource("TAG");
    public static final String Attribute_PINGTAG = SRPLogger.getResource("PINGTAG");
    public static final String Attribute_PHASE = SRPLogger.getResource("PHASE");
    public static final String Attribute_RESULT = SRPLogger.getResource("RESULT");
    public static final String Attribute_SIZE = SRPLogger.getResource("SIZE");
    public static final String Attribute_COMMAND = SRPLogger.getResource("COMMAND");
    public static final String Attribute_PACKET = SRPLogger.getResource("PACKET");
    
    /////////////////////////////////////////////////////////
    // Attribute Values
    /////////////////////////////////////////////////////////
    public static final String Value_Authentication = SRPLogger.getResource("AUTHENTICATION");
    public static final String Value_Authenticated = SRPLogger.getResource("AUTHENTICATED");
    public static final String Value_NotAuthenticated = SRPLogger.getResource("NOTAUTHENTICATED");
}
