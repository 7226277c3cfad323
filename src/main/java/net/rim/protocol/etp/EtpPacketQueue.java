/*
 * Holds Etp packets in one static, process-wide first-in-first-out list shared between producers
 * calling enqueue and the receiver thread calling dequeue. The list's own monitor provides both
 * mutual exclusion and wake-up. The class also stores the service that the receiver thread uses to
 * open its output pipe; the Etp layer constructor sets it.
 */
package net.rim.protocol.etp;

import java.util.Vector;

import net.rim.protocol.etp.packet.EtpPacket;
import net.rim.service.Service;

/**
 * A queue to hold Etp Packets. Processed by the Etp receiver thread.
 */
public class EtpPacketQueue {

    /**
     * Static and set without synchronization; the receiver thread reads it when it is constructed,
     * so it must be set before the layer starts.
     */
    private static Service _service;

    private static Vector _queue = new Vector();

    /**
     * Accessor for the Etp layer.
     * @return The Etp Layer.
     */
    public static Service getService() {
        return _service;
    }

    /**
     * Mutator for the Etp layer.
     * @param service The Etp Layer.
     */
    public static void setService(Service service) {
        _service = service;
    }

    /**
     *  Enqueues the packet and notifies the read thread that there is data to be processed.
     * @param packet The Etp Packet to enqueue.
     */
    public static void enqueue(EtpPacket packet) {
        synchronized (_queue) {
            _queue.addElement(packet);
            // One notify is enough because each added packet can satisfy exactly one waiting
            // dequeue.
            _queue.notify();
        }
    }

    /**
     * Retrieves the first packet in the list, waiting until one is available.
     *
     *@return The head of the queue, or null if interrupted while waiting.
     */
    public static EtpPacket dequeue() {
        synchronized (_queue) {
            try {
                // Waiting in a loop rather than once guards against spurious wakeups and against
                // another consumer taking the packet first.
                while (_queue.isEmpty()) {
                    _queue.wait();
                }
                // Taking index 0 makes packets leave in the order they were enqueued.
                return (EtpPacket) _queue.remove(0);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }
}
