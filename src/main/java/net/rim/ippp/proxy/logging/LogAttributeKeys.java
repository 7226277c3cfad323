/*
 * Holds the attribute key names and event labels used to build structured log entries. Each value
 * is passed through ProxyLog.lookupKey, which sanitizes the raw name, when the class is
 * initialized. The keys used alongside these, such as APP_ID_KEY, EVENT_KEY, STACK_TRACE_KEY and
 * CONTEXT_KEY, are not declared here and come from the parent type. ProxyLog and
 * DeviceQueueManager read these constants to label the fields and events they write.
 */
package net.rim.ippp.proxy.logging;

import net.rim.service.support.ResourceKeys;

public class LogAttributeKeys extends ResourceKeys {
    /**
     * Not final, so it can be reassigned at run time. ProxyLog.logMessage writes it at the start
     * of each line it logs, while ProxyLog.logWithDevice writes the literal "BBIM" directly
     * instead.
     */
    public static String appId = "BBIM";

    /**
     * Field keys name values appended to a PaneLogAttribute. For example, ProxyLog.logWithDevice
     * writes DEVICE_PIN and USER_ID, and DeviceQueueManager writes QUEUE_SIZE.
     */
    public static final String CONNECTION_HANDLER = ProxyLog.lookupKey("CONNECTIONHANDLER");
    public static final String TAG = ProxyLog.lookupKey("TAG");
    public static final String FLOW_CONTROL_TIMEOUT = ProxyLog.lookupKey("FLOWCONTROLTIMEOUT");
    public static final String CONNECTION_ID = ProxyLog.lookupKey("CONNECTIONID");
    public static final String DOMAIN_NAME = ProxyLog.lookupKey("DOMAINNAME");
    public static final String PROTOCOL = ProxyLog.lookupKey("PROTOCOL");
    public static final String TYPE = ProxyLog.lookupKey("TYPE");
    public static final String PORT = ProxyLog.lookupKey("PORT");
    public static final String ERROR_CODE = ProxyLog.lookupKey("ERRORCODE");
    public static final String ERROR_MSG = ProxyLog.lookupKey("ERRORMSG");
    public static final String DETAIL = ProxyLog.lookupKey("DETAIL");
    public static final String INFO = ProxyLog.lookupKey("INFO");
    public static final String SEQUENCE = ProxyLog.lookupKey("SEQUENCE");
    public static final String DEVICE_PIN = ProxyLog.lookupKey("DEVICEPIN");
    public static final String USER_ID = ProxyLog.lookupKey("USERID");
    public static final String PIN_CONNECTION_KEY = ProxyLog.lookupKey("PINCONNECTIONKEY");
    public static final String QUEUE_SIZE = ProxyLog.lookupKey("QUEUESIZE");
    public static final String RESULT = ProxyLog.lookupKey("RESULT");
    public static final String CONVERSATION_ID = ProxyLog.lookupKey("CONVERSATIONID");
    public static final String ETAG = ProxyLog.lookupKey("ETAG");
    public static final String SERVICE_ID = ProxyLog.lookupKey("SERVICEID");
    
    /**
     * Event labels are written as the value under EVENT_KEY to say what happened.
     * DeviceQueueManager uses CREATED_QUEUE, DROPPED and REMOVED_SEND_QUEUE.
     */
    public static final String CONNECTION = ProxyLog.lookupKey("CONNECTION");
    public static final String CONNECTED = ProxyLog.lookupKey("CONNECTED");
    public static final String DISCONNECTED = ProxyLog.lookupKey("DISCONNECTED");
    public static final String START_EXECUTING = ProxyLog.lookupKey("STARTEXECUTING");
    public static final String END_EXECUTING = ProxyLog.lookupKey("ENDEXECUTING");
    public static final String CREATED_QUEUE = ProxyLog.lookupKey("CREATEDQUEUE");
    public static final String RECEIVED_FROM_DEVICE = ProxyLog.lookupKey("RECEIVEDFROMDEVICE");
    public static final String LOGOUT = ProxyLog.lookupKey("LOGOUT");
    public static final String REFUSED = ProxyLog.lookupKey("REFUSED");
    public static final String EXECUTE = ProxyLog.lookupKey("EXECUTE");
    public static final String DROPPED = ProxyLog.lookupKey("DROPPED");
    public static final String REMOVED_SEND_QUEUE = ProxyLog.lookupKey("REMOVEDSENDQUEUE");
    public static final String REMOVED_QUEUE = ProxyLog.lookupKey("REMOVEDQUEUE");
    public static final String CANCELLED_PACKET = ProxyLog.lookupKey("CANCELLEDPACKET");
    public static final String TRUNCATED_PACKET = ProxyLog.lookupKey("TRUNCATEDPACKET");
    public static final String READ_PACKET = ProxyLog.lookupKey("READPACKET");
    public static final String SENDING = ProxyLog.lookupKey("SENDING");
}
