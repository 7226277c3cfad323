/*
 * Supplies the attribute keys and event names used in GME log records. Most are localized strings
 * fetched through SharedLogger.getResource when the class is first initialized, and they stay
 * fixed afterwards. Keys that GmeLogger uses but that are not declared here, such as LAYER_KEY,
 * reach it through the ResourceKeys superclass.
 */
package net.rim.protocol.gme.implementation.logging;

import net.rim.service.support.ResourceKeys;
import net.rim.shared.SharedLogger;

public class LogKeys extends ResourceKeys {
    /**
     * Not final and null until assigned elsewhere. GmeLogger writes it as the layer value of every
     * record.
     */
    public static String categoryName = null;

    /**
     * Also not final and null until assigned. No method here reads it.
     */
    public static String defaultCategory = null;
    
    /*************************************************************************
     *  Generic Attributes
     *************************************************************************/
    public static final String gmeIdKey                   = SharedLogger
                                                        .getResource("GMEID");
    
    /**
     * Key for the integer tag attribute in the notification and message records.
     */
    public static final String gmeTagKey                  = SharedLogger
                                                        .getResource("GMETAG");
    
    public static final String notificationTypeKey        = SharedLogger
                                                        .getResource("NOTIFICATION_TYPE");

    public static final String confirmKey                 = SharedLogger
                                                        .getResource("CONFIRM");
    
    public static final String contentKey                 = SharedLogger
                                                        .getResource("CONTENT");
    
    public static final String classKey                   = SharedLogger
                                                       .getResource("CLASS");
 
    /**
     * Unlike its neighbours, this key is a literal string rather than a resource lookup.
     */
    public static final String guidKey                    = "GUID";
    
    /*************************************************************************
     *  Enqueuing Mechanism Event
     *************************************************************************/
    public static final String sentUpKey                  = SharedLogger
                                                        .getResource("SENT_UP");
    
    /**
     * Event name used by logSentDown; sentUpKey serves logSentUp the same way.
     */
    public static final String sentDownKey                = SharedLogger
                                                        .getResource("SENT_DOWN");
    
    public static final String receivedFromBelowKey       = SharedLogger
                                                        .getResource("RECEIVED_FROM_BELOW");
    
    /**
     * Event name for logMessageFromAbove, while receivedFromBelowKey serves logReceivedFromBelow.
     */
    public static final String receivedFromAboveKey       = SharedLogger
                                                        .getResource("RECEIVED_FROM_ABOVE");
}
