/*
 * Sync change carrying a status string, with "Success" as the success value.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncChange;

public interface RegisterResponse2 extends SyncChange
{
    static final String SUCCESS = "Success";

    String getStatus();
}
