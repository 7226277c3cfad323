/*
 * Defines the attribute names used in IM log entries, each built by passing an upper-case
 * identifier to LogUtil.formatKey, which returns LogMessage.localize of it. The names label values
 * appended to a PaneLogAttribute, while the layer, event, message, thread and exception keys come
 * from the ResourceKeys superclass. Initializing this class calls into LogUtil, but formatKey
 * ignores the enabled flag, so the names resolve even while logging is off.
 */
package net.rim.ippp.a.b.g.w.logging;

/**
 * Adds IM-specific keys to the shared set. Each constant is localized through formatKey once, when
 * this class is initialized, and never changes after that.
 */
public class LogKeys extends net.rim.service.support.ResourceKeys {

	/**
	 * Unlike the constants, this is mutable. Reassigning it changes the layer tag of every later
	 * entry from logInternal, but not the "BBIM" that logEvent writes directly.
	 */
	public static String appId = "BBIM";
	/**
	 * Each identifier is the constant name with its underscores removed, so FLOW_CONTROL_TIMEOUT
	 * localizes "FLOWCONTROLTIMEOUT".
	 */
	public static final String CONNECTION_HANDLER = LogUtil.formatKey("CONNECTIONHANDLER");
	public static final String TAG = LogUtil.formatKey("TAG");
	public static final String FLOW_CONTROL_TIMEOUT = LogUtil.formatKey("FLOWCONTROLTIMEOUT");
	public static final String CONNECTION_ID = LogUtil.formatKey("CONNECTIONID");
	public static final String DOMAIN_NAME = LogUtil.formatKey("DOMAINNAME");
	public static final String PROTOCOL = LogUtil.formatKey("PROTOCOL");
	public static final String TYPE = LogUtil.formatKey("TYPE");
	public static final String PORT = LogUtil.formatKey("PORT");
	public static final String ERROR_CODE = LogUtil.formatKey("ERRORCODE");
	public static final String ERROR_MSG = LogUtil.formatKey("ERRORMSG");
	public static final String INFO = LogUtil.formatKey("INFO");
	public static final String SEQUENCE = LogUtil.formatKey("SEQUENCE");
	/**
	 * logEvent writes the mapped pin here, or the raw pin when both the pin and user id lookups
	 * return null.
	 */
	public static final String DEVICE_PIN = LogUtil.formatKey("DEVICEPIN");
	/**
	 * logEvent writes the mapped user id under this name only when the lookup returns a non-empty
	 * string.
	 */
	public static final String USER_ID = LogUtil.formatKey("USERID");
	public static final String PIN_CONNECTION_KEY = LogUtil.formatKey("PINCONNECTIONKEY");
	public static final String QUEUE_SIZE = LogUtil.formatKey("QUEUESIZE");
	public static final String RESULT = LogUtil.formatKey("RESULT");
	public static final String CONNECTION = LogUtil.formatKey("CONNECTION");
	public static final String CONNECTED = LogUtil.formatKey("CONNECTED");
	public static final String DISCONNECTED = LogUtil.formatKey("DISCONNECTED");
	public static final String START_EXECUTING = LogUtil.formatKey("STARTEXECUTING");
	public static final String END_EXECUTING = LogUtil.formatKey("ENDEXECUTING");
	public static final String CREATED_QUEUE = LogUtil.formatKey("CREATEDQUEUE");
	public static final String RECEIVED_FROM_DEVICE = LogUtil.formatKey("RECEIVEDFROMDEVICE");
	public static final String LOGOUT = LogUtil.formatKey("LOGOUT");
	public static final String REFUSED = LogUtil.formatKey("REFUSED");
	public static final String EXECUTE = LogUtil.formatKey("EXECUTE");
	public static final String DROPPED = LogUtil.formatKey("DROPPED");
	public static final String REMOVED_SEND_QUEUE = LogUtil.formatKey("REMOVEDSENDQUEUE");
	public static final String REMOVED_QUEUE = LogUtil.formatKey("REMOVEDQUEUE");
	public static final String CANCELLED_PACKET = LogUtil.formatKey("CANCELLEDPACKET");
	public static final String TRUNCATED_PACKET = LogUtil.formatKey("TRUNCATEDPACKET");
	public static final String READ_PACKET = LogUtil.formatKey("READPACKET");
	public static final String SENDING = LogUtil.formatKey("SENDING");


}
