/*
 * Queues packets for one device and limits how many are in flight. Packets wait in packetsQueue
 * until get() moves out as many as the window allows. For each one it records an IPLayerEmpty
 * placemark copy in pendingPackets, keyed by packet ID, and ack(tag) removes that entry. A window
 * of zero or less turns this off, and get() then hands out one packet per call without tracking
 * it. The queue also keeps the earliest absolute flow-control timeout across queued and pending
 * packets. getTimedOutPackets rebuilds that value, and it and removeForConnection turn expired or
 * cancelled pending entries into placemarks for cancelling.
 */
package net.rim.protocol.iplayer.queue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.v10.IPLayerEmpty;
import net.rim.protocol.iplayer.thread.DatagramPacketSender;
import net.rim.protocol.iplayer.thread.QueuesManager;
import net.rim.shared.service.admin.DeviceMappings;

/**
 * The <code>DeviceQueue</code> class is used to queue packets for a specific device.
 *
 */
public class DeviceQueue
{
    /**
     * Most packets allowed in flight awaiting an ack; zero or less disables windowing in get().
     */
    private int windowSize = 0;
    private IPLayerPacketsQueue packetsQueue;
    /**
     * Packet ID (Integer) to the IPLayerEmpty placemark that stands in for a sent, unacknowledged
     * packet; its changes are guarded by synchronizing on the map itself.
     */
    private HashMap pendingPackets;
    /**
     * Earliest absolute flow-control timeout in milliseconds; -1 means none is recorded, and the
     * setter only ever lowers it otherwise.
     */
    private long minimumAbsoluteFlowControlTimeout = -1;

    /**
     * Creates an instance of <code>DeviceQueue</code> with a window size of 1 packet.
     */
    public DeviceQueue()
    {
        this(1);
    }
    
    /**
     * Creates an instance of <code>DeviceQueue</code>.
     * 
     * @param windowSize The window size for this device.
     */
    public DeviceQueue(int windowSize)
    {
        this.windowSize = windowSize;
        packetsQueue = new IPLayerPacketsQueue();
        pendingPackets = new HashMap();
        String duration = IPLayerSharedData.getProperties().getProperty("IPPP.queue.flowcontrol.timeout.max", "86400000"); // 24 hrs
        // A fresh queue starts with its minimum that far in the future, until an earlier packet
        // timeout lowers it.
        setMinimumAbsoluteFlowControlTimeout(System.currentTimeMillis() + Long.parseLong(duration));
    }

    /**
     * Acknowledges the successful delivery of a packet.
     * 
     * @param tag The tag of the successfully delivered packet.
     */
    public void ack(int tag)
    {
        // Keys in pendingPackets come from packet IDs in get(), so the tag passed here must be the
        // ID of the sent packet to match.
        Integer key = new Integer(tag);
        if (pendingPackets.containsKey(key))
        {
            synchronized (pendingPackets)
            {
                pendingPackets.remove(key);
            }
            if(size() == 0)
            {
                // Once nothing is queued or in flight the minimum is cleared to -1, so the next
                // add takes that packet's timeout as the new minimum.
                resetMinimumAbsoluteFlowControlTimeout();
            }
        }
        else if (windowSize>0)
        {
            // Unknown tags are logged only when windowing is on; with a window of 0 nothing is
            // ever pending, so every ack ends here without a log.
            IPLayerLogger.log(IPLayerLogger.getResource("RECEIVED_ACK") + " " + tag);
        }
    }

    /**
     * Adds a packet to the queue.
     * 
     * @param packet The packet to add.
     */
    public void add(IPLayerPacket packet)
    {
        if (packet != null)
        {
            // Each add can only lower the recorded minimum timeout, never raise it.
            setMinimumAbsoluteFlowControlTimeout(packet.getAbsoluteFlowControlTimeout());
            packetsQueue.add(packet);
        }
    }

