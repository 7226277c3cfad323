package net.rim.ippp.server.messaging.gme.protocol.transport.tracking;

import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

import net.rim.ippp.server.messaging.gme.protocol.transport.logging.Logger2;
import net.rim.protocol.gme.implementation.GmeProtocol;
import net.rim.protocol.gme.implementation.messagetracking.MessageEntry;

/**
 * Message tracker keeps a registry of transaction identifiers
 * that have been sent and are awaiting an ACK or NAK.
 * 
 * It removes expired entries periodically and reports
 * confirmations and failures to a listener.
 * 
 */
public class MessageTracker {

    /**
     * timeout and cleanupInterval are in seconds. The cleanup thread starts in the given group
     * before the constructor returns.
     */
    public MessageTracker(ThreadGroup rThreadGroup, TrackerListener listener, int timeout, int cleanupInterval) {
        this.listener = listener;
        trackedMessages = new HashMap<Integer, MessageEntry>();
        this.timeoutSeconds = timeout;
        this.cleanupIntervalSeconds = cleanupInterval;

        cleanupThread = new Thread(rThreadGroup, "GME::MessageTrackerCleanup") {

            @Override
            public void run() {
                while(!isInterrupted()) {

                    try {
                        // The interval is multiplied as an int, so values above 2147483 seconds
                        // overflow.
                        Thread.sleep(cleanupIntervalSeconds * 1000);
                    } catch (InterruptedException e) {
                        // when interrupted, stop only if the protocol says so
                        if (GmeProtocol.isRunning()) return;
                    }
                    int removed = 0;

                    // Expired keys are collected first and removed afterwards, because removing
                    // from the HashMap while iterating its key set throws
                    // ConcurrentModificationException.
                    Vector<Integer> tempHashTable = new Vector<Integer>();
                    // The sweep holds the map lock, so track, confirm, fail and lookup calls wait
                    // until it ends.
                    synchronized(trackedMessages) 
                    {
                        Set<Integer> keys = trackedMessages.keySet();

                        for (Integer i: keys) {
                            TrackedEntry entry = (TrackedEntry)trackedMessages.get(i);
                            if (entry.hasExpired()) {
                                tempHashTable.add(i);
                                removed++;
                            }
                        }

                        for (Integer i: tempHashTable) {
                            trackedMessages.remove(i);
                        }
                    }
                    if (removed > 0) {
                        Logger2.log(3, "Removed MessageTrackers", Integer.toString(removed));
                    }
                }
            }
        };

        cleanupThread.start();
    };

    /**
     * Unknown ids, including ones already expired, confirmed or failed, are ignored. A second
     * confirm for the same id does nothing.
     */
    public void confirmMessage(int transactionId) {
        Integer key = new Integer(transactionId);
        TrackedEntry entry = null;
        synchronized (trackedMessages) {
            entry = (TrackedEntry) trackedMessages.get(key);
            if (entry != null) {
                entry.setConfirmed(true);
                trackedMessages.remove(key);
                // The listener is called while the map lock is held.
                listener.onConfirmed(transactionId, entry.getLabel());
            }
        }
    }

    /**
     * Reports an entry as fail.
     *
     * @param transactionId the transaction of the failed entry
     */
    public void failMessage(int transactionId) {
        // As with confirm, an id is reported once and then removed. Later calls for it do nothing.
        Integer key = new Integer(transactionId);
        TrackedEntry entry = null;
        synchronized (trackedMessages) {
            entry = (TrackedEntry) trackedMessages.get(key);
            if (entry != null) {
                entry.setFailed(true);
                trackedMessages.remove(key);
                listener.onFailed(transactionId, entry.getLabel());
            }
        }
    }

    /**
     * Gets transaction label.
     *
     * Returns null if there is no such trackedEntry
     *
     * @param transactionId the tracked transaction
     * @return the label, or null
     */
    public String labelOf(int transactionId) {
        synchronized (trackedMessages) {
            TrackedEntry entry = (TrackedEntry) trackedMessages.get(new Integer(transactionId));
            if (entry != null) {
                return entry.getLabel();
            } else {
                return null;
            }
        }
    }

    /**
     * Adds a transaction request for trackedEntries.
     *
     * @param transactionId the transaction to track
     * @param label the label of the transaction
     * @param expectsOkReply whether a reply is expected
     */
    public void trackMessage(int transactionId, String label, boolean expectsOkReply) {
        // Tracking an id that is already tracked replaces the earlier entry.
        Integer key = new Integer(transactionId);

        TrackedEntry entry = new TrackedEntry();
        entry.setExpectsReply(expectsOkReply);
        entry.setTransactionId(transactionId);
        entry.setLabel(label);
        // For example, a timeout of 30 gives now + 30000 ms. A timeout of 0 gives the current
        // time, which is not the never-expire value, so the entry is dropped at the next sweep.
        entry.setExpiryTime(System.currentTimeMillis() + (timeoutSeconds * 1000));

        synchronized(trackedMessages) {
            ((HashMap) trackedMessages).put(key, entry);
        }
    }

    public TrackerListener listener;
    public HashMap<Integer, MessageEntry> trackedMessages;
    public int timeoutSeconds;
    public int cleanupIntervalSeconds;
    public Thread cleanupThread;
}
