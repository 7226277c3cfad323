/*
 * Sync request that carries a text message to a server conversation id.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncController;

public interface MessageRequest2 extends SyncController
{
    void setConversationId(String id);

    void setMessage(String text);
}
