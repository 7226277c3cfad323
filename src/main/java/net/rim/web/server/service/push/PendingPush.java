package net.rim.web.server.service.push;

/**
 * Contains information about push messages that are pending delivery.
 */
class PendingPush {
    /**
     * SRP push messages ID.
     **/
    public String pushId;

    /**
     * Deliver before Time.
     **/
    public long deliverBefore;

    // Owning thread.
    final DelayedDeliveryThread owner;

    /**
     * Creates a new PendingPush object.
     */
    public PendingPush(DelayedDeliveryThread service, String pushId, long before) {
        // The arguments are stored as given; owner is fixed at construction while pushId and
        // deliverBefore stay public and mutable.
        owner = service;
        this.pushId = pushId;
        deliverBefore = before;
    }
}
