/*
 * Holds one destination's queued messages in arrival order, plus the transaction ids that have
 * been released but not yet acknowledged. takeBatch moves up to windowSize minus the in-flight
 * count from the queue into inFlight. acknowledge removes an id and refreshes the timestamp, which
 * makes room for the next batch. With a window of zero or less, takeBatch releases one message per
 * call and tracks nothing in flight. drainInFlight empties the in-flight set, returning its
 * entries as acknowledgement messages.
 */
package net.rim.ippp.flowcontrol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.rim.ippp.core.base.gme.messaging.transport.message.AckMessage;
import net.rim.ippp.core.base.gme.messaging.transport.message.Message2;
import net.rim.ippp.mobile.data.server.relay.logging.EventLog;

public class SendWindow {
    private int windowSize = 0;
    private ArrayList queued;
    /**
     * Maps a transaction id to an AckMessage carrying that id and the message's destination.
     */
    private HashMap inFlight;
    /**
     * Set at construction and on each acknowledgement that matches an in-flight id.
     */
    private long timestamp = 0;
    private long startTime = 0;

    public SendWindow() {
        this(1);
    }

    public SendWindow(int windowSize) {
        this.windowSize = windowSize;
        queued = new ArrayList();
        inFlight = new HashMap();
        this.setTimestamp(System.currentTimeMillis());
    }

    public void acknowledge(int ack) {
        synchronized (inFlight) {
            Integer key = new Integer(ack);
            if (inFlight.containsKey(key)) {
                inFlight.remove(key);
                setTimestamp(System.currentTimeMillis());
            }
            else {
                // An unmatched id is logged only with a positive window, since in single-message
                // mode nothing is tracked and every acknowledgement would miss.
                if (this.windowSize > 0) {
                    EventLog.log(EventLog.getString("RECEIVED_ACK") + " " + ack);
                }
            }

        }
    }

    public void enqueue(Message2 message) {
        if (message != null) {
            synchronized (queued) {
                queued.add(message);
            }
        }
    }

    public Message2[] takeBatch() {
        // without a window, hand out a single message at a time
        if (this.windowSize <= 0) {
            Object object = null;
            synchronized (queued) {
                if (!queued.isEmpty()) {
                    object = queued.remove(0);
                }
            }
            if (object instanceof Message2) {
                Message2 message = (Message2) object;
                return new Message2[] { message };
            }
            else {
                return null;
            }
        }
        else {
            // Locks are taken inFlight first, then queued, so the free-slot count and the moves
            // stay consistent with concurrent acknowledgements, which lock only inFlight.
            synchronized (inFlight) {
                // Free slots are capped by what is queued; window 5 with 3 in flight and 10 queued
                // gives 2, with 1 queued gives 1, and 0 or less returns null.
                int current = this.windowSize - inFlight.size();
                Object object = null;
                Message2 message = null;
                synchronized (queued) {
                    if (queued.size() < current) {
                        current = queued.size();
                    }

                    if (current <= 0) {
                        return null;
                    }

                    Message2[] toSend = new Message2[current];
                    for (int i = 0; i < toSend.length; i++) {
                        message = (Message2) queued.remove(0);
                        toSend[i] = message;

                        AckMessage ack = new AckMessage();
                        ack.setDestination(message.getDestination());
                        ack.setTransactionId(message.getTransactionId());

                        inFlight.put(new Integer(message.getTransactionId()), ack);
                    }

                    return toSend;
                }
            }
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWindowSize() {
        return windowSize;
    }

    /**
     * Each entry is returned as an AckMessage and removed from the map; null values stay in the
     * map, and null is returned when the map is empty.
     */
    public Object[] drainInFlight() {
        synchronized (inFlight) {
            Object key = null;
            Message2 m = null;

            Vector v = null;
            Iterator iter = this.inFlight.keySet().iterator();
            while (iter.hasNext()) {
                key = iter.next();
                if (v == null) {
                    v = new Vector();
                }
                m = (Message2) this.inFlight.get(key);

                if (m instanceof AckMessage) {
                    v.addElement(m);
                    iter.remove();
                }
                else {
                    if (m != null) {
                        AckMessage ack = new AckMessage();
                        ack.setDestination(m.getDestination());
                        ack.setTransactionId(m.getTransactionId());

                        v.addElement(ack);
                        iter.remove();
                    }
                }
            }
            if (v != null) {
                return v.toArray();
            }

            return null;
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Counts queued and in-flight messages together; FlowControl.dispatch compares this total with
     * its queue limit.
     */
    public int size() {
        int currentSize = this.inFlight.size();
        currentSize += this.queued.size();
        return currentSize;
    }
}
