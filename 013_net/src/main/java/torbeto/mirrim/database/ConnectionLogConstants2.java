package torbeto.mirrim.database;

import net.rim.service.logging.ServiceLogConstants;

/**
 * Connection log key names. Each key is resolved once, when the class is initialized, by passing
 * an upper-case name to LogKeyDecoder.lookup, and stays fixed afterwards.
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
    public static final String connectionHandlerKey   = LogKeyDecoder.lookup(
    "CONNECTIONHANDLER"); 
    public static final String tagKey                 = LogKeyDecoder.lookup("TAG");
    public static final String flowControlTimeoutKey  = LogKeyDecoder.lookup(
                                                    "FLOWCONTROLTIMEOUT");  
    public static final String connectionIdKey        = LogKeyDecoder.lookup(
                                                     "CONNECTIONID");
    public static final String domainNameKey          = LogKeyDecoder.lookup(
                                                     "DOMAINNAME");
    public static final String protocolKey            = LogKeyDecoder.lookup(
                                                     "PROTOCOL");
    public static final String typeKey                = LogKeyDecoder.lookup(
                                                     "TYPE"); 
    public static final String portKey                = LogKeyDecoder.lookup(
                                                     "PORT");                                                                                                                                                                                           
    public static final String errorCodeKey           = LogKeyDecoder.lookup(
                                                     "ERRORCODE"); 
    public static final String errorMsgKey            = LogKeyDecoder.lookup(
                                                     "ERRORMSG"); 
    public static final String infoKey                = LogKeyDecoder.lookup(
                                                     "INFO");     
    public static final String sequenceKey            = LogKeyDecoder.lookup(
                                                     "SEQUENCE"); 																								
    public static final String devicePinKey           = LogKeyDecoder.lookup(
                                                     "DEVICEPIN");
    public static final String userIdKey              = LogKeyDecoder.lookup(
                                                     "USERID"); 
    /**
     * The name looked up here includes KEY, unlike the neighbouring names.
     */
    public static final String pinConnectionKey       = LogKeyDecoder.lookup(
                                                     "PINCONNECTIONKEY");
    public static final String queueSizeKey           = LogKeyDecoder.lookup(
                                                     "QUEUESIZE");          
    public static final String connectionKey          = LogKeyDecoder.lookup(
                                                     "CONNECTION"); 
    public static final String connectedKey           = LogKeyDecoder.lookup(
                                                     "CONNECTED"); 
    public static final String disconnectedKey        = LogKeyDecoder.lookup(
                                                     "DISCONNECTED");
    public static final String startExecutingKey      = LogKeyDecoder.lookup(
                                                     "STARTEXECUTING");  
    public static final String endExecutingKey        = LogKeyDecoder.lookup(
                                                     "ENDEXECUTING");                                                                                                                                                                                                                 
    public static final String createdQueueKey        = LogKeyDecoder.lookup(
                                                     "CREATEDQUEUE");    
    public static final String receivedFromDeviceKey  = LogKeyDecoder.lookup(
                                                     "RECEIVEDFROMDEVICE");   
    public static final String logoutKey              = LogKeyDecoder.lookup(
                                                     "LOGOUT");                                              
    public static final String refusedKey             = LogKeyDecoder.lookup(
                                                     "REFUSED");   
    public static final String executeKey             = LogKeyDecoder.lookup(
                                                     "EXECUTE");  
    public static final String droppedKey             = LogKeyDecoder.lookup(
                                                     "DROPPED");    
    public static final String removedSendQueueKey    = LogKeyDecoder.lookup(
                                                     "REMOVEDSENDQUEUE");    
    public static final String removedQueueKey        = LogKeyDecoder.lookup(
                                                     "REMOVEDQUEUE");  
    public static final String cancelledPacketKey     = LogKeyDecoder.lookup(
                                                     "CANCELLEDPACKET");                                                             
    public static final String truncatedPacketKey     = LogKeyDecoder.lookup(
                                                     "TRUNCATEDPACKET");    
    public static final String readPacketKey          = LogKeyDecoder.lookup(
                                                     "READPACKET");    
    public static final String sendingKey             = LogKeyDecoder.lookup(
                                                     "SENDING");  
}
