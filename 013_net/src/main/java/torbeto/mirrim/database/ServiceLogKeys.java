package torbeto.mirrim.database;

import net.rim.service.logging.ServiceLogConstants;

/**
 * Key names are resolved once, when the class loads; an exception from LogStrings.resolve fails
 * class initialization, making every key unusable.
 */
public class ServiceLogKeys extends ServiceLogConstants
{
    public static final String connectionHandlerKey;
    /**
     * The only non-final field: not set here, so it is null until some caller assigns it, and that
     * value is shared by all users.
     */
    public static String currentLogKey;
    public static final String tagKey;
    public static final String protocolKey;
    public static final String typeKey;
    public static final String portKey;
    public static final String errorCodeKey;
    public static final String errorMsgKey;
    public static final String infoKey;
    public static final String devicePinKey;
    /**
     * Unlike the others this is a literal, not passed through LogStrings.resolve, so it is a
     * compile-time constant inlined into callers.
     */
    public static final String opcodeKey = "OPCODE";
    public static final String queueSizeKey;
    public static final String logPacketKey;
    public static final String receivedFromDeviceKey;
    public static final String logoutKey;
    public static final String refusedKey;
    public static final String executeKey;
    public static final String createdQueueKey;
    public static final String droppedKey;
    public static final String removedSendQueueKey;
    public static final String removedQueueKey;
    public static final String cancelledPacketKey;
    public static final String truncatedPacketKey;
    public static final String extendedPacketKey;
    public static final String noHeaderPacketKey;
    public static final String yahooSendingKey;
    public static final String fragmentationKey;
    public static final String readPacketKey;
    
    static {
        connectionHandlerKey = LogStrings.resolve("CONNECTIONHANDLER");
        tagKey = LogStrings.resolve("TAG");
        protocolKey = LogStrings.resolve("PROTOCOL");
        typeKey = LogStrings.resolve("TYPE");
        portKey = LogStrings.resolve("PORT");
        errorCodeKey = LogStrings.resolve("ERRORCODE");
        errorMsgKey = LogStrings.resolve("ERRORMSG");
        infoKey = LogStrings.resolve("INFO");
        devicePinKey = LogStrings.resolve("DEVICEPIN");
        queueSizeKey = LogStrings.resolve("QUEUESIZE");
        logPacketKey = LogStrings.resolve("LOGPACKET");
        receivedFromDeviceKey = LogStrings.resolve("RECEIVEDFROMDEVICE");
        logoutKey = LogStrings.resolve("LOGOUT");
        refusedKey = LogStrings.resolve("REFUSED");
        executeKey = LogStrings.resolve("EXECUTE");
        createdQueueKey = LogStrings.resolve("CREATEDQUEUE");
        droppedKey = LogStrings.resolve("DROPPED");
        removedSendQueueKey = LogStrings.resolve("REMOVEDSENDQUEUE");
        removedQueueKey = LogStrings.resolve("REMOVEDQUEUE");
        cancelledPacketKey = LogStrings.resolve("CANCELLEDPACKET");
        truncatedPacketKey = LogStrings.resolve("TRUNCATEDPACKET");
        extendedPacketKey = LogStrings.resolve("EXTENDEDPACKET");
        noHeaderPacketKey = LogStrings.resolve("NOHEADERPACKET");
        yahooSendingKey = LogStrings.resolve("YAHOOSENDING");
        fragmentationKey = LogStrings.resolve("FRAGMENTATION");
        readPacketKey = LogStrings.resolve("READPACKET");
    }
}
