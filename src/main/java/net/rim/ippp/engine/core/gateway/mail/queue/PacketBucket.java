package net.rim.ippp.engine.core.gateway.mail.queue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

import net.rim.protocol.cmimelayer.CmimePacket;

/**
 * This class is used as a queue abstraction in order to simulate single-file processing
 * of packets for delivery to the device.
 */
public class PacketBucket {
    /**
     * A limit of zero or less turns off in-flight tracking, and drain hands out one packet per
     * call.
     */
    private int limit = 0;
    private PacketQueue queue;
    private HashMap inFlight;
    private long lastUpdate = 0l;
    private long lastSent = 0l;

    /**
     * Creates a new Packet bucket using a default limitation of 1 max GME in flight
     */
    public PacketBucket() {
        // The default allows one message in flight.
        this(1);
    }

    /**
     * Creates a new Packet bucket using a configurable limitation on the number of
     * GME messages in flight
     *
     * @param limit limitation on number of gme messages in flight at onetime
     */
    public PacketBucket(int limit) {
        this.limit = limit;
        queue = new PacketQueue();
        inFlight = new HashMap();
        // lastUpdate starts at creation time and is refreshed on each release.
        this.setLastUpdate(System.currentTimeMillis());
    }

    /**
     * Method used to remove a record from the object
     *
     * @param id
     */
    public void removeById(int id) {
        Integer key = new Integer(id);
        // Ids that are not in flight are ignored.
        if (inFlight.containsKey(key)) {
            synchronized (inFlight) {
                inFlight.remove(key);
                this.setLastUpdate(System.currentTimeMillis());
            }
        }
    }

    /**
     * adds a packet to the bucket for processing if its valid
     *
     * @param gme
     */
    public void add(CmimePacket gme) {
        if (gme != null) {
            this.queue.enqueue(gme);
        }
    }

    /**
     * method used to return an array of messages for processing
     * removes the messages from the internal queue.
     *
     * @return
     */
    public CmimePacket[] drain() {
        CmimePacket[] packets;
        CmimePacket packet;
        Object obj;

        // process one packet at a time if limit is zero or less
        if (limit <= 0) {
            // In this mode packets are not recorded in inFlight. removeById then has nothing to
            // release, and count() covers only waiting packets.
            if ((obj = queue.dequeue()) != null) {
                packet = (CmimePacket) obj;
                packets = new CmimePacket[1];
                packets[0] = packet;
                return packets;
            }
        } else {
            // multi requeue
            synchronized (inFlight) {
                int size = 0;
                if ((size = (limit - inFlight.size())) < 0) {
                    size = 0;
                }
                packets = new CmimePacket[(limit - inFlight.size())];
                for (int i = 0; i < packets.length; i++) {
                    if ((obj = queue.dequeue()) != null) {
                        packet = (CmimePacket) obj;
                        // Recorded by id so that removeById can free the place again.
                        inFlight.put(new Integer(packet.getID()), packet);
                        packets[i] = packet;
                    }
                }
                return packets;
            }
        }
        // Reached only with limit zero or less and an empty queue.
        return null;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    /**
     * returns the limitation imposed on the number of packets inflight
     *
     * @return limit
     */
    public int getLimit() {
        return limit;
    }

    /**
     * remove all messages with a specified code from the buckets HashMap
     *
     * @param code
     */
    public void removeByCode(int code) {
        // Holding the inFlight lock keeps drain from handing out packets while matching ones are
        // being removed.
        synchronized (inFlight) {
            queue.removeByCode(code);

            Iterator it = inFlight.keySet().iterator();
            CmimePacket packet;
            Object key;

            try {
                while (it.hasNext()) {
                    key = it.next();
                    packet = (CmimePacket) inFlight.get(key);
                    if (packet.getCommand() == code) {
                        it.remove();
                    }
                }
            } catch (NoSuchElementException nsee) {
            }
        }
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    /**
     * count the number of packets in this bucket to enforce not allowing excess packets to be queued
     */
    public int count() {
        // Counts waiting and in-flight packets, so the router's cap covers both.
        return inFlight.size() + queue.size();
    }
}
