/*
 * Register reply that MessagingSession passes to handleTimed; SUCCESS holds the text "Success".
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncChange;

public interface RegisterReply extends SyncChange {
	public final static String SUCCESS = "Success";

	public String getStatus();

	public String getId();
}
