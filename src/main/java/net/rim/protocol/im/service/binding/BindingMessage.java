package net.rim.protocol.im.service.binding;

/**
 * A message carried by a binding, in either direction.
 */
public interface BindingMessage {
	/**
	 * The frame queue the message goes through.
	 */
	MessageSize getMessageSize();

	/**
	 * The message as text for the trace log.
	 */
	String toXml();
}
