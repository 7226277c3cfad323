/*
 * Sync change exposing a subscription list, a call-details sync result and a register status.
 */
package net.rim.protocol.im.service.conversation;

import java.util.List;

import net.rim.protocol.im.service.sync.SyncChange;

public interface SubscriptionSource extends SyncChange
{
    List getSubscriptions();

    CallDetails getSyncResult();

    RegisterStatus getRegisterStatus();
}
