package net.rim.cache.queue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Provides a bounded queue with non-blocking enqueue operation.
 */

public class BoundedQueue
{
    private final BlockingQueue queue;

    /**
     * LinkedBlockingQueue rejects a capacity below 1 with IllegalArgumentException.
     */
    public BoundedQueue(int capacity)
    {
        queue = new LinkedBlockingQueue(capacity);
    }

    /**
     * Queue an object.
     * @throws QueueFullException If the queue is full.
     */
    public void enqueue(Object object) throws QueueFullException
    {
        // offer() returns false at once when the queue is at capacity, so enqueue never blocks. A
        // null object throws NullPointerException.
        if (!queue.offer(object)) {
            throw new QueueFullException();
        }
    }

    /**
     * Dequeue an object.
     * @return The dequeued object, or null if the queue is empty.
     */
    public Object dequeue()
    {
        // Since null cannot be queued, null here always means empty.
        return queue.poll();
    }

    /**
     * Return the head of the queue without removing it.
     * @return The head object, or null if the queue is empty.
     */
    public Object peek()
    {
        return queue.peek();
    }

    public boolean isEmpty()
    {
        return queue.isEmpty();
    }
}
