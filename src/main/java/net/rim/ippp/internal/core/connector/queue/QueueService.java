/*
 * Process-wide static holder for a Service and a FIFO queue of QueuePacket objects. Producers call
 * enqueue, which appends a packet and wakes one blocked consumer; consumers such as GmeDispatcher
 * block in dequeue.
 */
package net.rim.ippp.internal.core.connector.queue;

import java.util.Vector;

import net.rim.ippp.internal.core.connector.queue.packet.QueuePacket;
import net.rim.service.Service;

public class QueueService {
    private static Service service = null;
    private static Vector queue = new Vector();

    public static Service getService() {
        return service;
    }

    public static void setService(Service service) {
        QueueService.service = service;
    }

    public static void enqueue(QueuePacket packet) {
        synchronized (queue) {
            queue.addElement(packet);
            // Waking one waiter is enough because each enqueue adds exactly one packet.
            queue.notify();
        }
    }

    /**
     * Blocks until a packet is queued, then takes the oldest packet. Returns null when
     * interrupted, so callers must handle null.
     */
    public static QueuePacket dequeue() {
        synchronized (queue) {
            try {
                // The loop re-checks after waking, because another consumer may already have taken
                // the packet or the wait may have returned without one.
                while (queue.isEmpty()) {
                    queue.wait();
                }
                return (QueuePacket)queue.remove(0);
            }
            catch(InterruptedException e) {
                return null;
            }
        }
    }
}
