package torbeto.mirrim.database;

import net.rim.service.logging.ServiceLogConstants;

public class QueueLogKeys extends ServiceLogConstants
{
	/**
	 * This is a mutable shared static that any caller can overwrite, unlike the final keys below.
	 */
	public static String lastQueueName = null;
	/**
	 * Each key is resolved once, at class initialisation, in declaration order.
	 */
	public static final String createdQueueKey = Utils.resolveKey("CREATEDQUEUE");
	public static final String removedQueueKey = Utils.resolveKey("REMOVEDQUEUE");
	public static final String droppedKey = Utils.resolveKey("DROPPED");
	public static final String cancelledPacketKey = Utils.resolveKey("CANCELLEDPACKET");
	public static final String tagKey = Utils.resolveKey("TAG");
	public static final String devicePinKey = Utils.resolveKey("DEVICEPIN");
}
