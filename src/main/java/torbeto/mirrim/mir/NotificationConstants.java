/*
 * Adds notification field names and direction labels to the inherited names, plus two mutable
 * static strings.
 */
package torbeto.mirrim.mir;

import torbeto.mirrim.protocol.EventFieldNames;

public class NotificationConstants extends EventFieldNames {
	public static final String GME_ID = "GMEID";
	public static final String GME_TAG = "GMETAG";
	
	public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
	public static final String CONFIRM = "CONFIRM";
	public static final String CONTENT = "CONTENT";	
	
	//directions
	public static final String SENT_UP = "Sent_up";
	public static final String SENT_DOWN = "Sent_down";
	public static final String RECEIVED_FROM_BELOW = "Received_from_below";
	public static final String RECEIVED_FROM_ABOVE = "Received_from_above";
	
	/**
	 * Not final: any code may reassign this shared value, which starts null, as can sourceId
	 * below.
	 */
	public static  String contentType = null;
	
	public static  String sourceId = null;
}
