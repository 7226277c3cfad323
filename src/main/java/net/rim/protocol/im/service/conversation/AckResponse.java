/*
 * Sync info carrying a status string, with "Success" as the success value.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncInfo;

public interface AckResponse extends SyncInfo
{
    static final String SUCCESS = "Success";

    String getStatus();
}
