/*
 * Resolves, once at class load, the localized strings used as labels and event names in this
 * layer's log records, on top of the keys inherited from the service-layer class. The static block
 * runs first and picks the connection label from the capability flags, then builds the log prefix;
 * each field initializer below then runs in textual order, calling LogHelper.getResource once.
 * Most fields are final; connectionKey, logLabel and logPrefix are plain static fields that other
 * classes read when they build log attributes.
 */
package net.rim.protocol.iplayer.base;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * All resource keys local to the application.
 */
public class ResourceKeys extends net.rim.service.support.ResourceKeys {

    // Label written with each log record
    public static String logLabel;

    static {
        // A missing SRP.capability property yields the default 0, which takes the PIN branch.
        int flags = RimPublicProperties.getInstance().getIntProperty("SRP.capability", 0);
        // The UID key is used when bit 1 of the capability flags is set, the
        // PIN key otherwise.
        if ((flags & 1) == 1) {
            // Example: flags 3 gives 3 & 1 = 1, so the UID label is used; flags 2 gives 2 & 1 = 0,
            // so the PIN label is used. The connectionKey declaration further down has no
            // initializer, so the value assigned here is the one that stays.
            connectionKey = LogHelper.getResource("UIDCONNECTIONKEY");
        } else {
            connectionKey = LogHelper.getResource("PINCONNECTIONKEY");
        }
        // The prefix is concatenated once, from whatever logLabel holds when the class
        // initializes; assigning logLabel later does not change logPrefix. Its declaration at the
        // end of the class has no initializer, so this value is kept.
        logPrefix = LAYER_KEY + " = " + logLabel;
    }

    // Connection handler type
    public static final String connectionHandlerKey = LogHelper.getResource("CONNECTIONHANDLER");

    // Tag
    public static final String tagKey = LogHelper.getResource("TAG");

    /**
     * Each of these lookups happens at class load, so these strings stay fixed for the life of the
     * class even if translations change later.
     */
    public static final String flowControlTimeoutKey = LogHelper.getResource("FLOWCONTROLTIMEOUT");

    // Connection Id
    public static final String connectionIdKey = LogHelper.getResource("CONNECTIONID");

    // Sending and receiving queues
    public static final String sendingQueueKey = LogHelper.getResource("SENDINGQUEUE");

    public static final String recvQueueKey = LogHelper.getResource("RECVQUEUE");

    /**
     * Label used for domain-name entries in log records.
     */
    public static final String domainNameKey = LogHelper.getResource("DOMAINNAME");

    // Connection protocol
    public static final String protocolKey = LogHelper.getResource("PROTOCOL");

    // Packet type
    public static final String typeKey = LogHelper.getResource("TYPE");

    /**
     * Label used for port entries in log records.
     */
    public static final String portKey = LogHelper.getResource("PORT");

    // Error code
    public static final String errorCodeKey = LogHelper.getResource("ERRORCODE");

    // Error message
    public static final String errorMsgKey = LogHelper.getResource("ERRORMSG");

    /**
     * Label used for free-form info entries in log records.
     */
    public static final String infoKey = LogHelper.getResource("INFO");

    // Sequence of the packet
    public static final String sequenceKey = LogHelper.getResource("SEQUENCE");

    // Device PIN
    public static final String devicePinKey = LogHelper.getResource("DEVICEPIN");

    /**
     * Label that IPLayerPacket.appendLogAttributes pairs with the user id it looks up for the
     * device.
     */
    public static final String userIdKey = LogHelper.getResource("USERID");

    // Connection key, by UID or by PIN
    public static String connectionKey;

    // Queues logger events
    public static final String queueSizeKey = LogHelper.getResource("QUEUESIZE");

    /**
     * Resolves the same resource as queueSizeRecvAltKey below, so both fields hold the same
     * string.
     */
    public static final String queueSizeRecvKey = LogHelper.getResource("QUEUESIZERECV");

    public static final String queueSizeSendKey = LogHelper.getResource("QUEUESIZESEND");

    // Flow control

    public static final String flowCommandKey = LogHelper.getResource("FLOWCOMMAND");

    // HTTP header parameters

    public static final String contentLengthKey = LogHelper.getResource("CONTENT_LENGTH");

    /**
     * Label for the content type in logged HTTP headers.
     */
    public static final String contentTypeKey = LogHelper.getResource("CONTENT_TYPE");

    public static final String receivedAckKey = LogHelper.getResource("RECEIVED_ACK");

    // Connection logging

    public static final String connectionEventKey = LogHelper.getResource("CONNECTION");

    /**
     * Event names written when a connection opens or closes.
     */
    public static final String connectedKey = LogHelper.getResource("CONNECTED");

