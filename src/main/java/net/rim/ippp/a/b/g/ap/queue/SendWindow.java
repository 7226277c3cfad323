/*
 * Holds traffic for one device address as a FIFO pending list and an inFlight map from message id
 * to a PendingPacket copy holding only the id and address. dequeueBatch moves packets from pending
 * to inFlight until inFlight reaches windowSize, and acknowledge removes entries to free slots.
 * With windowSize zero or below, packets leave one at a time and are never tracked. dequeueBatch
 * locks inFlight before pending.
 */
package net.rim.ippp.a.b.g.ap.queue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.rim.ippp.a.b.g.ap.logging.ProxyLog;
import net.rim.ippp.a.b.g.ap.pdu.PendingPacket;
import net.rim.ippp.a.b.g.ap.pdu.SmppPacket;

/** A single, flow controlled queue.
  * This is used by a FlowControlQueue for each device address.
  */
public class SendWindow {
    private ArrayList pending;
    private HashMap inFlight;

    /**
     * Set at construction and again on each acknowledgement that matches an in-flight id.
     */
    private long timestamp = 0;
    private long sequence = 0;
    private int windowSize = 0;

    /**
     * The default window allows a single unacknowledged packet.
     */
    public SendWindow() {
        this(1);
    }

    public SendWindow(int size) {
        windowSize = size;
        pending = new ArrayList();
        inFlight = new HashMap();
        setTimestamp(System.currentTimeMillis());
    }

    public void acknowledge(int messageId) {
        Integer key = new Integer(messageId);
        synchronized (inFlight) {
            if (inFlight.containsKey(key)) {
                inFlight.remove(key);
                setTimestamp(System.currentTimeMillis());
            } else if (windowSize > 0) {
                ProxyLog.logInfo(ProxyLog.lookupMessage("RECEIVED_ACK") + " " + messageId);
            }
        }
    }

    public void enqueue(SmppPacket packet) {
        if (packet!=null) {
            synchronized (pending) {
                pending.add(packet);
            }
        }
    }

    public SmppPacket[] dequeueBatch() {
        SmppPacket[] batch = null;

        // For example, windowSize -1 with three pending packets returns a one-element batch and
        // leaves two pending.
        if (windowSize <= 0) {
            // no window: hand out a single packet at a time
            // without tracking it in the inflight list.
            SmppPacket pending_packet = null;
            synchronized (pending) {
                if (!pending.isEmpty())
                    pending_packet = (SmppPacket)pending.remove(0);
            }
            if (pending_packet instanceof SmppPacket) {
                batch = new SmppPacket[1];
                batch[0] = pending_packet;
            }

        } else {
            synchronized (inFlight) {
                // windowSize is max number in flight
                int count = windowSize - inFlight.size();
                // count is the number available to ship out
                SmppPacket pending_packet = null;
                synchronized (pending) {
                    if (pending.size() < count)
                        count = pending.size();

                    if (count > 0) {
                        batch = new SmppPacket[count];
                        // pluck as many as we need from the "pending" queue
                        // and move them over to the "inFlight" list
                        for (int i = 0; i < batch.length; i++) {
                            // Always takes from the head, so packets leave in the order they were
                            // enqueued.
                            pending_packet = (SmppPacket)pending.remove(0);
                            if (pending_packet instanceof SmppPacket) {
                                batch[i] = pending_packet;
                                // Only the id and address are kept, not the payload. A repeated
                                // message id overwrites the earlier entry, so inFlight counts it
                                // once.
                                PendingPacket p = new PendingPacket();
                                p.setMessageId(pending_packet.getMessageId());
                                p.setAddress(pending_packet.getAddress());
                                inFlight.put(new Integer(pending_packet.getMessageId()), p);
                            }
                        }
                        pending_packet = null;
                    }
                }
            }
        }
        return batch;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getWindowSize() {
        return windowSize;
    }

    /**
     * Empties inFlight and returns its entries as PendingPacket objects, converting any other
     * packet type, or returns null if nothing was in flight. Acknowledgements for these ids will
     * no longer match afterwards.
     */
    public Object[] takeUnacked() {
        synchronized (inFlight) {
            Vector v = null;
            Iterator i = inFlight.keySet().iterator();
            while (i.hasNext()) {
                Object key = i.next();
                if (v==null) {
                    v = new Vector();
                }
                SmppPacket p = (SmppPacket)inFlight.get(key);
                if (p instanceof PendingPacket) {
                    v.addElement(p);
                    i.remove();
                } else if (p != null) {
                    PendingPacket pp = new PendingPacket();
                    pp.setMessageId(p.getMessageId());
                    pp.setAddress(p.getAddress());
                    v.addElement(pp);
                    i.remove();
                }
            }
            if (v != null) {
                return v.toArray();
            } else {
                return null;
            }
        }
    }

    public void setTimestamp(long time) {
        timestamp = time;
    }

    /**
     * Compared by FlowControlQueue against its cap before each enqueue.
     */
    public int size() {
        // inflight + pending
        return inFlight.size() + pending.size();
    }
}
