/*
 * Read-only adapter from a JAXB Subscription to SubscriptionInfo; both getters read straight
 * through to the wrapped object, so later changes to it show through.
 */
package net.rim.protocol.im.service.soap.message;

import com.live.schemas.mws._2006._10.messaging.Subscription;

import net.rim.protocol.im.service.conversation.SubscriptionInfo;

class SubscriptionAdapter
implements SubscriptionInfo
{
    /**
     * Set once by the constructor and not checked for null, so a null value surfaces as a
     * NullPointerException on the first getter call.
     */
    private Subscription subscription;

    public SubscriptionAdapter(Subscription subscription)
    {
        this.subscription = subscription;
    }

    // SubscriptionInfo method
    @Override
    public String getDisplayName()
    {
        return this.subscription.getDisplayName();
    }

    // SubscriptionInfo method
    @Override
    public String getPassportName()
    {
        return this.subscription.getPassportName();
    }
}
