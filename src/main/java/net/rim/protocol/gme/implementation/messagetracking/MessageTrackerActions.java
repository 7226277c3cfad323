package net.rim.protocol.gme.implementation.messagetracking;

/**
 * Interface for the messageTracker actions.
 */
public interface MessageTrackerActions {

    /**
     * The implementation of this method should define what to do when a message gets delivered but not requested to be
     * acknowledged.
     *
     * @param transactionIdentifier
     *            The transaction identifier of the message that has been handled.
     * @param layerIdentifier
     *            The layer identifier that will be used to forward the data back to.
     */
    public void messageDeliveredNotHandled(int transactionIdentifier, String layerIdentifier);

    /**
     * The implementation of this method should define what to do when a message gets delivered.
     *
     * @param transactionIdentifier
     *            The transaction identifier of the message that has been delivered.
     * @param layerIdentifier
     *            The layer identifier that will be used to forward the data back to.
     */
    public void messageDelivered(int transactionIdentifier, String layerIdentifier);

    /**
     * The implementation of this method should define what to do when a message gets delivered and acknowledged.
     *
     * @param transactionIdentifier
     *            The transaction identifier of the message that has been handled.
     * @param layerIdentifier
     *            The layer identifier that will be used to forward the data back to.
     */
    public void messageDeliveredAndHandled(int transactionIdentifier, String layerIdentifier);

}
