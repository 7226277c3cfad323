package net.rim.protocol.im.service.conversation;

import net.rim.protocol.im.service.sync.SyncCursor;

/**
 * Request that changes the file transfer settings.
 */
public  interface  TransferSettings extends SyncCursor
{

    /**
     * Sets the FT policy.
     */
    void setPolicy(PresenceType policy );
    
    /**
     * Sets whether incoming transfers are accepted automatically.
     */
    void setAutoAccept(boolean autoAccept);
    
    /**
     * Sets whether to notify when a file transfer begins.
     */
    void setNotifyOnStart(boolean notifyOnStart);

    /**
     * Maximum size of a file to be transferred.
     */
    void setMaxSize(long maxSize);

    /**
     * Minimum size of a file to be transferred.
     */
    void setMinSize(long minSize);
    
    /**
     * Takes a MessageFlags value, not a handler object, despite the method name.
     */
    void setHandler(MessageFlags Handler);

    /**
     * Sets the flags.
     */
    void setFlags(FlagsBuilder flags);

    /**
     * Sets the notification URL.
     */
    void setNotificationUrl(String notificationUrl);
}
