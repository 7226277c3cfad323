package net.rim.protocol.iplayer.queue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.base.ResourceKeys;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.control.NullPacket;
import net.rim.protocol.iplayer.thread.AbstractConnectionThread;
import net.rim.protocol.iplayer.thread.PacketSender;
import net.rim.protocol.iplayer.thread.QueuesManagerThread;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.log.LogService;

/**
 * In-flight packet tracking. Packets that go in-flight are stored in inFlightPackets, keyed by ID.
 *
 * The "packetQueues" member holds a queue per connection for the packets that are to go in-flight; "queueOrder" is the
 * round-robin order in which those queues are polled.
 */
public class FlowControlQueue {
    /**
     * Zero or less turns flow control off: takePackets then hands out one packet per call and
     * nothing is tracked as in flight.
     */
    private int windowSize = 0;

    private HashMap packetQueues;
    private LinkedList queueOrder;

    private HashMap inFlightPackets;
    /**
     * -1 means no deadline is recorded. Otherwise updateTimeout only ever lowers it, so it holds
     * the earliest known deadline.
     */
    private long nextTimeout = -1;
    /**
     * pollNextPacket drops a queue that has stayed empty longer than this.
     */
    private long emptyQueueTimeout=5000; //five seconds

    /**
     * Creates a flow-control queue that tracks packets in-flight and packets waiting for transmission. A window size of
     * 1 will cause the flow-control queue to send packets individually. Acknowledgements are required to send more
     * packets.
     */
    public FlowControlQueue() {
        this(1);
    }

    /**
     * Creates a fixed-length flow-control queue with the supplied window size
     *
     * @param windowSize
     */
    public FlowControlQueue(int windowSize) {
        this.windowSize = windowSize;
        this.packetQueues = new HashMap();
        this.queueOrder=new LinkedList();
        this.inFlightPackets = new HashMap();

        // The default first deadline is 86400000 ms (one day) from construction. The property must
        // parse as a long, or Long.parseLong throws NumberFormatException.
        String defaultTimeout = "86400000";
        Properties props = IPLayerRegistry.getProperties();
        if (props != null) {
            defaultTimeout = props.getProperty("IPPP.queue.flowcontrol.timeout.max", "86400000");
        }

        updateTimeout(System.currentTimeMillis() + Long.parseLong(defaultTimeout));
    }

    /**
     * Moves the head id to the tail, so repeated calls cycle through every connection in turn.
     * Returns null when no queue exists.
     */
    private Integer nextQueueId() {
        synchronized (packetQueues) {
            if (queueOrder.size()>0) {
                Integer id=(Integer)queueOrder.removeFirst();
                queueOrder.addLast(id);
                return id;
            } else
                return null;
        }
    }

    /**
     * Returns the first packet found in a non-suspended queue, or null. Each queue is visited at
     * most once per call. Because the queue served is rotated to the tail, the next call starts
     * with the following connection.
     */
    private IPLayerPacket pollNextPacket() {
        synchronized (packetQueues) {
            List toRemove=null;
            int tested=0;
            long currentTime=System.currentTimeMillis();
            try {
                // The bound is the current number of queues. Expired queues are only collected
                // here and removed after the pass, so the bound does not shift while the loop
                // runs.
                while (tested< queueOrder.size()) {
                    Integer id=nextQueueId();
                    tested++;
                    IPLayerPacketsQueue tq=(IPLayerPacketsQueue)packetQueues.get(id);
                    // Only empty queues that are not suspended can expire. For example, lastEmptyTime
                    // 1000 with the 5000 ms limit expires once the clock passes 6000.
                    if (tq!=null && !tq.isSuspended() && tq.size()==0 && currentTime > tq.getLastEmptyTime()+ emptyQueueTimeout) {
                        if (toRemove==null)
                            toRemove=new ArrayList();
                        toRemove.add(id);
                        tq=null;
                    }
                    if (tq!=null && !tq.isSuspended()) {
                        Object o= tq.get();
                        if (o!=null) {
                            return (IPLayerPacket)o;
                        }
                    }
                }
            } finally {
                // This also runs on the early return, so expired queues are dropped even when a
                // packet was found.
                if (toRemove!=null && toRemove.size()>0) {
                    Iterator i=toRemove.iterator();
                    while (i.hasNext()) {
                        packetQueues.remove(i.next());
                    }
                    queueOrder.removeAll(toRemove);
                }
            }
        }
        return null;
    }

