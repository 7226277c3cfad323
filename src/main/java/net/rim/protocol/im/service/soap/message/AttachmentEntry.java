/*
 * Holds one attachment registered with an AttachmentSource: its content id, declared length and
 * stream, exposed through BindingInfo where getName yields the content id, getVersion the length
 * and getResult the stream.
 */
package net.rim.protocol.im.service.soap.message;

import net.rim.protocol.im.service.binding.BindingInfo;
import net.rim.utility.buffer2.Source2;

class AttachmentEntry implements BindingInfo {
	private final String contentId;
	private final int length;
	private final Source2 content;
	final AttachmentSource owner;

	public AttachmentEntry(AttachmentSource owner, String contentId, int length,
			Source2 content) {
		this.owner = owner;
		this.contentId = contentId;
		this.length = length;
		this.content = content;
	}

	public String getName() {
		return contentId;
	}

	public int getVersion() {
		return length;
	}

	public Source2 getResult() {
		return content;
	}
}
