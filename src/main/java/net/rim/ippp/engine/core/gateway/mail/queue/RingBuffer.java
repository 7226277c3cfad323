package net.rim.ippp.engine.core.gateway.mail.queue;

/**
 * implementation of a ring buffer with 256 slots
 */
public class RingBuffer {
    private Object[] slots;
    private int start = 0;
    private int head;
    /**
     * Indices run 0 to 255, giving 256 slots.
     */
    private int maxIndex = 255;
    private int count;

    /**
     * basic constructor
     */
    public RingBuffer() {
        head = start;
        slots = new Object[maxIndex + 1];
    }

    private int currentIndex() {
        // Wraps the head back to the start, e.g. a head of 256 becomes 0.
        if (head > maxIndex)
            head = start;
        return head;
    }

    /**
     * force a particular slot to a particular value
     *
     * @param loc
     * @param obj
     */
    public void setSlot(int loc, Object obj) {
        // Null is ignored, so an empty slot always means nothing was stored there.
        if (obj != null)
            slots[loc] = obj;
    }

    /**
     * add a new object to the ring
     *
     * @param obj
     */
    public void add(Object obj) {
        // Writes at the head, replacing whatever is there. The head moves only in poll.
        setSlot(currentIndex(), obj);
    }

    /**
     * return and remove the current slot
     *
     * @return
     */
    public Object poll() {
        int index = currentIndex();
        Object obj = slots[index];
        // An empty slot leaves the head where it is.
        if (obj != null) {
            slots[index] = null;
            head++;
        }
        return obj;
    }
}
