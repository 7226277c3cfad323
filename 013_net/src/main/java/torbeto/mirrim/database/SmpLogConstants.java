package torbeto.mirrim.database;

import net.rim.service.logging.ServiceLogConstants;

public class SmpLogConstants extends ServiceLogConstants {

	public static final String tagKey = KeyLookup.lookup("TAG");
	public static final String devicePinKey = KeyLookup.lookup("DEVICEPIN");

	public static final String smpVersionKey = KeyLookup.lookup("SMP_VERSION");
	public static final String smpPayloadKey = KeyLookup.lookup("SMP_PAYLOAD");
	public static final String smpPayloadLenKey = KeyLookup.lookup("SMP_PAYLOAD_LEN");

	public static final String receivedFromDeviceKey = KeyLookup.lookup("RECEIVEDFROMDEVICE");
	public static final String sentToDeviceKey = KeyLookup.lookup("SENTTODEVICE");
	public static final String eventKey = KeyLookup.lookup("EVENT");
	public static final String receivedFromEsmeKey = KeyLookup.lookup("RECEIVEDFROMESME");
	public static final String sentToEsmeKey = KeyLookup.lookup("SENTTOESME");
	public static final String createdQueueKey = KeyLookup.lookup("CREATEDQUEUE");
	public static final String removedQueueKey = KeyLookup.lookup("REMOVEDQUEUE");
	public static final String droppedKey = KeyLookup.lookup("DROPPED");
	public static final String cancelledPacketKey = KeyLookup.lookup("CANCELLEDPACKET");
			
	public static String tag;
}
