/*
 * Declares read access to a subscriber's passport name and display name.
 */
package net.rim.protocol.im.service.conversation;

/**
 * A contact who subscribed to the user's presence.
 */
public interface SubscriptionInfo
{
    String getPassportName();

    String getDisplayName();
}
