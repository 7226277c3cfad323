/*
 * Gives one destination a sliding send window: enqueue appends outgoing messages, takeSendable
 * moves up to windowSize of them from the queue into the pending map as AckMessage placeholders
 * keyed by transaction ID, and acknowledge removes a placeholder to free a slot. The queue and the
 * pending map are each guarded by their own monitor, and where both are held the pending lock is
 * always taken first. drainExpired empties the pending map for the caller to resend, while
 * lastActivity records the construction time and the most recent acknowledgement.
 */
package net.rim.ippp.gme.dispatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.rim.ippp.notification.log.NotificationLog;
import net.rim.ippp.gme.message.AckMessage;
import net.rim.ippp.gme.message.GmeMessage;

/**
 * MessageWindow queues the messages of one destination and releases at most
 * windowSize of them until they are acknowledged.
 */
public class MessageWindow {
    /**
     * A value of zero or less turns off flow control: takeSendable then releases one message per
     * call and records nothing as pending.
     */
    private int windowSize = 0;
    private ArrayList queue;
    private HashMap pending;
    private long lastActivity = 0;


    public MessageWindow() {
        this(1);
    }

    public MessageWindow(int windowSize) {
        this.windowSize = windowSize;
        queue = new ArrayList();
        pending = new HashMap();
        lastActivity = System.currentTimeMillis();
    }

    /**
     * Unknown or already acknowledged tags are ignored and leave lastActivity unchanged; only a
     * real acknowledgement refreshes it.
     */
    public void acknowledge(int tag) {
        Integer key = new Integer(tag);
        synchronized(pending) {
            if (pending.containsKey(key)) {
                pending.remove(key);
                lastActivity = System.currentTimeMillis();
                if (windowSize > 0)
                    NotificationLog.logMessage("Received ACK", Integer.toString(tag));
                NotificationLog.logMessage("Number of pending packets", Integer.toString(pending.size()));
            }
        }
    }

    public void enqueue(GmeMessage m) {
        if (m != null) {
            // An AckMessage here withdraws a queued message: ArrayList.remove calls
            // AckMessage.equals, which matches the first queued message with the same transaction
            // ID, and if that ID is already pending the request is ignored.
            if (m instanceof AckMessage) {
                synchronized(pending) {
                    Integer key = new Integer(m.getTransactionId());
                    if (pending.containsKey(key)) {
                        // Still awaiting acknowledgement; the queue stays unchanged.
                    } else {
                        synchronized(queue) {
                            queue.remove(m);
                        }
                    }
                }
            } else {
                synchronized(queue) {
                    queue.add(m);
                }
            }
        }
    }

    public GmeMessage[] takeSendable() {
        if (windowSize <= 0) {
            Object m = null;
            synchronized(queue) {
                if (!queue.isEmpty())
                    m = queue.remove(0);
            }
            if (m instanceof GmeMessage) {
                GmeMessage msg = (GmeMessage)m;
                return new GmeMessage[] { msg };
            }
            return null;
        }

        synchronized(pending) {
            // Free slots are windowSize minus the pending placeholders, capped by the queue
            // length: with windowSize 5, 3 pending and 10 queued, n is 2, so two messages leave
            // the queue and two placeholders join the pending map; with 5 pending, n is 0 and null
            // is returned.
            int n = windowSize - pending.size();
            GmeMessage[] vals = null;
            synchronized(queue) {
                if (queue.size() < n)
                    n = queue.size();
                if (n <= 0)
                    return null;
                vals = new GmeMessage[n];
                for (int i = 0; i < vals.length; ++i) {
                    GmeMessage msg = (GmeMessage)queue.remove(0);
                    vals[i] = msg;
                    // A placeholder holding the message's addresses stays pending until acknowledged.
                    AckMessage sentinel = new AckMessage();
                    sentinel.setSource(msg.getSource());
                    sentinel.setDestination(msg.getDestination());
                    sentinel.setContentId(msg.getContentId());
                    sentinel.setTransactionId(msg.getTransactionId());
                    pending.put(new Integer(msg.getTransactionId()), sentinel);
                }
            }

            return vals;
        }
    }

    public int getWindowSize() {
        return windowSize;
    }

    /**
     * Removes and returns every pending entry, which are the placeholders built in takeSendable,
     * or returns null when nothing is pending; messages still waiting in the queue are left there.
     */
    public Object[] drainExpired() {
        synchronized(pending) {
            Vector v = null;
            for (Iterator i = pending.keySet().iterator(); i.hasNext();) {
                Object key = i.next();
                if (v == null)
                    v = new Vector();
                GmeMessage m = (GmeMessage)pending.get(key);
                if (m instanceof AckMessage) {
                    v.addElement(m);
                    i.remove();
                } else if (m != null) {
                    // An AckMessage copy is built, but the original message is the one drained.
                    AckMessage ack = new AckMessage();
                    ack.setSource(m.getSource());
                    ack.setDestination(m.getDestination());
                    ack.setTransactionId(m.getTransactionId());
                    v.addElement(m);
                    i.remove();
                }
            }

            if (v != null)
                return v.toArray();
            return null;
        }
    }

    /**
     * Counts both released but unacknowledged messages and still-queued ones, which QueueManager
     * compares against its queue limit.
     */
    public int pendingCount() {
        return pending.size() + queue.size();
    }

    public long getLastActivity() {
        return lastActivity;
    }
}
