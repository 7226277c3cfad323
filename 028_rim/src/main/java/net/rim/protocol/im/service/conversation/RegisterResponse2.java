package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.msp30.sync.SyncReply;

public interface RegisterResponse2 extends SyncReply
{
    /**
     * Value of getStatus() that denotes success.
     */
    static final String SUCCESS = "Success";

    String getStatus();
}