    /**
     * Removes an in-flight packet from the list of active packets and calls its IPLayerPacketListener if one is
     * supplied.
     *
     * @param id  the ID of the packet being acknowledged
     */
    public void acknowledge(int id) {
        // An unknown id is logged only when flow control is on, since with windowSize <= 0 nothing
        // is ever put in flight.
        Integer key = new Integer(id);

        IPLayerPacket packet;
        synchronized (inFlightPackets) {
            // Every in-flight entry is a NullPacket, never null, so null means the id is unknown.
            packet = (IPLayerPacket) inFlightPackets.remove(key);
        }
        if (packet != null) {
            Object retPipe = null;

            if (packet.getIPLayerPacketListener() != null) {
                packet.getIPLayerPacketListener().acknowledge(packet);
            }

            // Once nothing is waiting or in flight, the deadline goes back to -1.
            if (size() == 0) {
                resetTimeout();
            }
        } else {
            if (windowSize > 0) { // we don't care about this condition when the window size is not specified
                LogHelper.log(ResourceKeys.receivedAckKey + " " + id);
            }
        }
    }

    /**
     * Adds a packet to the packet queue of its connection. If the queue does not exist, this method will create it.
     *
     * @param packet
     */
    public void add(IPLayerPacket packet) {

        if (packet != null) {
            // Each added packet can pull nextTimeout earlier, never later. Null packets are
            // ignored.
            updateTimeout(packet.getAbsoluteFlowControlTimeout());

            synchronized (packetQueues) {
                IPLayerPacketsQueue queue  = (IPLayerPacketsQueue) packetQueues.get(packet.getConnectionId());
                // If the queue is not in the map, we need to add it
                if (queue == null) {
                    queue = new IPLayerPacketsQueue();
                    packetQueues.put(packet.getConnectionId(), queue);
                    // packetQueues keys and queueOrder must stay in step. Every place that creates
                    // a queue adds its id to both.
                    queueOrder.add(new Integer(packet.getConnectionId()));
                }
                queue.add(packet);
            }
        }
    }

    /**
     * Returns an array of the packets in the flow-control queues relative to the window size of the flow-control mechanism. The array returned
     * by this method will be limited by which queues are suspended.
     *
     * @return array of packets
     */
    public IPLayerPacket[] takePackets() {
        //Window size <= 0... Send packets immediately, without flow control.
        if (windowSize <= 0) {
            // Without flow control, at most one packet is returned per call, and null when nothing
            // can be polled.
            IPLayerPacket packet = pollNextPacket();
            if (packet != null) {
                return new IPLayerPacket[]{packet};
            } else {
                return null;
            }
        } else {
            synchronized (inFlightPackets) {
                // Lock order here is inFlightPackets, then packetQueues (through countSendable and
                // pollNextPacket). Other methods take the two locks one after the other, never
                // nested the other way.
                int queued = countSendable();
                int capacity = windowSize - inFlightPackets.size();

                // For example, window 5 with 3 in flight and 4 sendable gives 2 packets. If more
                // are in flight than the window allows, capacity is negative and null is returned.
                int packetCount = (queued < capacity) ? queued : capacity;

                if (packetCount <= 0) {
                    return null;
                } else {
                    IPLayerPacket packet;
                    IPLayerPacket packetCopy;
                    IPLayerPacket[] result = new IPLayerPacket[packetCount];
                    NullPacket nullPacket;

                    // A slot stays null if pollNextPacket finds nothing for it.
                    for (int x = 0; x < result.length; x++) {
                        packet = pollNextPacket();

                        if (packet != null) {
                            packetCopy = packet;
                            result[x] = packetCopy;

                            // The in-flight entry is a NullPacket carrying headers, listener and
                            // deadline, with no data set, so the payload is not held while
                            // awaiting acknowledgement.
                            nullPacket = new NullPacket();
                            nullPacket.setConnectionId(packetCopy.getConnectionId());
                            nullPacket.setDeviceIdentificationString(packetCopy.getDeviceIdentificationString());
                            nullPacket.setID(packetCopy.getID());
                            nullPacket.setTag(packetCopy.getTag());
                            nullPacket.setLowerLayerId(packetCopy.getLowerLayerId());
                            nullPacket.setSequenceNumber(packetCopy.getSequenceNumber());
                            nullPacket.setVersion(packetCopy.getVersion());
                            nullPacket.setTagName(packetCopy.getTagName());
                            nullPacket.setFlowControlTimeout(packetCopy.getFlowControlTimeout());
                            nullPacket.setAbsoluteFlowControlTimeout(packetCopy.getAbsoluteFlowControlTimeout(), false);
                            nullPacket.setIPLayerPacketListener(packetCopy.getIPLayerPacketListener(), packetCopy.getIPLayerPacketListenerArg());

                            // Keyed by packet ID, the key acknowledge looks up. A repeated ID
                            // replaces the earlier entry.
                            inFlightPackets.put(new Integer(packetCopy.getID()), nullPacket);
                        }
                    }
                    return result;
                }
            }
        }
    }

