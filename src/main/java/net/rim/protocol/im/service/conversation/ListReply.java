package net.rim.protocol.im.service.conversation;

import java.util.List;

import net.rim.protocol.im.service.sync.SyncChange;

/**
 * Entries are untyped; ConversationSyncTask casts each one to CallDetails.
 */
public interface ListReply extends SyncChange {
	public List getEntries();
}
