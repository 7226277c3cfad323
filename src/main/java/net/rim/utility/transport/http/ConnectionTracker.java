/*
 * Keeps a lock-guarded set of references to wrapped connections, which it shares with a cleanup
 * thread started in the constructor. That thread takes references off the queue, removes them from
 * the set and passes them to the callback. wrapConnection adds references, and untrackConnection
 * removes them. shutdownAndCollect closes the tracker, returns the connections that are still
 * reachable and stops the thread.
 */
package net.rim.utility.transport.http;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.httpclient.HttpConnection;

/**
 * Tracks handed-out connections through references and reports those
 * that get enqueued to the given callback via a cleanup thread.
 */
public class ConnectionTracker
{
    final ReferenceQueue referenceQueue = new ReferenceQueue();
    final Set trackedRefs = new HashSet();

    private final OrphanCleanupThread cleaner;
    /**
     * Volatile because the cleanup thread reads it without the lock to decide whether to keep
     * looping.
     */
    volatile boolean closed;
    final Lock lock = new ReentrantLock();
    final ReferenceHandler callback;

    public ConnectionTracker(ReferenceHandler callback)
    {
        this.callback = callback;
        cleaner = new OrphanCleanupThread(this);
        cleaner.start();
    }

    public HttpConnection wrapConnection(HttpConnection connection)
    {
        lock.lock();
        try {
            if (closed) {
                // After shutdown the connection is handed back unwrapped, so it is never tracked
                // or reported.
                return connection;
            }
            TrackedConnection wrapper = new TrackedConnection(this, connection);
            trackedRefs.add(wrapper.getReference());
            return wrapper;
        } finally {
            lock.unlock();
        }
    }

    public void untrackConnection(HttpConnection connection)
    {
        if (connection == null) return;
        // Only wrappers made by wrapConnection carry a reference. Raw connections, including those
        // returned after shutdown, are ignored.
        if (!(connection instanceof TrackedConnection)) return;
        TrackedConnection trackedConnection = (TrackedConnection) connection;
        lock.lock();
        try {
            this.trackedRefs.remove(trackedConnection.getReference());
        } finally {
            lock.unlock();
        }
    }

    public Set shutdownAndCollect()
    {
        Set result;
        lock.lock();
        try {
            if (closed) {
                return Collections.emptySet();
            }
            closed = true; // don't add any more refs now
            result = new HashSet();
            Iterator it = trackedRefs.iterator();
            while (it.hasNext()) {
                Reference ref = (Reference)it.next();
                // A reference whose referent is gone yields null and is dropped. For example,
                // three tracked references with one cleared give a set of two.
                HttpConnection connection = (HttpConnection)ref.get();
                if (connection != null) {
                    result.add(connection);
                }
            }
            this.trackedRefs.clear();
            // Interrupts the cleanup thread out of its blocking wait. Because closed is already
            // true, its loop then ends.
            this.cleaner.shutdown();
        } finally {
            lock.unlock();
        }
        return result;
    }
}
