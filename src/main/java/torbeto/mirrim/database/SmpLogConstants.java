/*
 * Holds SMP log key texts, each looked up through ServiceControlManagerLogger.getResource by an
 * inline initializer. The initializers run in declaration order when the class first loads, so an
 * exception from one lookup leaves the class uninitialized. tagKey, devicePinKey and several queue
 * keys ask for the same resource names as ServiceLogKeys.
 */
package torbeto.mirrim.database;

import net.rim.service.logging.ServiceControlManagerLogger;
import net.rim.service.logging.ServiceLogConstants;

public class SmpLogConstants extends ServiceLogConstants {

	public static final String tagKey = ServiceControlManagerLogger.getResource("TAG");
	public static final String devicePinKey = ServiceControlManagerLogger.getResource("DEVICEPIN");

	public static final String smpVersionKey = ServiceControlManagerLogger.getResource("SMP_VERSION");
	public static final String smpPayloadKey = ServiceControlManagerLogger.getResource("SMP_PAYLOAD");
	public static final String smpPayloadLenKey = ServiceControlManagerLogger.getResource("SMP_PAYLOAD_LEN");

	public static final String receivedFromDeviceKey = ServiceControlManagerLogger.getResource("RECEIVEDFROMDEVICE");
	public static final String sentToDeviceKey = ServiceControlManagerLogger.getResource("SENTTODEVICE");
	public static final String eventKey = ServiceControlManagerLogger.getResource("EVENT");
	public static final String receivedFromEsmeKey = ServiceControlManagerLogger.getResource("RECEIVEDFROMESME");
	public static final String sentToEsmeKey = ServiceControlManagerLogger.getResource("SENTTOESME");
	public static final String createdQueueKey = ServiceControlManagerLogger.getResource("CREATEDQUEUE");
	public static final String removedQueueKey = ServiceControlManagerLogger.getResource("REMOVEDQUEUE");
	public static final String droppedKey = ServiceControlManagerLogger.getResource("DROPPED");
	public static final String cancelledPacketKey = ServiceControlManagerLogger.getResource("CANCELLEDPACKET");
			
	/**
	 * Not final and never assigned here, so it stays null until a caller sets it, and every reader
	 * sees that one shared value.
	 */
	public static String tag;
}
