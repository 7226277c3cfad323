/*
 * Binding message view with an action, a payload with a separate length, and chunks.
 */
package net.rim.protocol.im.service.binding;

public interface BindingLayer extends BindingMessage {
	String getAction();
	byte[] getPayload();
	int getPayloadLength();
	Iterable getChunks();
}
