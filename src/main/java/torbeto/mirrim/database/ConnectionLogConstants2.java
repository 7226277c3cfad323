/*
 * Turns upper-case names into connection log key strings through
 * ServiceControlManagerLogger.getResource and exposes them as public static fields for logging
 * code to read. The superclass ServiceLogConstants is initialized before this class, and then the
 * fields here are set in the order they are written, from imPrefix down to sendingKey. The first
 * read of any of these fields, from any class, runs every lookup. A lookup that throws stops the
 * ones written after it.
 */
package torbeto.mirrim.database;

import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.service.logging.ServiceLogConstants;

/**
 * Connection log key names. Each key is resolved once, when the class is initialized, by passing
 * an upper-case name to ServiceControlManagerLogger.getResource, and stays fixed afterwards.
 */
public class ConnectionLogConstants2 extends ServiceLogConstants
{
     /**
      * Not final: unlike the keys below, any code can reassign it, and readers see the last value
      * stored.
      */
     public static String imPrefix = "IM";
     
    /**
     * Values come from a method call, so they are not compile-time constants. Other classes read
     * them at run time rather than inlining them, and they cannot be used as switch case labels.
     * If any lookup throws, the first use of this class raises ExceptionInInitializerError, and
     * later uses raise NoClassDefFoundError.
     */
    public static final String connectionHandlerKey   = ServiceControlManagerLogger.getResource(
    "CONNECTIONHANDLER"); 
    /**
     * Each looked-up name is the field name without its Key suffix, upper-cased and with no
     * separators, as tagKey uses "TAG".
     */
    public static final String tagKey                 = ServiceControlManagerLogger.getResource("TAG");
    /**
     * Example of the naming rule: flowControlTimeoutKey drops Key, and flowControlTimeout
     * upper-cased without word breaks gives "FLOWCONTROLTIMEOUT".
     */
    public static final String flowControlTimeoutKey  = ServiceControlManagerLogger.getResource(
                                                    "FLOWCONTROLTIMEOUT");  
    /**
     * Runs after the lookups written above it, because static fields are initialized in textual
     * order.
     */
    public static final String connectionIdKey        = ServiceControlManagerLogger.getResource(
                                                     "CONNECTIONID");
    public static final String domainNameKey          = ServiceControlManagerLogger.getResource(
                                                     "DOMAINNAME");
    public static final String protocolKey            = ServiceControlManagerLogger.getResource(
                                                     "PROTOCOL");
    public static final String typeKey                = ServiceControlManagerLogger.getResource(
                                                     "TYPE"); 
    public static final String portKey                = ServiceControlManagerLogger.getResource(
                                                     "PORT");                                                                                                                                                                                           
    /**
     * errorCodeKey and errorMsgKey look up separate names, "ERRORCODE" and "ERRORMSG", so each
     * gets its own resource string.
     */
    public static final String errorCodeKey           = ServiceControlManagerLogger.getResource(
                                                     "ERRORCODE"); 
    public static final String errorMsgKey            = ServiceControlManagerLogger.getResource(
                                                     "ERRORMSG"); 
    public static final String infoKey                = ServiceControlManagerLogger.getResource(
                                                     "INFO");     
    public static final String sequenceKey            = ServiceControlManagerLogger.getResource(
                                                     "SEQUENCE"); 																								
    /**
     * Follows the naming rule: devicePinKey looks up "DEVICEPIN", while pinConnectionKey below
     * keeps its Key suffix in the name.
     */
    public static final String devicePinKey           = ServiceControlManagerLogger.getResource(
                                                     "DEVICEPIN");
    public static final String userIdKey              = ServiceControlManagerLogger.getResource(
                                                     "USERID"); 
    /**
     * The name looked up here includes KEY, unlike the neighbouring names.
     */
    public static final String pinConnectionKey       = ServiceControlManagerLogger.getResource(
                                                     "PINCONNECTIONKEY");
    /**
     * queueSizeKey looks up "QUEUESIZE", which is a different name from CREATEDQUEUE, REMOVEDQUEUE
     * and REMOVEDSENDQUEUE below.
     */
    public static final String queueSizeKey           = ServiceControlManagerLogger.getResource(
                                                     "QUEUESIZE");          
    /**
     * "CONNECTION" is a separate lookup from "CONNECTIONHANDLER" and "CONNECTIONID" above, even
     * though those names start with it.
     */
    public static final String connectionKey          = ServiceControlManagerLogger.getResource(
                                                     "CONNECTION"); 
    /**
     * connectedKey and disconnectedKey look up the paired names "CONNECTED" and "DISCONNECTED",
     * which are separate resources.
     */
    public static final String connectedKey           = ServiceControlManagerLogger.getResource(
                                                     "CONNECTED"); 
    public static final String disconnectedKey        = ServiceControlManagerLogger.getResource(
                                                     "DISCONNECTED");
    /**
     * startExecutingKey pairs with endExecutingKey below, and the two look up distinct names.
     */
    public static final String startExecutingKey      = ServiceControlManagerLogger.getResource(
                                                     "STARTEXECUTING");  
    public static final String endExecutingKey        = ServiceControlManagerLogger.getResource(
                                                     "ENDEXECUTING");                                                                                                                                                                                                                 
    public static final String createdQueueKey        = ServiceControlManagerLogger.getResource(
                                                     "CREATEDQUEUE");    
    public static final String receivedFromDeviceKey  = ServiceControlManagerLogger.getResource(
                                                     "RECEIVEDFROMDEVICE");   
    public static final String logoutKey              = ServiceControlManagerLogger.getResource(
                                                     "LOGOUT");                                              
    public static final String refusedKey             = ServiceControlManagerLogger.getResource(
                                                     "REFUSED");   
    public static final String executeKey             = ServiceControlManagerLogger.getResource(
                                                     "EXECUTE");  
    public static final String droppedKey             = ServiceControlManagerLogger.getResource(
                                                     "DROPPED");    
    /**
     * "REMOVEDSENDQUEUE" and "REMOVEDQUEUE" differ only by SEND, so the two fields are easy to
     * confuse when choosing which key to log.
     */
    public static final String removedSendQueueKey    = ServiceControlManagerLogger.getResource(
                                                     "REMOVEDSENDQUEUE");    
    public static final String removedQueueKey        = ServiceControlManagerLogger.getResource(
                                                     "REMOVEDQUEUE");  
    /**
     * cancelledPacketKey, truncatedPacketKey and readPacketKey each look up their own name ending
     * in PACKET.
     */
    public static final String cancelledPacketKey     = ServiceControlManagerLogger.getResource(
                                                     "CANCELLEDPACKET");                                                             
    public static final String truncatedPacketKey     = ServiceControlManagerLogger.getResource(
                                                     "TRUNCATEDPACKET");    
    public static final String readPacketKey          = ServiceControlManagerLogger.getResource(
                                                     "READPACKET");    
    /**
     * This lookup is the last one, so class initialization finishes only once it has returned.
     */
    public static final String sendingKey             = ServiceControlManagerLogger.getResource(
                                                     "SENDING");  
}
