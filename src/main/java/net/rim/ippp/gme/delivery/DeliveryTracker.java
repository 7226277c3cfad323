/*
 * Maps integer tags to DeliveryStatus objects for messages awaiting an outcome; track registers a
 * tag, and complete or fail later removes it and reports to the listener given at construction.
 * Tags never tracked or already settled are ignored, so each tracking produces at most one
 * callback.
 */
package net.rim.ippp.gme.delivery;

import java.util.HashMap;

public class DeliveryTracker {
    public DeliveryListener listener;
    public HashMap pending;

    public DeliveryTracker(DeliveryListener l) {
        this.listener = l;
        pending = new HashMap();
    }

    public void complete(int tag) {
        Integer key = new Integer(tag);
        DeliveryStatus st = null;
        st = (DeliveryStatus)pending.get(key);

        // The entry is removed before the listener runs, so the listener may track the same tag
        // again without losing it.
        if (st != null) {
            st.setAcknowledged(true);
            pending.remove(key);
            listener.onDelivered(tag, st.getDestination());
        }
    }

    public void fail(int tag) {
        Integer key = new Integer(tag);
        DeliveryStatus st = null;
        st = (DeliveryStatus)pending.get(key);

        if (st != null) {
            st.setTimedOut(true);
            pending.remove(key);
            listener.onFailed(tag, st.getDestination());
        }
    }

    /**
     * The tag must still be pending: for an unknown tag the map returns null and this call throws
     * NullPointerException.
     */
    public String getDestination(int tag) {
        Integer key = new Integer(tag);
        return ((DeliveryStatus)pending.get(key)).getDestination();
    }

    /**
     * Tracking a tag that is already pending replaces its earlier status without any callback.
     */
    public void track(int tag, String to, boolean greedy) {
        Integer key = new Integer(tag);
        DeliveryStatus d = new DeliveryStatus();
        d.setFailed(greedy);
        d.setTransactionId(tag);
        d.setDestination(to);
        pending.put(key, d);
    }
}
