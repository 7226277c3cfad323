/*
 * Feeds queued Source2 requests one at a time into the owner's destination. enqueue starts a
 * source at once only when nothing is current, nothing is queued and the sink is not suspended;
 * otherwise it queues the source. finishCurrent and onResume start the next one. Every started
 * source gets a fresh SinkTask, whose process call drives drainSource. The current field and the
 * queue change only under the owner context's lock, while setSink and resumeRead run after
 * unlocking.
 */
package net.rim.utility.buffer2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Lock;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

final class SourceQueue extends AbstractSink {

    /**
     * Raw LinkedList holding the Source2 requests waiting their turn, in first-in first-out order.
     */
    private final Queue pendingQueue = new LinkedList();

    /**
     * The source now being drained, or null when no request is active.
     */
    private Source2 current;

    final BufferedTransfer owner;

    SourceQueue(BufferedTransfer owner) {
        this.owner = owner;
    }

    @Override
    public final int size() {
        return owner.bufferSize;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    protected void onSuspend() {

    }

    @Override
    protected void onResume() {
        Source2 request = null;
        Lock lock = owner.getContext().getLock();
        lock.lock();
        try {
            if (current != null) {
                //Buffer draining so resume it
                request = current;
            }
            else if (pendingQueue.size() > 0) {
                //If we are not draining then we need
                //to fetch the next request from the queue
                current = request = (Source2) pendingQueue.remove();
                current.setSink(new SinkTask(owner));
            }
        }
        finally {
            lock.unlock();
        }
        if (request != null) 
            request.resumeRead();          
    }

    final void drainSource(Source2 src) {
        ByteSinkBuffer out = getDestination().getOutput();
        MarkableByteSource buf = src.getBuffer();
        int requested;
        do {
            // Each pass moves at most bufferSize bytes. For example, 10000 remaining bytes with
            // bufferSize 4096 move as 4096, 4096 and 1808.
            requested = Math.min(buf.remaining(), owner.bufferSize);
            if (requested > 0) {
                out.transferFrom(buf, requested);               
            }

            // End of input counts only once the buffer is empty, so leftover bytes are always sent
            // before the flush and finish.
            if (src.isEndOfInput() && buf.remaining() == 0) {
                //Flush destination
                getDestination().flush();
                //End of input. Lets move on to the next request in the list
                finishCurrent(src);
                break;
            }
            else if (isSuspended()) {
                //Flow controlled
                src.suspendRead();
                break;
            }

        }
        while (requested != 0);
    }



    final void enqueue(Source2 src, boolean checkClosed) {
        Source2 request = null;
        Lock lock = owner.getContext().getLock();
        lock.lock();
        try {
            // When checkClosed is false, a source is accepted even after the owner is closed.
            if (checkClosed && owner.closed) {
                throw new IllegalStateException("Closed");
            }

            // A suspended sink also sends the source to the queue, and onResume later starts it.
            if (current == null && pendingQueue.size() == 0 && !isSuspended()) {
                //No reader is active so call it now
                request = src;
                current = src;
            }
            else {
                //Queue it up to be called later now.
                pendingQueue.add(src);
            }
        }
        finally {
            lock.unlock();
        }
        if (request != null) {
            //Lets start reading from the request
            request.setSink(new SinkTask(owner));
            request.resumeRead();            
        }
    }

    private final void finishCurrent(Source2 request) {
        Source2 next = null;
        Lock lock = owner.getContext().getLock();
        lock.lock();
        try {
            // Only the source now draining may finish. A call for any other source is a state
            // error.
            if (this.current != request)
                throw new IllegalStateException();
            this.current = null;
            // If sources are still queued after close and the sink is not suspended, the next one
            // starts instead, and finish waits for a later finishCurrent.
            if (owner.closed && pendingQueue.size() == 0) {
                //Finished when closed and empty
                getDestination().finish();
            }
            else if (pendingQueue.size() > 0 && !isSuspended()) {
                next = (Source2) pendingQueue.remove();
                current = next;
            }
        }
        finally {
            lock.unlock();
        }
        if (next != null) {
            //Start the next request in the queue
            next.setSink(new SinkTask(owner));
            next.resumeRead();
        }
    }

    final void failAll(Throwable e) {
        // This runs without the lock and leaves current untouched. Only queued sources are failed,
        // then dropped.
        Iterator i = pendingQueue.iterator();
        while (i.hasNext()) {
            Source2 r = (Source2) i.next();
            r.fail(e);
        }
        pendingQueue.clear();
    }
}
