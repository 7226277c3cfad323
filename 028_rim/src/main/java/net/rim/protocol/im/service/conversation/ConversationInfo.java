package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.msp30.sync.SyncReply;

public interface ConversationInfo extends SyncReply
{

    String getId();

    long getTimestamp();

    /**
     * Describes the conversation named by getId at getTimestamp.
     */
    boolean isActive();
}
