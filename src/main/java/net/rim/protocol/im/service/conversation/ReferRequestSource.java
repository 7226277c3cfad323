/*
 * Declares the controller that sets the id of a call and the contact to bring into it.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncController;

/**
 * Brings another contact into an existing call.
 */
public interface ReferRequestSource extends SyncController
{
    void setCallId(String id);

    void setTo(String to);
}
