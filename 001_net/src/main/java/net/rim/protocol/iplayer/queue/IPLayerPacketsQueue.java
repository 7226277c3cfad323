package net.rim.protocol.iplayer.queue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.rim.ippp.internal.proxy.service.iplayer.protocol2.ConnectionsReader;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.protocol.iplayer.packet.IPLayerPacket;

/**
 * Queue of IP layer packets. Packets marked as priority are kept in a
 * separate queue that is served before the normal queue.
 */
public class IPLayerPacketsQueue {

    /**
     * Packets without the priority flag, in arrival order. Every read or change holds this list's
     * own monitor.
     */
    private ArrayList normalQueue;

    /**
     * Packets flagged as priority, served before any normal packet. It has a separate lock, so
     * adding to one list never waits on the other.
     */
    private ArrayList priorityQueue;


    /**
     * Constructor of this class.
     */
    public IPLayerPacketsQueue() {

        normalQueue = new ArrayList();

        priorityQueue = new ArrayList();
    }


    /**
     * Add new object to this queue.
     *
     * @param    alObject    Object to add
     */
    public void add(IPLayerPacket alObject) {

        // A null packet is dropped without notice, so add never stores null in either list.
        if (alObject == null) {

            return;
        }

        // The list is chosen once, from the packet's priority flag at the time it is added.
        if (alObject.isPriority()) {
            synchronized (priorityQueue) {
                priorityQueue.add(alObject);
         
                ProxyLogger.log(100, "Priority packet added for connection: " + alObject.getConnectionId());
               
            }
        } else {
            synchronized (normalQueue) {
                normalQueue.add(alObject);
                
                ProxyLogger.log(100,"Normal packet added for connection: " + alObject.getConnectionId());
               
            }
        }
    }


    /**
     * Extract and return the first object in this Queue.
     *
     * @return     The first object from this queue.
     */
    public Object get() {
        // This emptiness check is made without the lock. getPriority checks again under the lock
        // and falls back to the normal list.
        if (priorityQueue.isEmpty()) {
            return getNormal();
        }
        return getPriority();
    }


    /**
     * Takes the head of the priority list. If that list emptied after the check in get, the normal
     * list is served instead.
     */
    private Object getPriority() {
        synchronized (priorityQueue) {
            if (!priorityQueue.isEmpty()) {
                ProxyLogger.log(100,"Send IPPP packet from priority queue ");
                return priorityQueue.remove(0);
            }
        }
        return getNormal();
    }


    /**
     * Returns null when the normal list is empty, so callers of get must handle null.
     */
    private Object getNormal() {
        synchronized (normalQueue) {
            if (!normalQueue.isEmpty()) {
                ProxyLogger.log(100,"Send packet from normal queue ");
                return normalQueue.remove(0);
            }
        }
        return null;
    }


    /**
     * Remove all packets matching the connection ID.
     *
     * @param    connectionId    unique id associated with the connection
     */
    public void removeAll(int connectionId) {

        boolean isPriority = false;

        // Matching packets are removed from both lists. Unlike removeForConnection, this leaves
        // their tags registered.
        synchronized (normalQueue) {
            Iterator iter = normalQueue.iterator();
            while (iter.hasNext()) {
                IPLayerPacket packet = (IPLayerPacket) iter.next();
                // Null entries are skipped here, although add never inserts one.
                if (packet == null)
                continue;
                if (packet.getConnectionId() == connectionId) {
                    iter.remove();
                    isPriority = false;
                }

            }
        }
        if (!isPriority) {
            synchronized (priorityQueue) {
                Iterator iter = priorityQueue.iterator();
                while (iter.hasNext()) {
                    IPLayerPacket packet = (IPLayerPacket) iter.next();
                    if (packet == null)
                    continue;
                    if (packet.getConnectionId() == connectionId) {
                        iter.remove();
                    }

                }
            }
        }
    }


    /**
     * Remove timed out packets from queue.
     *
     * @return the earliest timeout of the remaining packets, or -1 if none
     */
    public long removeTimedOut() {

        // A result of -1 means no unexpired packet is left in either list.
        long earliestTimeout = -1;

        synchronized (normalQueue) {
            Iterator iter = normalQueue.iterator();
            while (iter.hasNext()) {
                IPLayerPacket packet = (IPLayerPacket) iter.next();
                if (packet == null)
                continue;
                // The timeout is an absolute time in milliseconds. A timeout equal to the current
                // time already counts as expired.
                if (packet.getAbsoluteFlowControlTimeout()
                        <= System.currentTimeMillis()) {

                    // Remove the packet and its tag.

                    ProxyLogger.log(
                        4,
                        ProxyLogger.getResource("REMOVED_TIMED_OUT_UNSENT_PACKET")
                            + packet.getID());

                    // An expired packet also gives up its tag in ConnectionsReader, so no tag
                    // remains for a packet that is no longer queued.
                    iter.remove();
                    ConnectionsReader.unregisterTag(
                        new Integer(packet.getID()));
                } else if (packet.getAbsoluteFlowControlTimeout()
                        < earliestTimeout
                    || earliestTimeout == -1) {

                    // Keeps the minimum. The -1 test lets the first surviving packet set the
                    // starting value. For example, survivors at 5000 and 3000 give 3000.
                    earliestTimeout = packet.getAbsoluteFlowControlTimeout();
                }
            }
        }
        // earliestTimeout carries over from the normal list, so the result is the minimum over
        // both lists.
        synchronized (priorityQueue) {
            Iterator iter = priorityQueue.iterator();
            while (iter.hasNext()) {
                IPLayerPacket packet = (IPLayerPacket) iter.next();
                if (packet == null)
                continue;
                if (packet.getAbsoluteFlowControlTimeout()
                        <= System.currentTimeMillis()) {

                    // Remove the packet and its tag.

                    ProxyLogger.log(
                        4,
                        ProxyLogger.getResource("REMOVED_TIMED_OUT_UNSENT_PACKET")
                            + packet.getID());

                    iter.remove();
                    ConnectionsReader.unregisterTag(
                        new Integer(packet.getID()));
                } else if (packet.getAbsoluteFlowControlTimeout()
                        < earliestTimeout
                    || earliestTimeout == -1) {

                    earliestTimeout = packet.getAbsoluteFlowControlTimeout();
                }
            }
        }

        return earliestTimeout;
    }


    /**
     * Remove all queued packets of the given connection and unregister
     * their tags.
     *
     * @param    connectionId    unique id matching this connection
     */
    public void removeForConnection(int connectionId) {

        // Each list is locked on its own, so the removal is not atomic across both.
        removeForConnection(connectionId, normalQueue);
        removeForConnection(connectionId, priorityQueue);

    }


    /**
     * Removes each matching packet and unregisters its tag. There is no null check; this relies on
     * add never storing null.
     */
    private void removeForConnection(int connectionId, List list) {

        synchronized (list) {
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                IPLayerPacket candidate = (IPLayerPacket) iter.next();
                if (candidate.getConnectionId() == connectionId) {
                    ConnectionsReader.unregisterTag(
                        new Integer(candidate.getID()));
                    iter.remove();
                }
            }
        }
    }


    /**
     * Returns the number of elements in this queue.
     *
     * @return the number of elements in this queue.
     */
    public int size() {

        // The lists are locked one after the other, so a change made between the two locks can
        // make the sum stale.
        int sum = 0;
        synchronized (normalQueue) {
            sum += normalQueue.size();
        }
        synchronized (priorityQueue) {
            sum += priorityQueue.size();
        }
        return sum;

    }
}
