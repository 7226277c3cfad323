/*
 * Applies flow control per destination. enqueue() adds a message to its destination's queue,
 * created on demand, and moves whatever batch the queue's window allows into a shared ready queue
 * that senders read with poll(). acknowledge() maps a transaction id back to its queue, records
 * the ack and drains that queue again. A background thread started by the constructor removes
 * queues idle for the flow-control timeout. A read-write lock guards the queue map: lookups and
 * acks take the read lock, while creating or deleting a queue takes the write lock.
 */
package net.rim.protocol.gme.implementation;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.gme.implementation.logging.GmeLogger;
import net.rim.protocol.gme.implementation.message.GmeMessage;
import net.rim.utility.jobpool.LoggingThreadGroup;

/**
 * Keeps track of flow control queues, isolating flow control wrt each contact
 *
 */
public class QueuesManager implements Runnable {

    /*
     * Map of queues indexed by destination.
     */
    private final ConcurrentHashMap queuesByKey;
    /*
     * Packets that are ready to sent now.
     */
    private final ConcurrentLinkedQueue pendingPackets;
    /*
     * Map: sequence -> queue key and content id
     */
    private final ConcurrentHashMap sequenceToKey;

    /**
     * When a queue already holds this many messages, a new one is dropped and logged, but the
     * drain still runs.
     */
    private static final int MAX_QUEUE_SIZE = 300;
    private int flowControlTimeout;

    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();

    public QueuesManager(ThreadGroup threadGroup) {
        RimPublicProperties properties = RimPublicProperties.getInstance();
        flowControlTimeout = properties.getIntProperty("GME.queue.flowcontrol.timeout", 600000); // 10 minutes
        int minTimeout = properties.getIntProperty("GME.queue.flowcontrol.timeout.min", 60000); // 1 minute
        int maxTimeout = properties.getIntProperty("GME.queue.flowcontrol.timeout.max", 1800000); // 30 minutes
        // An out-of-range value is reset to 600000 rather than clamped. For example, 30000 with
        // the default minimum of 60000 becomes 600000, not 60000.
        if (flowControlTimeout < minTimeout || flowControlTimeout > maxTimeout) {
            flowControlTimeout = 600000;
        }
        queuesByKey = new ConcurrentHashMap();
        sequenceToKey = new ConcurrentHashMap();
        pendingPackets = new ConcurrentLinkedQueue();
        // The cleanup thread starts here in its own child thread group. Its loop checks only
        // GmeProtocol.isStopped(), so an interrupt just cuts one sleep short.
        new Thread(new LoggingThreadGroup(threadGroup, "QueuesManagerGroup"), this, "GME::QueuesManager")
                .start();
    }

    /**
     * Adds a message to a suitable queue.
     *
     * @param gmeMessage the message
     */
    public void enqueue(GmeMessage gmeMessage) {
        if (gmeMessage == null) return;
        String key = new String(gmeMessage.getDestination());
        FlowControlQueue queue = null;
        readLock.lock();
        try {
            queue = (FlowControlQueue) queuesByKey.get(key);
            if (queue == null) {
                // queue not found
                readLock.unlock();
                writeLock.lock();
                try { // double check that queue was not added in the mean time
                    queue = (FlowControlQueue) queuesByKey.get(key);
                    if (queue == null) {
                        queue = new FlowControlQueue(key);
                        queuesByKey.put(key, queue);
                    }
                } finally {
                    // The read lock is taken again before the write lock is released, which leaves
                    // exactly one read hold for the outer finally to release.
                    readLock.lock();
                    writeLock.unlock();
                }
            }
        } finally {
            readLock.unlock();
        }
        if (queue.size() < MAX_QUEUE_SIZE) {
            queue.enqueue(gmeMessage);
        } else {
            GmeLogger.logInfo("packet dropped", key + " " + gmeMessage.getTransactionId());
        }
        // Draining runs outside the lock, on the queue found or created above.
        drainQueue(queue, key);
    }

