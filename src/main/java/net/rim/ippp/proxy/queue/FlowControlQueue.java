/*
 * Holds one user's outgoing packets and limits how many may await acknowledgement at once. enqueue
 * packs small packets into the last pending entry. drainPending moves as many packets as there are
 * free window slots from pending to inFlight, keyed by packet id, and returns them for sending.
 * acknowledge frees a slot. With a window of zero or less, nothing is tracked as in flight and
 * each drain yields a single packet.
 */
package net.rim.ippp.proxy.queue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.rim.device.apps.internal.qm.proxy.IMEmpty;
import net.rim.device.apps.internal.qm.proxy.IMPacket;
import net.rim.ippp.proxy.logging.ProxyLog;
import net.rim.ippp.proxy.ConnectionManager;
import net.rim.ippp.messaging.protocol.DataBufferCodec;
import net.rim.ippp.messaging.protocol.IMPacket2;

public class FlowControlQueue {

    private int windowSize = 0;
    /**
     * Holds IMPacket2 instances, since each read casts back to IMPacket2.
     */
    private ArrayList<IMPacket> pending;
    /**
     * Each value is a small record carrying only the user name and packet id, not the payload.
     */
    private HashMap<Integer,IMEmpty> inFlight;
    /**
     * Updated only at construction and on a matched acknowledgement, not when packets are enqueued
     * or drained.
     */
    private long lastActivity = 0;
    
    /**
     * A default window of 1 allows one unacknowledged packet at a time.
     */
    public FlowControlQueue() {
        this(1);
    }
    
    public FlowControlQueue(int size) { 
        windowSize = size;
        pending = new ArrayList<IMPacket>();
        inFlight = new HashMap<Integer,IMEmpty>();
        setLastActivity(System.currentTimeMillis());
    }
    
    /**
     * Unknown ids are logged only when windowing is on. With the window off nothing is ever in
     * flight, so every acknowledgement falls through here silently.
     */
    public synchronized void acknowledge(int packetID) {
        if (inFlight.containsKey(packetID)) {
            inFlight.remove(packetID);
            setLastActivity(System.currentTimeMillis());
        } else if (windowSize > 0) {
            ProxyLog.logInfo(ProxyLog.lookupKey("RECEIVED_ACK") + " " + packetID);
        }
    }
    
    public synchronized void enqueue(IMPacket2 packet) {
        if (packet != null) {
            if (pending.size() > 0) {
                IMPacket2 p = (IMPacket2) pending.get(pending.size() - 1);
                
                // Only the last pending entry can absorb a packet. For example, if maxPacketSize
                // were 1000, the threshold is 500: a 200-byte entry absorbs a 250-byte packet (450
                // < 500), but a further 100-byte packet (550) starts a new entry.
                if ((p.getDataLength() + packet.getDataLength()) < (ConnectionManager.maxPacketSize / 2L)) {
                    //The packet being appended is small enough to warrant packing
                    p.appendPacket(packet);
                } else {
                    //The packet is too big, just queue it
                    ((ArrayList) pending).add(packet);
                }
            } else {
                //If the pending list is empty, just append the packet, no other packet is in our buffer to pack
                ((ArrayList) pending).add(packet);
            }
        }
    }
    
    /**
     * In the window branch, with window 5, 3 packets in flight and 4 pending, size is 2, so the
     * first two pending packets are removed, recorded in flight and returned. A full window or an
     * empty pending list returns null.
     */
    public synchronized IMPacket2[] drainPending() {
        if (windowSize <= 0) {
            IMPacket2 first = null;
            
            if (!pending.isEmpty()) {
                first = (IMPacket2) pending.remove(0);
            }
            
            // Returns an array rather than null even when nothing is pending, so callers must
            // check its element.
            return new IMPacket2[] {first};
        } else {
            int size = windowSize - inFlight.size();

            IMPacket2[] packets = null;
            
            if (pending.size() < size) {
                size = pending.size();
            }
    
            if (size <= 0) {
                return null;
            }
            
            packets = new IMPacket2[size];
            
            for (int i=0; i < packets.length; i++) {
                IMPacket2 p = (IMPacket2) pending.remove(0);
                packets[i] = p;
                
                // Only the id and user name are kept for in-flight entries, so drainInFlight
                // returns these records, not the sent packets.
                DataBufferCodec packet = new DataBufferCodec();
                packet.setUserName(p.getUserName());
                packet.setPacketId(p.getPacketId());
                
                ((HashMap) inFlight).put(p.getPacketId(),packet);
            }
            
            return packets;
        }
    }

    public long getLastActivity() {
        return lastActivity;
    }

    public int getWindowSize() {
        return windowSize;
    }
    
    /**
     * Returns the in-flight records in HashMap iteration order, not send order, and empties the
     * set, which frees the whole window. Returns null when nothing is in flight.
     */
    public synchronized Object[] drainInFlight() {
        Iterator ids = inFlight.keySet().iterator();
        
        if (inFlight.size() == 0) {
            return null;
        }
        
        Object[] inFlightArray = new Object[inFlight.size()];
        int counter = 0;
        
        while(ids.hasNext()) {
            Integer packetID = (Integer) ids.next();
            inFlightArray[counter] = inFlight.get(packetID);
            counter++;
        }
        
        inFlight.clear();
        
        return inFlightArray;
    }
    
    public synchronized void clear() {
        pending.clear();
        inFlight.clear();
    }

    public void setLastActivity(long lastActivity) {
        this.lastActivity = lastActivity;
    }

    /**
     * Counts pending entries, so a packed entry counts once however many packets it holds.
     */
    public synchronized int size() {
        return inFlight.size() + pending.size();
    }
}
