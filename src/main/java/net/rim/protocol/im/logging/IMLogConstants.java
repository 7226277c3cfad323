package net.rim.protocol.im.logging;

import net.rim.service.logging.ServiceLogConstants;

//Service* attributes and values are in net.rim.service.logging.ServiceLogConstants

/**
 * This class includes standard attributes and standard attribute values.
 * 
 * To get the localized string for displaying use IMLogger.getResource(String key)
 */
public class IMLogConstants extends ServiceLogConstants {
	/** layer */
	public static String Layer = "BBIM";

	/**
	 * Connection handler name attribute
	 */
	public static final String Attribute_CONNECTIONHANDLER = IMLogger.getResource(
			"CONNECTIONHANDLER");

	/**
	 * The transport tag
	 */
	public static final String Attribute_TAG = IMLogger.getResource("TAG");

	/**
	 * Flow control timeout attribute
	 */
	public static final String Attribute_FLOWCONTROLTIMEOUT = IMLogger.getResource(
			"FLOWCONTROLTIMEOUT");

	/**
	 * Connection id attribute
	 */
	public static final String Attribute_CONNECTIONID = IMLogger.getResource("CONNECTIONID");

	/**
	 * Domain name attribute
	 */
	public static final String Attribute_DOMAINNAME = IMLogger.getResource("DOMAINNAME");

	/**
	 * Protocol attribute
	 */
	public static final String Attribute_PROTOCOL = IMLogger.getResource("PROTOCOL");

	/**
	 * Message type attribute
	 */
	public static final String Attribute_TYPE = IMLogger.getResource("TYPE");

	/**
	 * Port number attribute
	 */
	public static final String Attribute_PORT = IMLogger.getResource("PORT");

	/**
	 * Error code attribute
	 */
	public static final String Attribute_ERRORCODE = IMLogger.getResource("ERRORCODE");

	/**
	 * Error message attribute
	 */
	public static final String Attribute_ERRORMSG = IMLogger.getResource("ERRORMSG");

	/**
	 * Info message attribute
	 */
	public static final String Attribute_INFOMSG = IMLogger.getResource("INFO");

	/**
	 * Sequence attribute
	 */
	public static final String Attribute_SEQUENCE = IMLogger.getResource("SEQUENCE");

	/**
	 * Device pin attribute
	 */
	public final static String Attribute_DEVICEPIN = IMLogger.getResource("DEVICEPIN");

	/**
	 * User id attribute
	 */
	public static final String Attribute_USERID = IMLogger.getResource("USERID");

	/**
	 * Connection key attribute
	 */
	public final static String Attribute_CONNECTIONKEY = IMLogger.getResource("PINCONNECTIONKEY");

	/**
	 * Queue size attribute
	 */
	public static final String Attribute_QUEUESIZE = IMLogger.getResource("QUEUESIZE");

	/**
	 * Result attribute
	 */
	public static final String Attribute_RESULT = IMLogger.getResource("RESULT");

	/**
	 * Connection value
	 */
	public static final String Value_Connection = IMLogger.getResource("CONNECTION");

	/**
	 * Connected value
	 */
	public static final String Value_Connected = IMLogger.getResource("CONNECTED");

	/**
	 * Disconnect value
	 */
	public static final String Value_Disconnected = IMLogger.getResource("DISCONNECTED");

	/**
	 * Start executing value
	 */
	public final static String Value_StartExecuting = IMLogger.getResource("STARTEXECUTING");

	/**
	 * End executing value
	 */
	public final static String Value_EndExecuting = IMLogger.getResource("ENDEXECUTING");

	/**
	 * Created Queue value
	 */
	public static final String Value_CreatedQueue = IMLogger.getResource("CREATEDQUEUE");

	/**
	 * Receiving from the device
	 */
	public static final String Value_Receiving = IMLogger.getResource("RECEIVEDFROMDEVICE");

	/**
	 * Logout value
	 */
	public static final String Value_Logout = IMLogger.getResource("LOGOUT");

	/**
	 * Refused value
	 */
	public static final String Value_Refused = IMLogger.getResource("REFUSED");

	/**
	 * Executed value
	 */
	public static final String Value_Executed = IMLogger.getResource("EXECUTE");

	/**
	 * Dropped value
	 */
	public static final String Value_Dropped = IMLogger.getResource("DROPPED");

	/**
	 * Removed send queue value
	 */
	public static final String Value_RemovedSendQueue = IMLogger.getResource("REMOVEDSENDQUEUE");

	/**
	 * Removed queue value
	 */
	public static final String Value_RemovedQueue = IMLogger.getResource("REMOVEDQUEUE");

	/**
	 * Cancelled packet value
	 */
	public static final String Value_CancelledPacket = IMLogger.getResource("CANCELLEDPACKET");

	/**
	 * Truncated packet value
	 */
	public static final String Value_Truncated = IMLogger.getResource("TRUNCATEDPACKET");

	/**
	 * Read Packet value
	 */
	public static final String Value_ReadPacket = IMLogger.getResource("READPACKET");

	/**
	 * Sending value
	 */
	public final static String Value_Sending = IMLogger.getResource("SENDING");
}
