/*
 * Gathers queue log keys that are resolved once, when the class initialises, from
 * ServiceControlManagerLogger.getResource.
 */
package torbeto.mirrim.database;

import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.service.logging.ServiceLogConstants;

public class QueueLogKeys extends ServiceLogConstants
{
	/**
	 * Public, static and not final, so it is a single value that any code can overwrite.
	 */
	public static String lastQueueName = null;
	/**
	 * Holds whatever getResource returned at class initialisation; later changes to the resources
	 * do not reach it.
	 */
	public static final String createdQueueKey = ServiceControlManagerLogger.getResource("CREATEDQUEUE");
	public static final String removedQueueKey = ServiceControlManagerLogger.getResource("REMOVEDQUEUE");
	public static final String droppedKey = ServiceControlManagerLogger.getResource("DROPPED");
	public static final String cancelledPacketKey = ServiceControlManagerLogger.getResource("CANCELLEDPACKET");
	public static final String tagKey = ServiceControlManagerLogger.getResource("TAG");
	public static final String devicePinKey = ServiceControlManagerLogger.getResource("DEVICEPIN");
}
