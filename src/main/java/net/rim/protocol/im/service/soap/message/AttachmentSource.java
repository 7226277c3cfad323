/*
 * Collects attachments for a binding layer in insertion order, creating the list on the first
 * addAttachment call. getChunks and getPayloadLength read that list, reporting an empty collection
 * and zero before any attachment exists, and nextId hands out sequence numbers.
 */
package net.rim.protocol.im.service.soap.message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.rim.protocol.im.service.binding.BindingLayer;
import net.rim.protocol.im.service.binding.MessageSize;
import net.rim.utility.buffer2.Source2;

/**
 * A binding layer that carries attachments.
 */
abstract class AttachmentSource implements BindingLayer {
	private static final int INITIAL_CAPACITY = 2;
	private static final Collection EMPTY_ATTACHMENTS = Collections.emptyList();

	static final String CID_PREFIX = "cid:";

	private List attachments;
	private int counter;

	public int getPayloadLength() {
		return attachments != null ? attachments.size() : 0;
	}

	public Iterable getChunks() {
		return attachments == null ? EMPTY_ATTACHMENTS : attachments;
	}

	public MessageSize getMessageSize() {
		return MessageSize.SMALL;
	}

	protected void addAttachment(String name, int length, Source2 content) {
		if (attachments == null) {
			attachments = new ArrayList(INITIAL_CAPACITY);
		}
		attachments.add(new AttachmentEntry(this, name, length, content));
	}

	/**
	 * Pre-increment makes the first call on an instance return 1, then 2, and so on.
	 */
	protected int nextId() {
		return ++counter;
	}
}
