/*
 * Sync change describing a conversation by id, timestamp and active flag.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncChange;

public interface ConversationInfo extends SyncChange
{

    String getId();

    long getTimestamp();

    boolean isActive();
}
