/*
 * Callback interface with a single method. It receives a tracked message's transaction id, status
 * byte, lower layer id and received flag.
 */
package net.rim.protocol.gme.implementation.tracker;

/**
 * Told by the <code>MessageTracker</code> when a tracked message has been completed.
 */
public interface MessageSink {

    void deliverMessage(int transactionId, byte status, String lowerLayerId, boolean received);
}
