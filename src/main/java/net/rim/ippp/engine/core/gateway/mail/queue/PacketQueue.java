package net.rim.ippp.engine.core.gateway.mail.queue;

import java.util.ArrayList;
import java.util.Iterator;

import net.rim.protocol.cmimelayer.CmimePacket;

/**
 * This class is used as a queue for packets to be sent over the CMIME protocol.
 * The packets can be dequeued, enqueued and removed by command from the queue.
 */
public class PacketQueue {
    /**
     * FIFO: packets are added at the end and taken from index 0.
     */
    private ArrayList items = new ArrayList();

    /**
     * adds a packet to the queue for delivery.
     *
     * @param data gme message
     */
    public void enqueue(CmimePacket data) {
        // Null packets are never stored, so a null from dequeue means the queue was empty.
        if (data != null) {
            synchronized (items) {
                items.add(data);
            }
        }
    }

    /**
     * returns a packet to the caller for processing
     *
     * @return a GME message object
     */
    public Object dequeue() {
        if (items.size() != 0) {
            synchronized (items) {
                return items.remove(0);
            }
        }
        return null;
    }

    /**
     * removes a packet by its command from the queue
     *
     * @param command command code
     */
    public void removeByCode(int command) {
        synchronized (items) {
            Iterator it = items.iterator();
            CmimePacket gme;
            while (it.hasNext()) {
                gme = (CmimePacket) it.next();
                // Every packet with this command is removed, not only the first. Removing through
                // the iterator keeps the traversal valid.
                if (gme != null && gme.getCommand() == command) {
                    it.remove();
                }
            }
        }
    }

    /**
     * returns the size of the internal queue
     *
     * @return int size
     */
    public int size() {
        return items.size();
    }
}
