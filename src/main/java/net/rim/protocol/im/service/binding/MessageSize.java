/*
 * Two message sizes; fromName accepts only the exact constant names and throws for any other.
 */
package net.rim.protocol.im.service.binding;

public enum MessageSize {
	SMALL, LARGE;
	
	public static MessageSize fromName(String name) {
		return Enum.valueOf(MessageSize.class, name);
	}
}
