/*
 * Exposes service log key texts as public static fields of a ServiceLogConstants subclass, for
 * callers to read directly. The static block fills each blank final field by passing an upper-case
 * resource name to ServiceControlManagerLogger.getResource, so the values come from that lookup at
 * runtime rather than from the source. Because only opcodeKey is a literal, reading any other key
 * from another class makes this class initialize first.
 */
package torbeto.mirrim.database;

import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.service.logging.ServiceLogConstants;

/**
 * Key names are resolved once, when the class loads; an exception from ServiceControlManagerLogger.getResource fails
 * class initialization, making every key unusable.
 */
public class ServiceLogKeys extends ServiceLogConstants
{
    /**
     * Each blank final field here must be assigned exactly once in the static block; dropping an
     * assignment there, or adding a second one, stops the class from compiling.
     */
    public static final String connectionHandlerKey;
    /**
     * The only non-final field: not set here, so it is null until some caller assigns it, and that
     * value is shared by all users.
     */
    public static String currentLogKey;
    /**
     * These declarations follow the same order as the assignments in the static block; opcodeKey
     * has no line there because it already has its value.
     */
    public static final String tagKey;
    public static final String protocolKey;
    public static final String typeKey;
    public static final String portKey;
    public static final String errorCodeKey;
    public static final String errorMsgKey;
    public static final String infoKey;
    public static final String devicePinKey;
    /**
     * Unlike the others this is a literal, not passed through ServiceControlManagerLogger.getResource, so it is a
     * compile-time constant inlined into callers.
     */
    public static final String opcodeKey = "OPCODE";
    /**
     * From queueSizeKey on, the keys are again resolved in the static block rather than given as
     * literals.
     */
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
        // Assignments run top to bottom when the class loads; if one getResource call throws, none
        // of the later lookups run.
        connectionHandlerKey = ServiceControlManagerLogger.getResource("CONNECTIONHANDLER");
        tagKey = ServiceControlManagerLogger.getResource("TAG");
        protocolKey = ServiceControlManagerLogger.getResource("PROTOCOL");
        typeKey = ServiceControlManagerLogger.getResource("TYPE");
        portKey = ServiceControlManagerLogger.getResource("PORT");
        errorCodeKey = ServiceControlManagerLogger.getResource("ERRORCODE");
        errorMsgKey = ServiceControlManagerLogger.getResource("ERRORMSG");
        infoKey = ServiceControlManagerLogger.getResource("INFO");
        devicePinKey = ServiceControlManagerLogger.getResource("DEVICEPIN");
        queueSizeKey = ServiceControlManagerLogger.getResource("QUEUESIZE");
        logPacketKey = ServiceControlManagerLogger.getResource("LOGPACKET");
        receivedFromDeviceKey = ServiceControlManagerLogger.getResource("RECEIVEDFROMDEVICE");
        logoutKey = ServiceControlManagerLogger.getResource("LOGOUT");
        refusedKey = ServiceControlManagerLogger.getResource("REFUSED");
        executeKey = ServiceControlManagerLogger.getResource("EXECUTE");
        createdQueueKey = ServiceControlManagerLogger.getResource("CREATEDQUEUE");
        droppedKey = ServiceControlManagerLogger.getResource("DROPPED");
        removedSendQueueKey = ServiceControlManagerLogger.getResource("REMOVEDSENDQUEUE");
        removedQueueKey = ServiceControlManagerLogger.getResource("REMOVEDQUEUE");
        cancelledPacketKey = ServiceControlManagerLogger.getResource("CANCELLEDPACKET");
        truncatedPacketKey = ServiceControlManagerLogger.getResource("TRUNCATEDPACKET");
        extendedPacketKey = ServiceControlManagerLogger.getResource("EXTENDEDPACKET");
        noHeaderPacketKey = ServiceControlManagerLogger.getResource("NOHEADERPACKET");
        yahooSendingKey = ServiceControlManagerLogger.getResource("YAHOOSENDING");
        fragmentationKey = ServiceControlManagerLogger.getResource("FRAGMENTATION");
        // readPacketKey is the last lookup; a new key needs both a blank final declaration above
        // and a matching line here.
        readPacketKey = ServiceControlManagerLogger.getResource("READPACKET");
    }
}
