/*
 * Declares the cursor that sets the contact to invite into a new call.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncCursor;

/**
 * Starts a call with a contact; the response carries the id of the new call.
 */
public interface InviteTarget extends SyncCursor
{
    void setTo(String to);
}
