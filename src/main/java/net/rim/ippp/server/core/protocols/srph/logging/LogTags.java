/*
 * Holds the localized key strings that the SRPH queue code writes into log attributes. Shared keys
 * such as eventKey come from LogKeys.
 */
package net.rim.ippp.server.core.protocols.srph.logging;

import net.rim.ippp.proxy.core.bridge.logging.LogKeys;

/**
 * Common log keys for SRPH queue logging
 */
public class LogTags extends LogKeys {

	public static String defaultTag;

	//Log keys
	public static final String createdQueueKey = LogHelper.formatKey("CREATEDQUEUE");
	/**
	 * Each key is localized by LogHelper.formatKey once, when LogTags is initialized.
	 */
	public static final String removedQueueKey = LogHelper.formatKey("REMOVEDQUEUE");

	public static final String droppedKey = LogHelper.formatKey("DROPPED");
	public static final String cancelledPacketKey = LogHelper.formatKey("CANCELLEDPACKET");

	public static final String tagKey = LogHelper.formatKey("TAG");
	public static final String devicePinKey = LogHelper.formatKey("DEVICEPIN");

}
