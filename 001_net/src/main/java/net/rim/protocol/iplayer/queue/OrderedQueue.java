package net.rim.protocol.iplayer.queue;

import net.rim.protocol.iplayer.packet.IPLayerPacket;

/**
 * Ordered queue that hands out objects in the order of their
 * sequence numbers.
 */
public class OrderedQueue {

    /**
     * One slot per sequence number from 0 to 255, indexed by the number itself.
     */
    private Object[] slots;

    /**
     * The next sequence number to hand out. getCurrentSeq wraps it back to minSeq.
     */
    private int currentSeq;

    private int minSeq;

    private int maxSeq;

    private int spare;
    
    private long flowControlTimeout = 0;


    /**
     * Constructor of this class.
     */
    public OrderedQueue() {

        minSeq = 0;
        maxSeq = 255;
        currentSeq = minSeq;

        slots = new Object[maxSeq + 1];

    }


    private int getCurrentSeq() {

        // Wraps around: after slot 255 is retrieved, currentSeq becomes 256 and is reset to 0.
        if (currentSeq > maxSeq) {

            currentSeq = minSeq;
        }

        return currentSeq;
    }


    /**
     * Put the given object with the given sequence number.
     *
     * @param    seq        Sequence number
     * @param    object    Object to put in queue
     */
    public void insert(int seq, Object object) {

        // Null is never stored, so an empty slot always means that sequence number has not
        // arrived.
        if (object != null) {

            slots[seq] = object;
            
            // The flow-control timeout is taken only from the packet at sequence 0.
            if (seq == 0 && object instanceof IPLayerPacket){
                flowControlTimeout = ((IPLayerPacket)object).getFlowControlTimeout();
            }
        }
    }


    /**
     * Get the queued object.
     *
     * @return    Queued object
     */
    public Object retrieve() {

        int seq = getCurrentSeq();

        Object o = slots[seq];

        // An empty slot leaves currentSeq unchanged. Until that number arrives, retrieve returns
        // null and later slots wait.
        if (o != null) {

            slots[seq] = null;
            currentSeq++;
        }

        return o;
    }
    
    public long getFlowControlTimeout() {
        return flowControlTimeout;
    }
}
