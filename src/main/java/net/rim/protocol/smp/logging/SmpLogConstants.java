/*
 * Holds the labels used when the SMP layer writes log lines. Each label is the translation of a
 * fixed resource key, fetched through SmpLogger.getResource; the others that SmpLogger uses, such
 * as the layer label, come from ServiceLogConstants.
 */
package net.rim.protocol.smp.logging;

import net.rim.service.logging.ServiceLogConstants;

public class SmpLogConstants extends ServiceLogConstants {
	
	 /**
	  * Not final and not given a value here; SmpLogger writes its current value in front of every
	  * message line.
	  */
	 public static String Layer;
	 
	 // attribute strings
	 public static final String Attribute_TAG 						= SmpLogger.getResource("TAG");
	 /**
	  * Each constant is looked up once, when the class loads, through
	  * LogEvent.translate.
	  */
	 public static final String Attribute_DEVICEPIN 				= SmpLogger.getResource("DEVICEPIN");
	 public static final String Attribute_VERSION 					= SmpLogger.getResource("SMP_VERSION");	
	 public static final String Attribute_PAYLOAD  					= SmpLogger.getResource("SMP_PAYLOAD");
	 public static final String Attribute_PAYLOAD_LEN				= SmpLogger.getResource("SMP_PAYLOAD_LEN");
	 public static final String Attribute_RECEIVEDFROMDEVICE		= SmpLogger.getResource("RECEIVEDFROMDEVICE");
	 public static final String Attribute_SENTTODEVICE				= SmpLogger.getResource("SENTTODEVICE");
	 public static final String Attribute_EVENT						= SmpLogger.getResource("EVENT");
	 
	 /**
	  * Counterparts of the device direction labels, for traffic exchanged with the ESME side.
	  */
	 public static final String Attribute_RECEIVEDFROMESME			= SmpLogger.getResource("RECEIVEDFROMESME");
	 public static final String Attribute_SENTTOESME				= SmpLogger.getResource("SENTTOESME");
			
	 // value strings
	 public static final String Value_CreatedQueue					= SmpLogger.getResource("CREATEDQUEUE");
	 public static final String Value_RemovedQueue					= SmpLogger.getResource("REMOVEDQUEUE");
	 public static final String Value_Dropped						= SmpLogger.getResource("DROPPED");
	 public static final String Value_CancelledPacket				= SmpLogger.getResource("CANCELLEDPACKET");

}
