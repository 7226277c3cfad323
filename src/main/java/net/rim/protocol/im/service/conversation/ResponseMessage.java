package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncChange;

/**
 * The reply to a contact list request of the messaging service.
 */
public interface ResponseMessage extends SyncChange
{
}
