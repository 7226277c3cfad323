package net.rim.protocol.im.service.conversation;

import java.util.List;

import net.rim.protocol.im.service.msp30.sync.SyncNotification;

public interface SubscriptionSource extends SyncNotification
{
    List getSubscriptions();

    ConversationSyncResponse getSyncResult();

    /**
     * Any non-null result is one of the fixed RegisterStatus constants, whose constructor is
     * private.
     */
    RegisterStatus getRegisterStatus();
}
