package net.rim.protocol.yahoo.logging;

import net.rim.protocol.im.logging.IMLogConstants;

/**
 * Attributes and values of the Yahoo layer's log lines: those of the IM layer, and the few that
 * only the Yahoo packets log.
 * 
 * To get the localized string for displaying use YahooLogger.getResource(String key)
 */
public class YahooLogConstants extends IMLogConstants {
	/** layer */
	public static String Layer = "YHO";

	/**
	 * Packet content attribute
	 */
	public static final String Attribute_LOGPACKET = YahooLogger.getResource("LOGPACKET");

	/**
	 * A packet read with more bytes available than its header names
	 */
	public static final String Value_Extended = YahooLogger.getResource("EXTENDEDPACKET");

	/**
	 * Raw device data without a Yahoo header
	 */
	public static final String Value_NoHeader = YahooLogger.getResource("NOHEADERPACKET");

	/**
	 * Bytes from the Yahoo server waiting to be sent to the device
	 */
	public static final String Value_YahooSending = YahooLogger.getResource("YAHOOSENDING");
}
