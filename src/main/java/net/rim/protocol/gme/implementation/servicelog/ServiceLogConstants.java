/*
 * Holds the attribute names and event values that ServiceLog writes, on top of the names inherited
 * from the shared logging constants. Most are resolved once through SharedLogger.getResource when
 * the class initialises. Layer and gmeID are mutable statics.
 */
package net.rim.protocol.gme.implementation.servicelog;

import net.rim.shared.SharedLogger;

public class ServiceLogConstants extends net.rim.service.logging.ServiceLogConstants {
	public static final String Attribute_GMEID = SharedLogger.getResource("GMEID");
	public static String gmeID;
	public static final String Attribute_GMETAG = SharedLogger.getResource("GMETAG");
	public static final String Attribute_NOTIFICATIONTYPE = SharedLogger.getResource("NOTIFICATION_TYPE");
	public static final String Attribute_CONFIRM = SharedLogger.getResource("CONFIRM");
	public static final String Attribute_CONTENT = SharedLogger.getResource("CONTENT");
	public static final String Attribute_SOURCE = SharedLogger.getResource("SOURCE");
	public static final String Attribute_DESTINATION = SharedLogger.getResource("DESTINATION");
	public static final String Attribute_COMMAND = SharedLogger.getResource("CLASS");
    /**
     * A fixed literal rather than a resource lookup, so it is the same text whatever getResource
     * returns.
     */
    public static final String Attribute_GUID = "GUID";

	public static final String Value_Sent_up = SharedLogger.getResource("SENT_UP");
	public static final String Value_Sent_Down = SharedLogger.getResource("SENT_DOWN");
	public static  final String Value_Received_from_below = SharedLogger.getResource("RECEIVED_FROM_BELOW");
	public static  final String Value_Received_from_above = SharedLogger.getResource("RECEIVED_FROM_ABOVE");
	/**
	 * Every ServiceLog entry except log's plain messages carries this value; as a non-final static
	 * it is null until assigned.
	 */
	public static String Layer;
	
}
