package net.rim.protocol.yahoo.queue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooEmpty;
import net.rim.protocol.yahoo.packet.YahooPacket;

/**
 * Per-device outgoing queue with optional flow control. Packets wait in packetsQueue until get()
 * moves them into pendingPackets, keyed by packet id, and they stay there until ack() removes
 * them.
 */
public class DeviceQueue
{
    private int windowSize = 0;
    /**
     * The outgoing packet queue.
     */
    private ArrayList packetsQueue;
    private HashMap pendingPackets;
 
    private long startTime = 0;
    private long timeOut = 0;

    public DeviceQueue()
    {
        // The default window of one allows only a single unacknowledged packet at a time.
        this(1);
    }

    public DeviceQueue(int windowSize)
    {
        this.windowSize = windowSize;
        packetsQueue = new ArrayList();
        pendingPackets = new HashMap();
        setStartTime(System.currentTimeMillis());
    }

    public void ack(int id)
    {
        Integer pid = new Integer(id);
        synchronized (pendingPackets)
        {
            // First, ensure this packet is pending an ACK.
            if (pendingPackets.containsKey(pid))
            {
                // Fine, we got an ack
                pendingPackets.remove(pid);
                // startTime is reset on every expected ack, so it records the last progress rather
                // than when the queue was created.
                setStartTime(System.currentTimeMillis());
            }
            // Only produce a message if we're using a flow control window
            else if (windowSize > 0)
            {
                // We didn't expect an ACK, our window size must be greater than 0.
                YahooLogger.log(YahooLogger.getResource("RECEIVED_ACK") + " " + id);
            }
        }
    }

    public void add(YahooPacket p)
    {
        if (p != null)
        {
            synchronized (packetsQueue)
            {
                packetsQueue.add(p);
            }
        }
    }

    /**
     * Get a packet off the packet list, while respecting the flow control.
     * Will always return a packet unless:
     * <ol>
     * <li>The packet window is full</li>
     * <li>There are no more packets to be sent</li>
     * </ol>
     * Note that this method will return at most a single packet if no windows
     * size is being used for this queue, and that window size less than or
     * equal to zero is used to indicate that no window size is being used.
     */
    public YahooPacket[] get()
    {
        // With no window, get() hands out one packet per call and records nothing as pending. A
        // later ack for it then matches nothing and logs nothing.
        if (windowSize <= 0)
        {
            Object element = null;
            synchronized (packetsQueue)
            {
                if (!packetsQueue.isEmpty())
                {
                    element = packetsQueue.remove(0);
                }
            }
            if (element instanceof YahooPacket)
            {
                YahooPacket pkt = (YahooPacket) element;
                YahooPacket[] packets = new YahooPacket[1];
                packets[0] = pkt;
                return packets;
            }
            else
            {
                return null;
            } 
        }
        else
        {
            // Locks are taken as pendingPackets, then packetsQueue. Any code that needs both must
            // use the same order, or two threads can deadlock.
            synchronized (pendingPackets)
            {
                // Get a subset, and flush it from the packet vector.
                int getSize = windowSize - pendingPackets.size();
                // Retrieve the packet
                Object element = null;
                YahooPacket[] packets = null;
                synchronized (packetsQueue)
                {
                    // First, get a valid size
                    int size = packetsQueue.size();
                    // Free slots are window minus pending, capped by what is queued. Window 5 with
                    // 3 pending and 1 queued gives 1. More pending than the window gives a
                    // negative value, which returns null.
                    if (size < getSize)
                    {
                        // we want all packets we can get
                        getSize = size;
                    }
                    // No packets
                    if (getSize <= 0)
                    {
                        return null;
                    }
                    packets = new YahooPacket[getSize];
                    // Place all packets into the pending packet vector and
                    // onto our returning array.
                    for (int i = 0; i < packets.length; i++)
                    {
                        element = packetsQueue.remove(0);
                        if (element instanceof YahooPacket)
                        {
                            YahooPacket pkt = (YahooPacket) element;
                            packets[i] = pkt;
                            // Only a YahooEmpty carrying the device id is kept as the pending
                            // record, not the sent packet. A second packet with the same id
                            // overwrites the earlier record.
                            YahooEmpty pendingPacket = new YahooEmpty();
                            pendingPacket.setDeviceIdentificationString(pkt.getDeviceIdentificationString());
                            pendingPackets.put(new Integer(pkt.getId()), pendingPacket);
                        }
                    }
                }
                return packets;
            }
        }
    }

    public long getStartTime()
    {
        return startTime;
    }

    public int getWindowSize()
    {
        return windowSize;
    }

    /**
     * Destructively fetch all pending packets
     * 
     * @return all pending packet or null if there are no pending packets
     */
    public Object[] getAllPending()
    {
        synchronized (pendingPackets)
        {
            Vector allPendingPackets = null;

            // Entries are removed through the iterator, so the map is emptied while it is walked.
            for (Iterator i = pendingPackets.keySet().iterator(); i.hasNext();)
            {
                Object key = i.next();
                if (allPendingPackets == null)
                {
                    allPendingPackets = new Vector();
                }
                // A pending value that is not a YahooEmpty is returned as a new YahooEmpty with
                // only its device id copied.
                YahooPacket pkt = (YahooPacket) pendingPackets.get(key);
                if (pkt instanceof YahooEmpty)
                {
                    allPendingPackets.addElement(pkt);
                    i.remove();
                }
                else if (pkt != null)
                {
                    YahooEmpty clone = new YahooEmpty();
                    clone.setDeviceIdentificationString(pkt.getDeviceIdentificationString());
                    allPendingPackets.addElement(clone);
                    i.remove();
                }
            }

            if (allPendingPackets != null)
            {
                // Returns null, not an empty array, when nothing was pending.
                return allPendingPackets.toArray();
            }
            return null;
        }
    }

    public void removeAll()
    {
        packetsQueue.clear();
        pendingPackets.clear();
    }

    public void setStartTime(long sTime)
    {
        startTime = sTime;
    }

    /**
     * Total messages on the queue.
     */
    public int size()
    {
        // Counts waiting and sent-but-unacknowledged packets together. SendingQueueManager
        // compares this total against its per-device cap.
        return pendingPackets.size() + packetsQueue.size();
    }
}
