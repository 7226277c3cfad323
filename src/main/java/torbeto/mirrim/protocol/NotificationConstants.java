/*
 * Key names for notification event fields, plus two mutable static names for source and target.
 */
package torbeto.mirrim.protocol;

public class NotificationConstants extends EventFieldNames
{
	/**
	 * These are not final, so any code can set them, and they start out null.
	 */
	public static String sourceName;
	public static String targetName;

	public static final String GMEID_KEY="GMEID";
	public static final String GMETAG_KEY="GMETAG";
	public static final String NOTIFICATION_TYPE_KEY="NOTIFICATION_TYPE";
	public static final String CONFIRM_KEY="CONFIRM";
	public static final String CONTENT_KEY="CONTENT";
	public static final String SENT_UP_KEY="Sent_up";
	public static final String SENT_DOWN_KEY="Sent_down";
	public static final String RECEIVED_FROM_BELOW_KEY="Received_from_below";
	public static final String RECEIVED_FROM_ABOVE_KEY="Received_from_above";
}
