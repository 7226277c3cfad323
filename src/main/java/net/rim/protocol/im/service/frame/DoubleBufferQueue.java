/*
 * Holds the large messages' frame senders so they can be served in turn. Every method takes the
 * same lock. The split into a front and a back buffer lets next rotate through the elements while
 * new ones arrive, without losing the rotation order.
 */
package net.rim.protocol.im.service.frame;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A queue split into a front and a back buffer, guarded by a lock.
 * <p>
 * The <code>next</code> method <b>does not</b> remove the element from the
 * queue; successive calls rotate through the queued elements. The element last
 * returned by <code>next</code> is the one removed by <code>remove</code>.
 * </p>
 */
class DoubleBufferQueue {
    private Queue front;
    private Queue back;
    private final Lock lock;

    /**
     * 
     * Constructs an empty double buffer queue.
     */
    public DoubleBufferQueue() {
        this.front = new LinkedList();
        this.back = new LinkedList();
        this.lock = new ReentrantLock();
    }

    /**
     * Adds the element to the front buffer, or to the back buffer if that
     * already holds elements.
     */
    public void add(final Object message) {
        lock.lock();
        try {
            // After a rotation has moved elements to back, new ones join back behind them. The
            // methods keep the rule that front is empty only when back is empty too.
            if (back.size() == 0) {
                front.add(message);
            } else {
                back.add(message);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * 
     * @return true if there are more elements in the queue.
     */
    public boolean hasNext() {
        lock.lock();
        try {
            // There are messages in the front or back buffer.
            return front.size() > 0 || back.size() > 0;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 
     * @return the next element in the queue, not removing it.
     */
    public Object next() {
        lock.lock();
        try {
            // Grab the queue size of the front first and
            // do the bounds check.
            final int qsize = front.size();
            // By that rule, an empty front means the whole queue is empty.
            if (qsize == 0) {
                throw new NoSuchElementException();
            }
            // If there is more than one element, move the head
            // of the front queue to the back queue.
            if (qsize > 1) {
                // Trace: with front [A,B] and an empty back, next moves A to back and returns B. A
                // following remove takes B, finds front empty, and swaps so A comes next.
                back.add(front.remove());
            } else if (back.size() > 0) {
                // If the back buffer has messages, swap.
                final Queue temp = front;
                // With front [C] and back [A,B], the buffers swap so next returns A, and C waits
                // in back.
                front = back;
                back = temp;
            }

            return front.peek();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Removes the message from the front buffer.
     */
    public Object remove() {
        lock.lock();
        try {
            final Object message = this.front.remove();
            // Swapping here keeps front non-empty whenever any element remains.
            if (this.front.size() == 0 && back.size() > 0) {
                final Queue temp = front;
                front = back;
                back = temp;
            }
            return message;
        } finally {
            lock.unlock();
        }
    }

}
