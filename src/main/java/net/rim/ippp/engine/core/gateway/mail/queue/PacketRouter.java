package net.rim.ippp.engine.core.gateway.mail.queue;

import java.io.IOException;
import java.util.HashMap;

import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.ippp.engine.core.gateway.mail.MessageSender;
import net.rim.ippp.engine.core.gateway.mail.log.CmimeLogger;
import net.rim.ippp.engine.core.gateway.mail.threads.PacketSender;
import net.rim.shared.service.log.LogService;

/**
 * This class handles routing messages for forwarding to the devices. It creates a
 * separate PacketBucket for each destination and places messages into those buckets.
 * The buckets then control flow into the PacketSender with a limit on the number of
 * GME's inflight per destination. Releasing an id lets the next message of its
 * bucket through.
 */
public class PacketRouter {
    private HashMap queues;
    private HashMap idToKey;
    /**
     * Nothing in this class assigns this field, so it stays 0 and every bucket uses the
     * one-packet-per-drain mode.
     */
    private int queueLimit;
    private PacketSender sender;

    /**
     * maximum number of packets held by a single bucket
     */
    private static int MAX_QUEUE_LENGTH = 100;

    /**
     * create a new instance of a gme_router
     */
    public PacketRouter() {
        this.init();
    }

    /**
     * Releases an id from the queue, and drains the particular queue drop it into the sender hashmap. One
     * gme in one gme out.
     *
     * @param reference id
     */
    public void releaseById(int id) {
        // get the appropriate queue using the destination as key
        PacketBucket bucket;
        Object key;
        // An unknown id does nothing. The mapping is removed here, so a second release of the same
        // id is also ignored.
        Integer ref = new Integer(id);
        // safety check
        if (idToKey.containsKey(ref)) {
            if ((key = idToKey.remove(ref)) != null) {
                if ((bucket = (PacketBucket) queues.get(key)) != null) {
                    // remove id from bucket
                    bucket.removeById(id);
                    // pop the queue
                    this.drainQueue(bucket);
                }
            }
        }
    }

    public HashMap getQueues() {
        return queues;
    }

    /**
     * method used to initialize this object by creating the queues and fetching the sender.
     */
    public void init() {
        queues = new HashMap();
        idToKey = new HashMap();
        // The sender must already be registered in MessageSender when this router is built.
        sender = MessageSender.getPacketSender();
    }

    /**
     * removes the packets with the given command from the bucket of a destination
     */
    public void removeFromQueue(String key, int command) {
        if (key != null) {
            PacketBucket bucket;
            if ((bucket = (PacketBucket) queues.get(key)) != null) {
                bucket.removeByCode(command);
            }
        }
    }

    /**
     * routes a message through to the internal buffers
     */
    public void route(CmimePacket gme) {
        PacketBucket bucket = null;
        if (gme != null) {
            String key = gme.getDeviceIdentificationString();
            // get the appropriate queue using the destination as key
            if (!queues.containsKey(key)) {
                bucket = new PacketBucket(queueLimit);
                synchronized (queues) {
                    queues.put(key, bucket);
                }
            } else {
                bucket = (PacketBucket) queues.get(key);
            }

            if (bucket != null) {
                // At the cap the message is dropped with only a log line, and the caller is not
                // told.
                if (bucket.count() < PacketRouter.MAX_QUEUE_LENGTH) {
                    // add to this bucket
                    bucket.add(gme);
                    CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "Queued: " + gme.getDeviceIdentificationString());
                } else {
                    CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "Dropped: " + gme.getDeviceIdentificationString());
                }
                // pass on whatever the bucket currently allows
                this.drainQueue(bucket);
            }
        }
    }

    /**
     * drains a bucket of messaging placing the messages on the sender queue for processing
     *
     * @param bucket
     */
    private void drainQueue(PacketBucket bucket) {
        // Sending stops at the first IOException; the ids of the packets not sent are released.
        CmimePacket[] packets = null;
        int i = 0;
        try {
            packets = bucket.drain();
            if (packets != null) {
                for (i = 0; i < packets.length; i++) {
                    if (packets[i] != null) {
                        // The id is mapped to its destination before sending, so releaseById can
                        // find the bucket again.
                        this.idToKey.put(new Integer(packets[i].getID()), packets[i].getDeviceIdentificationString());
                        this.sender.send(packets[i]);
                    }
                }
            }
        } catch (IOException e) {
            if (packets != null) {
                for (; i < packets.length; i++) {
                    if (packets[i] != null) {
                        this.idToKey.remove(new Integer(packets[i].getID()));
                        bucket.removeById(packets[i].getID());
                        CmimeLogger.logMessage(LogService.LEVEL_DEBUG, "Not sent: " + packets[i].getDeviceIdentificationString());
                    }
                }
            }
        }
    }
}