    public static final String disconnectedKey = LogHelper.getResource("DISCONNECTED");

    public static final String startExecutingKey = LogHelper.getResource("STARTEXECUTING");

    public static final String endExecutingKey = LogHelper.getResource("ENDEXECUTING");

    // Queue logging

    public static final String createdQueueKey = LogHelper.getResource("CREATEDQUEUE");

    public static final String createdSendQueueKey = LogHelper.getResource("CREATEDSENDQUEUE");

    public static final String createdRecvQueueKey = LogHelper.getResource("CREATEDRECVQUEUE");

    /**
     * These three resolve the same resources as queueSizeKey, queueSizeRecvKey and
     * queueSizeSendKey, so they hold equal strings.
     */
    public static final String queueSizeAltKey = LogHelper.getResource("QUEUESIZE");

    public static final String queueSizeRecvAltKey = LogHelper.getResource("QUEUESIZERECV");

    public static final String queueSizeSendAltKey = LogHelper.getResource("QUEUESIZESEND");

    public static final String removedQueueKey = LogHelper.getResource("REMOVEDQUEUE");

    public static final String removedSendQueueKey = LogHelper.getResource("REMOVEDSENDQUEUE");

    public static final String removedRecvQueueKey = LogHelper.getResource("REMOVEDRECVQUEUE");

    // Cancelled packets

    public static final String refusedKey = LogHelper.getResource("REFUSED");

    public static final String droppedKey = LogHelper.getResource("DROPPED");

    public static final String cancelledPacketKey = LogHelper.getResource("CANCELLEDPACKET");

    public static final String outOfCoverageKey = LogHelper.getResource("OUT_OF_COVERAGE");

    public static final String pushPortClosedKey = LogHelper.getResource("PUSH_PORT_CLOSED");

    public static final String pushAbortedByDeviceKey = LogHelper.getResource("PUSH_ABORTED_BY_DEVICE");

    public static final String pushPacketErrorKey = LogHelper.getResource("PUSH_PACKET_ERROR");

    public static final String removedPushConnectionKey = LogHelper.getResource("REMOVED_PUSH_CONNECTION");

    public static final String pushExpiredKey = LogHelper.getResource("PUSH_EXPIRED");

    // HTTP request header values

    public static final String acceptContentKey = LogHelper.getResource("ACCEPT_CONTENT");

    // "Network " exception events

    public static final String invalidResponseCodeKey = LogHelper.getResource("INVALID_RESPONSE_CODE");

    public static final String connectionTimedOutKey = LogHelper.getResource("CONNECTION_TIMED_OUT");

    // Channel events

    public static final String channelLogoffKey = LogHelper.getResource("CHANNEL_LOGOFF");

    public static final String channelStartingKey = LogHelper.getResource("CHANNEL_STARTING");

    public static final String channelStartedKey = LogHelper.getResource("CHANNEL_STARTED");

    // Names the layer's classes read for the generic keys of the service layer
    public static final String EVENT_INITIALIZED = INITIALIZATION_KEY;

    /**
     * These aliases copy inherited keys under the names this layer's classes read, so those
     * classes need not refer to the superclass.
     */
    public static final String EVENT_PAUSED = PAUSED_KEY;

    public static final String EVENT_RESUMED = RESUMED_KEY;

    public static final String EVENT_STARTED = STARTED_KEY;

    public static final String EVENT_STOPPED = STOPPED_KEY;

    public static final String eventKey = EVENT_KEY;

    public static final String statusKey = STATUS_KEY;

    public static final String sendingKey = SENDING_KEY;

    public static final String receivingKey = RECEIVING_KEY;

    /**
     * started, startedKey and threadStartedKey all hold the same STARTED_KEY value.
     */
    public static final String started = STARTED_KEY;

    public static final String startedKey = STARTED_KEY;

    public static final String threadStartedKey = STARTED_KEY;

    /**
     * stopped, stoppedKey and threadStoppedKey all hold the same STOPPED_KEY value.
     */
    public static final String stopped = STOPPED_KEY;

    public static final String stoppedKey = STOPPED_KEY;

    public static final String threadStoppedKey = STOPPED_KEY;

    /**
     * Label for data-length entries in log records.
     */
    public static final String DATA_LENGTH = LogHelper.getResource("DATALENGTH");

    public static final String connectionRemovedKey = LogHelper.getResource("CONNECTION_REMOVED");

    public static final String deniedStatus = LogHelper.getResource("DENIED");

    public static final String resultKey = LogHelper.getResource("RESULT");

    public static final String statusReceived = LogHelper.getResource("STATUS_RECEIVED");

    // Log prefix for all log messages
    public static String logPrefix;
}
