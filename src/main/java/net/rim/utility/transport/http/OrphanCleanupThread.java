package net.rim.utility.transport.http;

import java.lang.ref.Reference;

/**
 * Daemon thread that takes enqueued references from the owning tracker,
 * untracks them and hands them to the tracker's callback.
 */
class OrphanCleanupThread
        extends Thread
{
    /**
     * Tracker whose lock, queue and callback this thread uses.
     */
    final ConnectionTracker owner;

    public OrphanCleanupThread(ConnectionTracker owner)
    {
        super();
        this.owner = owner;
        setDaemon(true); // thread should not keep JVM running
        setName("OrphanConnectionManager cleanup");
    }

    public void run()
    {
        // Interrupts from shutdown wake remove(), and the loop then sees closed and exits.
        while (!owner.closed) try {
            Reference reference = owner.referenceQueue.remove();
            if (reference != null) {
                removeOrphan(reference);
            }
        } catch (InterruptedException e) {
            // ignore
        }
    }

    public void shutdown()
    {
        this.interrupt();
    }

    private void removeOrphan(Reference reference)
    {
        owner.lock.lock();
        try {
            // Untracked under the tracker lock; the callback runs after the lock is released.
            owner.trackedRefs.remove(reference);
        } finally {
            owner.lock.unlock();
        }
        owner.callback.handleReference(reference);
    }
}