    /**
     * Returns the size of the flow-control window.
     */
    public int getWindowSize() {
        return windowSize;
    }

    /**
     * Removes all packets of the specified connection.
     *
     */
    public void removeAll(int conId) {
        // Clear queue in question
        synchronized (packetQueues) {
            IPLayerPacketsQueue queue  = (IPLayerPacketsQueue) packetQueues.get(conId);
            if (queue != null) {
                // The emptied queue stays registered. pollNextPacket drops it once it has been
                // empty past emptyQueueTimeout.
                queue.clear();
                queue.resume();
            }
        }

        // Remove the in-flight packets of this connection
        synchronized (inFlightPackets) {
            PacketSender monitor = null;
            Iterator keys = inFlightPackets.keySet().iterator();
            try {
                while (keys.hasNext()) {
                    Object key = keys.next();
                    IPLayerPacket value = (IPLayerPacket) inFlightPackets.get(key);

                    if (value != null && value.getConnectionId() == conId) {
                        // In-flight NullPackets of the connection go to the monitor before
                        // removal. An IOException is ignored so the remaining entries are still
                        // removed.
                        if (value instanceof NullPacket) {
                            if (monitor == null) {
                                monitor = IPLayerRegistry.getMonitor();
                            }
                            if (monitor != null) {
                                try {
                                    monitor.sendPacket(value);
                                } catch (IOException e) {
                                    // Do nothing
                                }
                            }
                        }
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // on the map.
                        keys.remove();
                    }
                }
            } catch (NoSuchElementException e) {
                // Ignored
            }
        }
    }