    private void drainQueue(FlowControlQueue queue, String key) {
        // A null batch or null entries are skipped. Each released message's transaction id maps to
        // the destination key plus its content id; for example, destination "abc" and content id
        // "7" give "abc:7". acknowledge() later reads the key back from this string.
        GmeMessage[] batch = queue.takeWindowBatch();
        if (batch != null) {
            for (int i = 0; i < batch.length; i++) {
                if (batch[i] != null) {
                    sequenceToKey.put(batch[i].getTransactionId(), key + ':' + new String(batch[i].getContentId()));
                    addToReady(batch[i]);
                }
            }
        }
    }

    private void addToReady(GmeMessage gmeMessage) {
        pendingPackets.add(gmeMessage);
    }

    /**
     * Deliver acknowledgment to sending queue
     * @param transactionId the id of acknowledged packet
     */
    public void acknowledge(int transactionId) {
        // Holding the read lock keeps the cleanup thread from deleting the queue during the ack.
        // The mapping is removed, so a repeated or unknown id finds nothing and is ignored.
        readLock.lock();
        try {
            String entry = (String) sequenceToKey.remove(Integer.valueOf(transactionId));
            if (entry != null) {
                // The queue key is the text before the first ':'; for example, "abc:7" gives
                // "abc".
                int offset = entry.indexOf(':');
                if (offset != -1) {
                    String key = entry.substring(0, offset);
                    FlowControlQueue queue = (FlowControlQueue) queuesByKey.get(key);
                    if (queue != null) {
                        queue.onAckReceived(transactionId);
                        drainQueue(queue, key);
                    }
                }
            }
        } catch (Exception e) {
            GmeLogger.logErrorDetails(getClass().getName(), "ack", e);
        } finally {
            readLock.unlock();
        }
    }

    public boolean isEmpty() {
        return pendingPackets.isEmpty();
    }

    /**
     * Non-blocking; returns null when no message is ready.
     */
    public GmeMessage poll() {
        return (GmeMessage) pendingPackets.poll();
    }

    /*
     * Cleans up inactive queues
     */
    @Override
    public void run() {
        // The cleanup thread sleeps for one hundredth of the timeout, with a floor of 5000 ms. The
        // default of 600000 gives 6000 ms, and the minimum of 60000 gives 600, which is raised to
        // 5000.
        int sleepTime = Math.max(flowControlTimeout / 100, 5000);
        while (!GmeProtocol.isStopped()) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                // do nothing
            }
            long currentTime = System.currentTimeMillis();
            // Idle candidates are collected under the read lock. Each is then checked again under
            // the write lock with a fresh time, since the queue may have been used in between.
            List unmodifiableKeys = new LinkedList();
            readLock.lock();
            try {
                for (Iterator iterator = queuesByKey.entrySet().iterator(); iterator.hasNext();) {
                    try {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        if (currentTime - ((FlowControlQueue) entry.getValue()).getLastActivityTime() >= flowControlTimeout) {
                            unmodifiableKeys.add(entry.getKey());
                        }
                    } catch (Exception e) {
                        GmeLogger.logErrorDetails(getClass().getName(), "run", e);
                    }
                }
            } finally {
                readLock.unlock();
            }
            if (!unmodifiableKeys.isEmpty()) {
                writeLock.lock();
                try {
                    currentTime = System.currentTimeMillis();
                    for (Iterator iterator = unmodifiableKeys.iterator(); iterator.hasNext();) {
                        String key = (String) iterator.next();
                        FlowControlQueue queue = (FlowControlQueue) queuesByKey.get(key);
                        if (currentTime - queue.getLastActivityTime() >= flowControlTimeout) {
                            // Mappings for packets still awaiting an ack are dropped with their
                            // queue, so a late ack for them is ignored.
                            for (Iterator iteratorOfPending = queue.getPendingPackets().iterator(); iteratorOfPending.hasNext();) {
                                int sequence = ((Integer) iteratorOfPending.next()).intValue();
                                sequenceToKey.remove(Integer.valueOf(sequence));
                            }
                            queuesByKey.remove(key);
                            GmeLogger.logInfo("Removed Sending Queue", key);
                        }
                    }
                } finally {
                    writeLock.unlock();
                }
            }
        }
    }
}
