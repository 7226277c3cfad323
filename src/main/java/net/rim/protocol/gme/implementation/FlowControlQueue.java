package net.rim.protocol.gme.implementation;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.protocol.gme.implementation.message.GmeMessage;

/**
 * Queue of messages that hands out messages in windows, holding back further messages until earlier ones are acknowledged.
 */
class FlowControlQueue {

    /**
     * Used only in log lines to tell queues apart.
     */
    private String name;

    /**
     * Number of packages to send in parallel before waiting for any ACK
     */
    private static int windowSize = RimPublicProperties.getInstance()
            .getIntProperty("GME.queue.flowcontrol.window.size", 5);

    /**
     * Data structure that manages messages to send
     */
    private LinkedList pendingQueue;

    /**
     * List of unakced transactions
     */
    private LinkedList unackedIds;

    /**
     * Timestamp of last ACK being received
     */
    private AtomicLong lastActivityTime;

    public FlowControlQueue(final String name) {
        this.name = name;
        this.pendingQueue = new LinkedList();
        this.unackedIds = new LinkedList();
        this.lastActivityTime = new AtomicLong(System.currentTimeMillis());
    }

    /**
     * Removes ID of a transaction that got ACKed
     * 
     * @param tId
     *            ID of the transaction which is cleared
     */
    synchronized public void onAckReceived(int tId) {
        // Any ACK refreshes the activity time, even one for an id not in the unacked list.
        this.lastActivityTime.set(System.currentTimeMillis());
        // Removes only one occurrence, so an id sent twice needs two ACKs.
        if (unackedIds.removeFirstOccurrence(Integer.valueOf(tId))) {
            if (GmeLogger.isEnabled()) {
                GmeLogger.logInfo("Received ACK", Integer.toString(tId));
                GmeLogger.logInfo("Number of pending packets " + name, Integer.toString(unackedIds.size()));
            }
        }
    }

    /**
     * Writes a message to the queue
     * 
     * @param message
     *            message to enqueue
     */
    synchronized public void enqueue(GmeMessage message) {
        if (message != null && pendingQueue.add(message)) {
            if (GmeLogger.isEnabled()) {
                GmeLogger.logInfo("Number of packets in queue " + name, Integer.toString(pendingQueue.size()));
            }
        }
    }

    /**
     * Takes batch of messages to pass them down to the protocol. Timed out messages leave empty slots in the batch.
     * 
     * @return null if no message can be taken within the current window
     */
    synchronized public GmeMessage[] takeWindowBatch() {
        GmeMessage messages[] = null;
        // A window of 0 or less turns flow control off. Each call returns one message, which is
        // never tracked as unacked. The slot is null when the queue is empty.
        if (windowSize <= 0) {
            messages = new GmeMessage[] { (GmeMessage)pendingQueue.pollFirst() };            
        } else {
            // Free window slots, capped by what is waiting. For example, window 5 with 3 unacked
            // and 10 pending gives a batch of 2.
            int size = Math.min(windowSize - unackedIds.size(), pendingQueue.size());
            if (size == 0) {
                return null;
            }
            messages = new GmeMessage[size];
            long now = System.currentTimeMillis();
            for (int i = 0; i < messages.length; i++) {
                GmeMessage msg = (GmeMessage)pendingQueue.pollFirst(); 
                long timestamp = msg.getTimestamp();
                // A timestamp of -1 means no deadline. An expired message is dropped, leaves a
                // null slot and takes no window slot.
                if (timestamp!=-1 && timestamp<=now) {
                    GmeLogger.logInfo("Packet timed out", Integer.toString(msg.getTransactionId()));
                } else {   
                    messages[i] = msg;
                    unackedIds.add(Integer.valueOf(msg.getTransactionId()));
                }
            }
        }
        return messages;
    }

    /**
     * Gets the ids of all unacknowledged packets in the queue
     * 
     * @return list with pending ids
     */
    synchronized public List getPendingPackets() {
         // Returns the live list, so later ACKs and batches change what the caller holds.
         return unackedIds;
    }

    /**
     * Returns size of the queue
     * 
     * @return size of the queue
     */
    synchronized public int size() {
        // Counts both sent-but-unacked messages and waiting messages.
        return unackedIds.size() + pendingQueue.size();
    }

    public long getLastActivityTime() {
        return this.lastActivityTime.get();
    }    
}
