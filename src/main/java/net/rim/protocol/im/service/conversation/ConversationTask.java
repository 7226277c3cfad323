/*
 * Base for tasks bound to one conversation; each runs under the IM session that owns the
 * conversation's messaging session.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.contacts2.AbstractTask;

abstract class ConversationTask extends AbstractTask {
	final Conversation conversation;

	ConversationTask(Conversation conversation) {
		super(conversation.owner.getOwner());
		this.conversation = conversation;
	}
}
