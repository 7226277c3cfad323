/*
 * Holds the outgoing packets for one destination and releases them under a flow control window.
 * add appends to a waiting list. When the window is positive, get moves packets out of that list
 * and records each one's TID as pending until ack removes it, so at most windowSize packets are
 * unacknowledged at once. getAllPending empties the pending set. get locks pendingPackets before
 * packetsQueue.
 */
package net.rim.protocol.srph.queue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.rim.protocol.gme.implementation.parsing.GmeEmptyMessage;
import net.rim.protocol.gme.implementation.parsing.GmeMessage;
import net.rim.protocol.srph.logging.SRPHLogger;

public class DeviceQueue
{

    /** Time of the queue's creation or of its last acknowledged packet. */
    private long startTime = 0;

    private long timeOut = 0;

    /**
     * Packets added but not yet handed out by get, oldest first.
     */
    private ArrayList packetsQueue;

    /**
     * Maps an Integer TID to an ID-only GmeEmptyMessage for each packet that get returned and ack
     * has not yet cleared; its size is what fills the window.
     */
    private HashMap pendingPackets;

    /**
     * Zero or less disables window tracking; the queue manager passes -1 when the window property
     * cannot be parsed.
     */
    private int windowSize = 0;

    public DeviceQueue()
    {
        // A window of 1 lets only one unacknowledged packet out at a time.
        this(1);
    }

    public DeviceQueue(int windowSize)
    {
        this.windowSize = windowSize;
        packetsQueue = new ArrayList();
        pendingPackets = new HashMap();
        setStartTime(System.currentTimeMillis());
    }

    public void ack(int tid)
    {
        Integer tempInt = new Integer(tid);
        synchronized (pendingPackets)
        {
            // A known TID frees its window slot and restarts the startTime clock. With the window
            // off nothing is ever pending, so unknown TIDs are logged only when tracking is on.
            if (pendingPackets.containsKey(tempInt))
            {
                pendingPackets.remove(tempInt);
                setStartTime(System.currentTimeMillis());
            }
            else if (windowSize > 0)
            {
                SRPHLogger.log(SRPHLogger.getResource("RECEIVED_ACK") + " " + tid);
            }
        }
    }

    /**
     * Adds a packet to the queue.  If the packet is null, it is ignored.
     * @param packet Packet to add.
     */
    public void add(GmeMessage packet)
    {
        if (packet != null)
        {
            synchronized (packetsQueue)
            {
                packetsQueue.add(packet);
            }
        }
    }

    /**
     * @return Returns the queued packets that the flow control window allows
     *         to send now, or null if there are none.
     */
    public GmeMessage[] get()
    {
        // With the window off, each call hands out at most one packet and records nothing as
        // pending.
        if (windowSize <= 0)
        {
            Object oMsg = null;
            synchronized (packetsQueue)
            {
                if (!packetsQueue.isEmpty())
                {
                    oMsg = packetsQueue.remove(0);
                }
            }
            if (oMsg instanceof GmeMessage)
            {
                GmeMessage msg = (GmeMessage)oMsg;
                return new GmeMessage[] { msg };
            }
            return null;
        }
        else
        {
            // Holding pendingPackets first keeps the free-slot count stable while packets are
            // removed from the waiting list.
            synchronized (pendingPackets)
            {
                GmeMessage msgsToSend[];
                // Free slots: a window of 5 with 3 pending gives 2. With 10 queued, 2 are sent;
                // with 1 queued, 1 is sent. A full window gives 0 or less and get returns null.
                int msgCount = windowSize - pendingPackets.size();
                Object oMsg = null;
                synchronized (packetsQueue)
                {
                    if (packetsQueue.size() < msgCount)
                    {
                        msgCount = packetsQueue.size();
                    }
                    if (msgCount <= 0)
                    {
                        return null;
                    }
                    msgsToSend = new GmeMessage[msgCount];
                    for (int i = 0; i < msgsToSend.length; i++)
                    {
                        GmeMessage msg = (GmeMessage)packetsQueue.remove(0);
                        msgsToSend[i] = msg;
                        // Only the destination and TID are copied into the pending entry.
                        GmeEmptyMessage tmp = new GmeEmptyMessage();
                        tmp.set_destination(msg.get_destination());
                        tmp.set_transactionIdentifier(msg
                                .get_transactionIdentifier());
                        pendingPackets.put(new Integer(msg
                                .get_transactionIdentifier()), tmp);
                    }
                }
                return msgsToSend;
            }
        }
    }

    /**
     * @return Returns the startTime.
     */
    public long getStartTime()
    {
        return startTime;
    }

    public int getWindowSize()
    {
        return windowSize;
    }

    /**
     * Removes every pending entry and returns them as ID-only messages, or null when nothing is
     * pending; afterwards the whole window is free again.
     */
    public Object[] getAllPending()
    {
        Vector vUnAcked = null;
        synchronized (pendingPackets)
        {
            for (Iterator it = pendingPackets.keySet().iterator(); it
                    .hasNext();)
            {
                Object key = it.next();
                if (vUnAcked == null)
                {
                    vUnAcked = new Vector();
                }

                GmeMessage msg = (GmeMessage)pendingPackets.get(key);
                // if msg is an empty message with ID only
                if (msg instanceof GmeEmptyMessage)
                {
                    vUnAcked.addElement(msg);
                    it.remove();
                    continue;
                }
                if (msg != null)
                {
                    GmeEmptyMessage tmp = new GmeEmptyMessage();
                    tmp.set_destination(msg.get_destination());
                    tmp.set_transactionIdentifier(msg
                            .get_transactionIdentifier());
                    vUnAcked.addElement(tmp);
                    it.remove();
                }
            }
        }
        if (vUnAcked != null)
        {
            return vUnAcked.toArray();
        }
        return null;
    }

    /**
     * @param startTime The startTime to set.
     */
    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public int size()
    {
        // Counts both waiting and unacknowledged packets; the queue manager compares this with its
        // outstanding-packet cap before adding.
        return pendingPackets.size() + packetsQueue.size();
    }
}
