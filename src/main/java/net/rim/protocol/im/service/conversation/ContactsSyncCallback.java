/*
 * Callback for the contacts sync that MessagingSession.syncContacts starts; success or failure, it
 * reschedules the session's delayed sync.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.contacts2.TaskCallback;

class ContactsSyncCallback implements TaskCallback {
	final MessagingSession owner;

	ContactsSyncCallback(MessagingSession owner) {
		this.owner = owner;
	}

	public void onPrerequisiteResult(boolean success) {
		if (this.owner.delayFuture != null) {
			this.owner.delayFuture.reschedule();
		}
	}
}
