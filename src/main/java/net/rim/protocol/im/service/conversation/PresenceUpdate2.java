/*
 * Sync request setters for an alias, a time value and an enabled flag.
 */
package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncController;

public interface PresenceUpdate2 extends SyncController
{
    void setName2(String onlineAlias);

    void setTime(long time);

    void setEnabled(boolean enabled);
}
