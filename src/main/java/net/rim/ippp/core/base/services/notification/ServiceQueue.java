/*
 * Holds one shared Service reference and a FIFO of QueuedMessage objects passed from producer
 * threads to consumer threads. enqueue appends a message and wakes one waiting thread; dequeue, as
 * called by QueueDispatcher, blocks until a message exists. Both methods lock the Vector itself,
 * so wait and notify use the same monitor. setService must run before anything calls getService,
 * because the field starts null.
 */
package net.rim.ippp.core.base.services.notification;

import java.util.Vector;

import net.rim.ippp.core.base.services.notification.message.QueuedMessage;
import net.rim.service.Service;

/**
 * Queue for service notification messages.
 */
public class ServiceQueue {
    private static Service service;
    /**
     * Serves as storage and as the wait/notify monitor; it is created once in the static block.
     */
    private static Vector queue;

    static {
        queue = new Vector();
    }

    /**
     * Get the service instance.
     * 
     * @return service instance
     */
    public static Service getService() {
        return service;
    }

    /**
     * Set service instance.
     * 
     * @param service
     *            instance
     */
    public static void setService(Service service) {
        ServiceQueue.service = service;
    }

    /**
     * Store a message in the queue and wake up one waiting thread.
     * 
     * @param message
     *            to store
     */
    public static void enqueue(QueuedMessage message) {

        synchronized (queue) {
            queue.addElement(message);
            // notify wakes a single consumer, which matches the single element just added.
            queue.notify();
        }
    }

    /**
     * Wait for a message. Return the head of the queue, if it is not empty.
     * Thread waits if the queue is empty. Threads wake up when new message has
     * been stored.
     * 
     * @return message on the head of the queue, or null if interrupted
     */
    public static QueuedMessage dequeue() {
        synchronized (queue) {
            try {
                // The loop rechecks emptiness after every wakeup, so a thread that finds the
                // element already taken by another consumer waits again.
                while (queue.isEmpty()) {
                    queue.wait();
                }
                return (QueuedMessage) queue.remove(0);
            } catch (InterruptedException iex) {
                // An interrupt while waiting returns null instead of a message, so callers must
                // handle null.
                return null;
            }
        }
    }
}
