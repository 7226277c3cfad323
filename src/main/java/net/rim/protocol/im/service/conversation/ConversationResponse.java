package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncController;

/**
 * A messaging sync request; its filter names the call whose state is asked for.
 */
public interface ConversationResponse extends SyncController
{
}
