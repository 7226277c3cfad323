package net.rim.web.server.service.push;

/**
 * A single entry in the push schedulers queue.
 * The entry consists of a push identifier and the time at which the push must be delivered.
 */
class PendingPush {
    final PushScheduler owner;
    public String pushId;
    /**
     * This is an absolute deadline. Both fields are public and mutable after construction.
     */
    public long deliverBefore;

    /**
     * Creates a new PendingPush object
     * @param owner The PushScheduler associated to the new PendingPush object.
     * @param push The pushId of the pending push.
     * @param deliverBefore The time by which the push must be delivered.
     */
    public PendingPush(PushScheduler owner, String push, long deliverBefore) {
        // Owner, push id and deadline are stored exactly as given, without checks.
        this.owner = owner;
        this.pushId = push;
        this.deliverBefore = deliverBefore;
    }
}