    /**
     * Gets the packets for this device.
     * 
     * @return Returns the packets for this device.
     */
    public IPLayerPacket[] get()
    {
        IPLayerPacket[] array;
        if (windowSize <= 0)
        {
            // No window: exactly one packet per call, and nothing is recorded as pending, so acks
            // have nothing to remove.
            Object packet = packetsQueue.get();
            if (packet != null)
            {
                array = new IPLayerPacket[1];
                array[0] = (IPLayerPacket)packet;
            }
            else
            {
                return null;
            }
        }
        else
        {
            synchronized (pendingPackets)
            {
                // Free slots are the window minus what is in flight, capped by what is queued;
                // e.g. window 4 with 3 pending and 10 queued gives 1.
                int arraySize = windowSize - pendingPackets.size();
                if (packetsQueue.size() < arraySize)
                {
                    arraySize = packetsQueue.size();
                }

                if (arraySize <= 0)
                {
                    // Null rather than an empty array when the window is full or nothing is
                    // queued.
                    return null;
                }

                array = new IPLayerPacket[arraySize];
                for (int i = 0; i < array.length; i++)
                {
                    Object o = packetsQueue.get();
                    // If the queue yields null before the loop ends, that slot of the returned
                    // array stays null.
                    if (o != null)
                    {
                        IPLayerPacket p = (IPLayerPacket)o;
                        array[i] = p;
                        // Only a lightweight IPLayerEmpty copy of the header fields, including
                        // both flow-control timeouts, is kept while the packet is in flight.
                        IPLayerEmpty placemark = new IPLayerEmpty();
                        placemark.setConnectionId(p.getConnectionId());
                        placemark.setDeviceIdentificationString(p.getDeviceIdentificationString());
                        placemark.setID(p.getID());
                        placemark.setTag(p.getTag());
                        placemark.setSequenceNumber(p.getSequenceNumber());
                        placemark.setVersion(p.getVersion());
                        placemark.setTagName(p.getTagName());
                        placemark.setFlowControlTimeout(p.getFlowControlTimeout());
                        placemark.setAbsoluteFlowControlTimeout(p.getAbsoluteFlowControlTimeout(), false);
                        pendingPackets.put(new Integer(p.getID()), placemark);
                    }
                }
            }
        }
        return array;
    }
    
    public int getWindowSize()
    {
        return windowSize;
    }

    /**
     * Removes all packets for the given connection.
     */
    public void removeAll(int connectionId)
    {
        synchronized (pendingPackets)
        {
            DatagramPacketSender sender = null;
            packetsQueue.removeAll(connectionId);
            Iterator iter = pendingPackets.keySet().iterator();
            try
            {
                while (iter.hasNext())
                {
                    Object key = iter.next();
                    IPLayerPacket p = (IPLayerPacket)pendingPackets.get(key);
                    if (p != null)
                    {
                        if (p.getConnectionId() == connectionId)
                        {
                            if (p instanceof IPLayerEmpty)
                            {
                                // Cancel the dummy packet since it will not be
                                // retransmitted
                                if (sender == null)
                                {
                                    // The sender is fetched at most once per call, and only when a
                                    // matching placemark is found.
                                    sender = IPLayerSharedData.getDatagramPacketSender();
                                }
                                if (sender != null)
                                {
                                    try
                                    {
                                        sender.send(p);
                                    }
                                    catch (IOException ignore)
                                    {
                                    }
                                }
                            }
                            // Removal goes through the iterator so the key-set walk stays valid;
                            // each matching entry is removed whether or not its send succeeded.
                            iter.remove();
                        }
                    }
                }
            }
            catch (NoSuchElementException ignore)
            {
            }
        }
    }
    
    /**
     * Rebuilds the minimum from scratch: it is cleared, then set from
     * packetsQueue.removeTimedOut() and from each pending entry that has not expired. Expired
     * pending entries are removed and returned as placemarks, or null is returned when none
     * expired.
     */
    public Object[] getTimedOutPackets()
    {
        resetMinimumAbsoluteFlowControlTimeout();
        setMinimumAbsoluteFlowControlTimeout(packetsQueue.removeTimedOut());
        synchronized (pendingPackets)
        {
            Object[] packets = null;
            Vector vp = null;
            Iterator iter = pendingPackets.keySet().iterator();
            while (iter.hasNext())
            {
                Object key = iter.next();
                IPLayerPacket p = (IPLayerPacket)pendingPackets.get(key);
                // An entry whose timeout equals the current time counts as expired.
                if(p.getAbsoluteFlowControlTimeout() <= System.currentTimeMillis())
                {
                    if (vp == null)
                    {
                        vp = new Vector();
                    }
                    if (p != null)
                    {
                        // Entries put in by get() are already placemarks and are returned as they
                        // are; any other packet is copied into a fresh placemark without its
                        // flow-control timeouts.
                        if(p instanceof IPLayerEmpty)
                        {
                            vp.addElement(p);
                            iter.remove();
                        }
                        else
                        {
                            IPLayerEmpty placemark = new IPLayerEmpty();
                            placemark.setConnectionId(p.getConnectionId());
                            placemark.setDeviceIdentificationString(p.getDeviceIdentificationString());
                            placemark.setID(p.getID());
                            placemark.setTag(p.getTag());
                            placemark.setSequenceNumber(p.getSequenceNumber());
                            placemark.setVersion(p.getVersion());
                            placemark.setTagName(p.getTagName());
                            vp.addElement(placemark);
                            iter.remove();
                        }
                    }
                }
                else
                {
                    // Only surviving entries feed the new minimum, so expired entries no longer
                    // hold it down.
                    setMinimumAbsoluteFlowControlTimeout(p.getAbsoluteFlowControlTimeout());
                }
            }
            if(vp != null)
            {
                packets = vp.toArray();
            }
            return packets;
        }
    }

