package net.rim.protocol.iplayer.queue;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.packet.IPLayerPacket;

/**
 * Represents a queue of ordered items based on some sequence number.
 * Items are handed out only in sequence order; an item inserted ahead of
 * the current sequence waits until the items before it have been retrieved.
 */
public class OrderedQueue
{
    /**
     * The slot index equals the sequence number, so only 0..255 are accepted, and sequence numbers
     * wrap after 255.
     */
    private Object[] buffer;
    private int currentSeq, minSeq, maxSeq;
    /**
     * Taken only from a packet inserted at sequence 0. It stays 0 until such a packet arrives.
     */
    private long flowControlTimeout = 0;
    private long lastActivityTime;
    private long timeoutMs;

    public OrderedQueue()
    {
        // use circular queue
        minSeq = 0;
        maxSeq = 255;
        currentSeq = minSeq;
        buffer = new Object[maxSeq + 1];

        lastActivityTime = System.currentTimeMillis();

        // set timeout to the connection timeout (default 2 minutes)
        timeoutMs = (RimPublicProperties.getInstance().getLongProperty( "IPPP.connection.timeout", 2L ) * 1000 * 60);
    }

    private int getCurrentSeq()
    {
        // The read position wraps from 255 back to 0, and only does so on the next read.
        if( currentSeq > maxSeq )
            currentSeq = minSeq;
        return currentSeq;
    }

    /**
     * Insert an object into the right sequence.
     *
     * @param seq the sequence number of the object
     * @param obj the object to be inserted
     */
    public void insert( int seq, Object obj )
    {
        // Null or out-of-range input is dropped without notice. An insert into a slot that has not
        // been retrieved yet overwrites it.
        if( obj != null && seq >= minSeq && seq <= maxSeq )
        {
            buffer[seq] = obj;

            lastActivityTime = System.currentTimeMillis();

            if( seq == 0 && obj instanceof IPLayerPacket )
                flowControlTimeout = ((IPLayerPacket)obj).getFlowControlTimeout();
        }
    }

    /**
     * Try to retrieve the item in the current sequence.
     * Returns the object retrieved for the current sequence, and null if the item for
     * the current sequence number was not inserted.
     *
     * @return Object the object found for the current sequence, or null if not found
     */
    public Object retrieve()
    {
        int seq = getCurrentSeq();
        Object o = buffer[seq];
        // Retrieval stops at the first gap: if 3 is missing, 4 and 5 wait even though they are
        // present.
        if( o != null )
        {
            lastActivityTime = System.currentTimeMillis();
            buffer[seq] = null;
            currentSeq++;
        }
        return o;
    }

    /**
     * Gets the flow control timeout.
     *
     * @return the flow control timeout
     */
    public long getFlowControlTimeout()
    {
        return flowControlTimeout;
    }

    /**
     * Determines if the queue is expired
     *
     * @return <code>true</code> if the queue has expired; <code>false</code> otherwise
     */
    public boolean isTimedOut()
    {
        // Inserts and successful retrieves count as activity. A retrieve that finds nothing does
        // not.
        return (System.currentTimeMillis() - lastActivityTime >= timeoutMs);
    }
}
