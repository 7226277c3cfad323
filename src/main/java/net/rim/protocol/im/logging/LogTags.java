/*
 * Holds the log label strings as static fields, each looked up by resource key through
 * Logger2.getResource when the class is initialised. Every key is the field name in upper case
 * with the underscores dropped. The values are not compile-time constants, so other classes read
 * them at run time instead of inlining them. If a lookup throws during initialisation, the class
 * fails with ExceptionInInitializerError, and later uses get NoClassDefFoundError.
 */
package net.rim.protocol.im.logging;

import net.rim.service.support.ResourceKeys;

/**
 * Every lookup below runs once, in declaration order, when LogTags is first used. A changed
 * resource text therefore takes effect only in a new class loader or process.
 */
public class LogTags extends ResourceKeys {
   /**
    * Unlike the tags below, this field is neither final nor resource-backed, so any code may
    * reassign it at run time.
    */
   public static  String    APP_TAG = "BBIM";
   
   /**
    * Connection handler
    */
   public static final String CONNECTION_HANDLER = Logger2.getResource("CONNECTIONHANDLER");
   /**
    * Tag
    */
   public static final String TAG = Logger2.getResource("TAG");
   /**
    * Flow control timeout
    */
   public static final String FLOW_CONTROL_TIMEOUT = Logger2.getResource("FLOWCONTROLTIMEOUT");
   /**
    * Connection ID
    */
   public static final String CONNECTION_ID = Logger2.getResource("CONNECTIONID");
   /**
    * Domain name
    */
   public static final String DOMAIN_NAME = Logger2.getResource("DOMAINNAME");
   /**
    * Protocol
    */
   public static final String PROTOCOL = Logger2.getResource("PROTOCOL");
   /**
    * Type
    */
   public static final String TYPE = Logger2.getResource("TYPE");
   /**
    * Port number
    */
   public static final String PORT = Logger2.getResource("PORT");
   /**
    * Error code
    */
   public static final String ERROR_CODE = Logger2.getResource("ERRORCODE");
   /**
    * Error message
    */
   public static final String ERROR_MSG = Logger2.getResource("ERRORMSG");
   /**
    * Detail
    */
   public static final String DETAIL = Logger2.getResource("DETAIL");
   /**
    * Info
    */
   public static final String INFO = Logger2.getResource("INFO");
   /**
    * Sequence
    */
   public static final String SEQUENCE = Logger2.getResource("SEQUENCE");
   /**
    * Device PIN
    */
   public static final String DEVICE_PIN = Logger2.getResource("DEVICEPIN");
   /**
    * User id
    */
   public static final String USER_ID = Logger2.getResource("USERID");
   /**
    * PIN connection key
    */
   public static final String PIN_CONNECTION_KEY = Logger2.getResource("PINCONNECTIONKEY");
   /**
    * Queue size
    */
   public static final String QUEUE_SIZE = Logger2.getResource("QUEUESIZE");
   /**
    * Result
    */
   public static final String RESULT = Logger2.getResource("RESULT");
   /**
    * Conversation Id
    */
   public static final String CONVERSATION_ID = Logger2.getResource("CONVERSATIONID");
   /**
    * Entity Tag
    */
   public static final String ETAG = Logger2.getResource("ETAG");
   /**
    * Service Id
    */
   public static final String SERVICE_ID = Logger2.getResource("SERVICEID");
   /**
    * Serial Id
    */
   public static final String SERIAL_ID = Logger2.getResource("SERIALID");

   /**
    * Connection
    */
   public static final String CONNECTION = Logger2.getResource("CONNECTION");
   /**
    * Connected
    */
   public static final String CONNECTED = Logger2.getResource("CONNECTED");
   /**
    * Disconnected
    */
   public static final String DISCONNECTED = Logger2.getResource("DISCONNECTED");
   /**
    * Thread, start executing
    */
   public static final String START_EXECUTING = Logger2.getResource("STARTEXECUTING");
   /**
    * Thread, end executing
    */
   public static final String END_EXECUTING = Logger2.getResource("ENDEXECUTING");
   /**
    * created queue
    */
   public static final String CREATED_QUEUE = Logger2.getResource("CREATEDQUEUE");
   /**
    * received from device
    */
   public static final String RECEIVED_FROM_DEVICE = Logger2.getResource("RECEIVEDFROMDEVICE");
   /**
    * logged out
    */
   public static final String LOGOUT = Logger2.getResource("LOGOUT");
   /**
    * refused
    */
   public static final String REFUSED = Logger2.getResource("REFUSED");
   /**
    * execute
    */
   public static final String EXECUTE = Logger2.getResource("EXECUTE");
   /**
    * dropped
    */
   public static final String DROPPED= Logger2.getResource("DROPPED");
   /**
    * removed send queue
    */
   public static final String REMOVED_SEND_QUEUE = Logger2.getResource("REMOVEDSENDQUEUE");
   /**
    * removed queue
    */
   public static final String REMOVED_QUEUE = Logger2.getResource("REMOVEDQUEUE");
   /**
    * cancelled packet
    */
   public static final String CANCELLED_PACKET = Logger2.getResource("CANCELLEDPACKET");

   /**
    * truncated packet
    */
   public static final String TRUNCATED_PACKET = Logger2.getResource("TRUNCATEDPACKET");
   /**
    * read packet
    */
   public static final String READ_PACKET = Logger2.getResource("READPACKET");

   /**
    * Sending packet
    */
   public static final String SENDING = Logger2.getResource("SENDING");

   /**
    * These tags follow the same key rule as the documented ones above: RESULT_CODE looks up
    * "RESULTCODE" and THREAD_STARTED looks up "THREADSTARTED". A new tag needs a matching entry in
    * the resource bundle that Logger2 reads from.
    */
   public static final String ACTION = Logger2.getResource("ACTION");
   public static final String COUNT = Logger2.getResource("COUNT");
   public static final String DIRECTION = Logger2.getResource("DIRECTION");
   public static final String ERROR = Logger2.getResource("ERROR");
   public static final String EVENT = Logger2.getResource("EVENT");
   public static final String EXCEPTION = Logger2.getResource("EXCEPTION");
   public static final String LENGTH = Logger2.getResource("LENGTH");
   public static final String METHOD = Logger2.getResource("METHOD");
   public static final String NOTIFICATION = Logger2.getResource("NOTIFICATION");
   public static final String REFERENCE = Logger2.getResource("REFERENCE");
   public static final String RESULT_CODE = Logger2.getResource("RESULTCODE");
   public static final String STARTED = Logger2.getResource("STARTED");
   public static final String STOPPED = Logger2.getResource("STOPPED");
   public static final String TARGET = Logger2.getResource("TARGET");
   public static final String THREAD = Logger2.getResource("THREAD");
   /**
    * THREAD_STARTED and THREAD_STOPPED use keys of their own, separate from THREAD, STARTED and
    * STOPPED. Their wording can therefore change independently.
    */
   public static final String THREAD_STARTED = Logger2.getResource("THREADSTARTED");
   public static final String THREAD_STOPPED = Logger2.getResource("THREADSTOPPED");
}