    /**
     * Drops the connection's queued packets and removes its pending entries as placemarks. It then
     * asks QueuesManager to cancel them for the device, looking up the device's pin and user id
     * through DeviceMappings.
     */
    public void removeForConnection(int connectionId, String deviceId)
    {
        packetsQueue.removeForConnection(connectionId);
        Object[] packets = null;
        synchronized (pendingPackets)
        {            
            // Because vp starts as a list, packets always ends up as an array, possibly empty, so
            // the cancel below runs even when nothing matched.
            ArrayList vp = new ArrayList();
            Iterator iter = pendingPackets.keySet().iterator();
            while (iter.hasNext())
            {
                Object key = iter.next();
                IPLayerPacket p = (IPLayerPacket)pendingPackets.get(key);
                if(p.getConnectionId() == connectionId)
                {
                    if (vp == null)
                    {
                        vp = new ArrayList();
                    }
                    if (p != null)
                    {
                        if(p instanceof IPLayerEmpty)
                        {
                            vp.add(p);
                            iter.remove();
                        }
                        else
                        {
                            IPLayerEmpty placemark = new IPLayerEmpty();
                            placemark.setConnectionId(p.getConnectionId());
                            placemark.setDeviceIdentificationString(p.getDeviceIdentificationString());
                            placemark.setID(p.getID());
                            placemark.setTag(p.getTag());
                            placemark.setSequenceNumber(p.getSequenceNumber());
                            placemark.setVersion(p.getVersion());
                            placemark.setTagName(p.getTagName());
                            vp.add(placemark);
                            iter.remove();
                        }
                    }
                }
            }
            if(vp != null)
            {
                packets = vp.toArray();
            }
        }
        if (packets != null)
        {
            DeviceMappings deviceMappings = DeviceMappings.getInstance();
            String pin = deviceMappings.getPin(deviceId, false);
            String userId = deviceMappings.getUserId(deviceId, false);
            try
            {
                QueuesManager.cancelPackets(deviceId, pin, userId, packets);
            }
            catch (IOException e)
            {
                // A failed cancel is only logged, not rethrown; the pending entries have already
                // been removed by then.
                IPLayerLogger.logStackTraceOfThrowable(1, e);
            }
        }
    }
    
    public int size()
    {
        // Counts queued plus pending entries, so it reaches zero only when nothing waits and
        // nothing awaits an ack.
        int size = packetsQueue.size();
        synchronized (pendingPackets)
        {
            size += pendingPackets.size();
        }
        
        return size;
    }

    /**
     * Keeps the smaller value: with 5000 recorded, 3000 replaces it and 7000 is ignored; any value
     * replaces -1.
     */
    public synchronized  void setMinimumAbsoluteFlowControlTimeout(long timeout)
    {
        if(timeout < minimumAbsoluteFlowControlTimeout || minimumAbsoluteFlowControlTimeout == -1 )
        {
            minimumAbsoluteFlowControlTimeout = timeout;
        }
    }

    public synchronized void resetMinimumAbsoluteFlowControlTimeout()
    {
        // After this, the next set call adopts whatever timeout it is given.
        minimumAbsoluteFlowControlTimeout = -1;
    }

    public synchronized long getMinimumAbsoluteFlowControlTimeout()
    {
        return minimumAbsoluteFlowControlTimeout;
    }
}
