/*
 * A binding message that can be given a BindingTypeLookup after it is created.
 */
package net.rim.protocol.im.service.binding;

/**
 * A message parsed from the bytes a binding received. Attachments that arrive after it are
 * found through the lookup.
 */
public interface Fault extends BindingMessage {
	void setLookup(BindingTypeLookup lookup);
}
