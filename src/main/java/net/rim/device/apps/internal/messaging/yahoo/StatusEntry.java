package net.rim.device.apps.internal.messaging.yahoo;

/**
 *Contains status code and message.
 */
public class StatusEntry
{
	public int code;
	public String text;
	
	/**
	 * A null statusText, which StatusData.getStatusText returns for codes without text, is stored
	 * as an empty string, so text starts out non-null.
	 */
	public StatusEntry(int statusCode, String statusText) {code = statusCode; text = (statusText != null) ? statusText : "";}
}
