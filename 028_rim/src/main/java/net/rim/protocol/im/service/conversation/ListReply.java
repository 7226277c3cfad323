package net.rim.protocol.im.service.conversation;

import java.util.List;

import net.rim.protocol.im.service.msp30.sync.SyncReply;

/**
 * Entries are untyped; ConversationSyncTask casts each one to ContactSyncResult.
 */
public interface ListReply extends SyncReply {
	public List getEntries();
}
