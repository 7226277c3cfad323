package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.msp30.sync.SyncReply;

public interface StatusResponse extends SyncReply
{
    /**
     * Value of getStatus() for success; SendMessageTask casts its replies to this type.
     */
    String SUCCESS = "Success";

    String getStatus();
}