    /**
     * Calculates which IPLayerPackets have expired based on their expiration time.
     *
     * @return an array of expired IPLayerPackets
     */
    public Object[] collectTimedOut() {
        // The deadline is cleared, then rebuilt from the waiting queues and the unexpired
        // in-flight entries, ending as the earliest remaining deadline, or -1 if none.
        resetTimeout();
        IPLayerPacketsQueue tq;
        // Remove packets from waiting packet queues that have timed out
        synchronized (packetQueues) {
            Collection qu=packetQueues.values();
            Iterator i=qu.iterator();
            while (i.hasNext()) {
                tq=(IPLayerPacketsQueue)i.next();
                updateTimeout(tq.removeTimedOut());
            }
        }

        synchronized (inFlightPackets) {
            Vector retPipe = null;
            IPLayerPacket packet;
            NullPacket nullPacket;

            Iterator keys = inFlightPackets.keySet().iterator();
            Object key;

            while (keys.hasNext()) {
                key = keys.next();
                packet = (IPLayerPacket) inFlightPackets.get(key);
                // Expired NullPackets are returned as they are. Any other packet type is replaced
                // by a NullPacket copying only its headers, without listener or timeout.
                if (packet.getAbsoluteFlowControlTimeout() <= System.currentTimeMillis()) {
                    if (retPipe == null) {
                        retPipe = new Vector();
                    }
                    if (packet != null && packet instanceof NullPacket) {
                        retPipe.addElement(packet);
                        keys.remove();
                    } else {
                        if (packet != null) {
                            nullPacket = new NullPacket();

                            nullPacket.setConnectionId(packet.getConnectionId());
                            nullPacket.setDeviceIdentificationString(packet.getDeviceIdentificationString());
                            nullPacket.setID(packet.getID());
                            nullPacket.setTag(packet.getTag());
                            nullPacket.setLowerLayerId(packet.getLowerLayerId());
                            nullPacket.setSequenceNumber(packet.getSequenceNumber());
                            nullPacket.setVersion(packet.getVersion());
                            nullPacket.setTagName(packet.getTagName());

                            retPipe.addElement(nullPacket);
                            keys.remove();
                        }
                    }
                } else {
                    updateTimeout(packet.getAbsoluteFlowControlTimeout());
                }
            }

            Object[] result = null;
            if (retPipe != null) {
                result = retPipe.toArray();
            }

            // Null, not an empty array, when nothing has expired.
            return result;
        }
    }

    /**
     * Remove a connection from the queue
     *
     * @param conId
     */
    public void discardConnection(int conId, String deviceIdentificationString, boolean logPackets) {
        // Clear queue in question
        IPLayerPacketsQueue toRemove;
        synchronized (packetQueues) {
            // Waiting packets are cleared, but the queue stays registered.
            toRemove  = (IPLayerPacketsQueue) packetQueues.get(conId);
            if (toRemove != null) {
                toRemove.clear();
                toRemove.resume();
            }
        }

        // Collect the in-flight packets of this connection
        Object[] retVal1 = null;
        synchronized (inFlightPackets) {
            ArrayList retPipe = new ArrayList();
            IPLayerPacket packet;
            NullPacket nullPacket;

            Iterator keys = inFlightPackets.keySet().iterator();
            Object key;

            while (keys.hasNext()) {
                key = keys.next();
                packet = (IPLayerPacket) inFlightPackets.get(key);
                if (packet.getConnectionId() == conId) {
                    if (packet != null && packet instanceof NullPacket) {
                        retPipe.add(packet);
                        keys.remove();
                    } else {
                        if (packet != null) {
                            nullPacket = new NullPacket();

                            nullPacket.setConnectionId(packet.getConnectionId());
                            nullPacket.setDeviceIdentificationString(packet.getDeviceIdentificationString());
                            nullPacket.setID(packet.getID());
                            nullPacket.setTag(packet.getTag());
                            nullPacket.setLowerLayerId(packet.getLowerLayerId());
                            nullPacket.setSequenceNumber(packet.getSequenceNumber());
                            nullPacket.setVersion(packet.getVersion());
                            nullPacket.setTagName(packet.getTagName());

                            retPipe.add(nullPacket);
                            keys.remove();
                        }
                    }
                }
            }
            if (retPipe != null) {
                // Always an array here, empty when the connection had nothing in flight.
                retVal1 = retPipe.toArray();
            }
        }
        if (retVal1 != null) {
            DeviceMappings map = DeviceMappings.getInstance();
            String PIN = map.lookupPin(deviceIdentificationString, false);
            String userID = map.lookupUserId(deviceIdentificationString, false);

            try {
                // With logPackets, the packets go to QueuesManagerThread.logPackets. Otherwise
                // each packet's ID is unregistered. An IOException is logged, not rethrown.
                if (logPackets) {
                    QueuesManagerThread.logPackets(deviceIdentificationString, PIN, userID, retVal1);
                } else {
                    for (int loop = 0; loop < retVal1.length; loop++) {
                        if (retVal1[loop] instanceof IPLayerPacket) {
                            AbstractConnectionThread.unregisterConnection(((IPLayerPacket)retVal1[loop]).getID());
                        }
                    }
                }
            } catch (IOException e) {
                LogHelper.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
            }
        }
    }

