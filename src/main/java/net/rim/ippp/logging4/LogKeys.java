/*
 * Holds label strings for log entries. Most are resolved through ProxyLog.localize when the class
 * initializes, so each value is fixed for the life of the class. The class extends a bridge
 * LogKeys class, from which ProxyLog also reads inherited keys such as layerKey, eventKey,
 * threadKey and exceptionKey. ProxyLog writes the label field as the layer value on every pane
 * line it builds.
 */
package net.rim.ippp.logging4;

// Struct class for logging keys/labels
public class LogKeys extends net.rim.ippp.proxy.core.bridge.logging.LogKeys 
{
	/** Key Values. */
	public static String	label;
	 
	/**
	 * Class initialization calls localize once for each key, so loading this class also loads
	 * ProxyLog and LogMessage.
	 */
	public static final String connectionHandler = ProxyLog.localize("CONNECTIONHANDLER");
	public static final String	tag			= ProxyLog.localize("TAG");
	public static final String	protocol		= ProxyLog.localize("PROTOCOL");
	public static final String	type		= ProxyLog.localize("TYPE");
	public static final String	port			= ProxyLog.localize("PORT");
	public static final String	errorCode	= ProxyLog.localize("ERRORCODE");
	public static final String	errorMsg	= ProxyLog.localize("ERRORMSG");
	public static final String	info	= ProxyLog.localize("INFO");
	public static final String	devicePin	= ProxyLog.localize("DEVICEPIN");
	/**
	 * The only key kept as a literal instead of being passed through localize.
	 */
	public static final String	opcode	= "OPCODE";
	public static final String	queueSize	= ProxyLog.localize("QUEUESIZE");
	public static final String	logPacket	= ProxyLog.localize("LOGPACKET");
	public static final String	receivedFromDevice	= ProxyLog.localize("RECEIVEDFROMDEVICE");
	public static final String	logout	= ProxyLog.localize("LOGOUT");
	public static final String	refused	= ProxyLog.localize("REFUSED");
	public static final String	execute	= ProxyLog.localize("EXECUTE");
	public static final String	createdQueue	= ProxyLog.localize("CREATEDQUEUE");
	public static final String	dropped	= ProxyLog.localize("DROPPED");
	public static final String	removedSendQueue	= ProxyLog.localize("REMOVEDSENDQUEUE");
	public static final String	removedQueue	= ProxyLog.localize("REMOVEDQUEUE");
	public static final String	cancelledPacket	= ProxyLog.localize("CANCELLEDPACKET");
	public static final String	truncatedPacket	= ProxyLog.localize("TRUNCATEDPACKET");
	public static final String	extendedPacket	= ProxyLog.localize("EXTENDEDPACKET");
	public static final String	noHeaderPacket	= ProxyLog.localize("NOHEADERPACKET");
	public static final String	yahooSending	= ProxyLog.localize("YAHOOSENDING");
	public static final String	fragmentation	= ProxyLog.localize("FRAGMENTATION");
	public static final String	readPacket	= ProxyLog.localize("READPACKET");
}
