/*
 * Sync change carrying a status string; SendMessageTask receives it as its reply.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncChange;

public interface StatusResponse extends SyncChange
{
    String SUCCESS = "Success";

    String getStatus();
}