    /**
     * Counts the waiting packets in the queues that are not suspended.
     */
    private int countSendable() {
        IPLayerPacketsQueue p=null;
        int sum=0;
        synchronized (packetQueues) {
            Iterator i=packetQueues.values().iterator();
            while (i.hasNext()) {
                p=(IPLayerPacketsQueue)i.next();
                // Suspended queues are left out so takePackets does not size its batch for packets
                // pollNextPacket will skip.
                if (!p.isSuspended())
                    sum+=p.size();
            }
        }
        return sum;
    }

    /**
     * Returns the size of the FlowControlQueue
     *
     * @return size of the flow-control queue
     */
    public int size() {
        // Counts waiting packets in all queues, suspended ones included, plus in-flight entries.
        // The two locks are taken in turn, so the total is not one atomic snapshot.
        int size=0;
        synchronized (packetQueues) {
            Iterator tempqueues = packetQueues.values().iterator();
            while (tempqueues.hasNext()) {
                size += ((IPLayerPacketsQueue)tempqueues.next()).size();
            }
        }
        synchronized (inFlightPackets) {
            size += inFlightPackets.size();
        }
        return size;
    }

    /**
     * Updates the FlowControlQueue's timeout value
     *
     * @param newTimeout the new timeout
     */
    public synchronized void updateTimeout(long newTimeout) {
        // Keeps the earliest value. With 5000 set, 7000 leaves 5000 and 3000 replaces it. After a
        // reset to -1, any value is taken.
        if (newTimeout < nextTimeout || nextTimeout == -1) {
            nextTimeout = newTimeout;
        }
    }

    /**
     * Resets the FlowControlQueue's timeout value
     */
    public synchronized void resetTimeout() {
        nextTimeout = -1;
    }

    /**
     * Returns the FlowControlQueue's timeout value
     */
    public synchronized long getNextTimeout() {
        return nextTimeout;
    }

    /**
     * suspend delivery to a specific connection
     * @param conId
     */
    public void suspend(int conId) {
        synchronized (packetQueues) {
            //find the queue, creating it if it is missing.
            IPLayerPacketsQueue toSuspend  = (IPLayerPacketsQueue) packetQueues.get(conId);
            // Creating the queue lets a suspension be recorded before any packet for the
            // connection arrives.
            if (toSuspend==null) {
                toSuspend = new IPLayerPacketsQueue();
                packetQueues.put(conId,toSuspend);
                queueOrder.add(new Integer(conId));
            }
            toSuspend.suspend();
        }
    }

    /**
     * allow delivery to this connection
     * @param conId
     */
    public void resumeConnection(int conId) {
        synchronized (packetQueues) {
            //find the queue, creating it if it is missing.
            IPLayerPacketsQueue toSuspend  = (IPLayerPacketsQueue) packetQueues.get(conId);
            if (toSuspend==null) {
                toSuspend = new IPLayerPacketsQueue();
                packetQueues.put(conId,toSuspend);
                queueOrder.add(new Integer(conId));
            }
            toSuspend.resume();
        }
    }

    /**
     * find out if delivery to a connection has been suspended
     * @param conId
     */
    public boolean isConnectionSuspended(int conId) {
        synchronized (packetQueues) {
            //find the queue, creating it if it is missing.
            IPLayerPacketsQueue toSuspend  = (IPLayerPacketsQueue) packetQueues.get(conId);
            // Even this query registers a new queue for an unknown connection.
            if (toSuspend==null) {
                 toSuspend = new IPLayerPacketsQueue();
                 packetQueues.put(conId,toSuspend);
                 queueOrder.add(new Integer(conId));
            }
            return toSuspend.isSuspended();
        }
    }

}
