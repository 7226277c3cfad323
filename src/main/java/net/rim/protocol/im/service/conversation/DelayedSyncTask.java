/*
 * Runnable behind MessagingSession's delay timer; each run starts a contacts sync.
 */
package net.rim.protocol.im.service.conversation;

class DelayedSyncTask implements Runnable {
	final MessagingSession owner;

	DelayedSyncTask(MessagingSession owner) {
		this.owner = owner;
	}

	public void run() {
		owner.syncContacts();
	}
}
