/*
 * Hands out a fresh HttpConnection per request, caps how many are live at once at
 * params.getMaxTotalConnections(), and never reuses one. activeConnections, guarded by lock,
 * counts the slots taken. getConnectionWithTimeout waits on the available condition until a slot
 * frees. releaseConnection closes the connection and frees its slot. reclaimOrphan, called through
 * OrphanCallback from the tracker's cleanup thread, does the same for reported connections.
 * shutdown closes every still-tracked connection and wakes waiters, after which slots are no
 * longer freed.
 */
package net.rim.utility.transport.http;

import java.lang.ref.Reference;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.httpclient.ConnectionPoolTimeoutException;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class PooledConnectionManager implements HttpConnectionManager
{
    /**
     * Any timeout at or below this value waits without limit.
     */
    private static final long NO_TIMEOUT = -1;

    private HttpConnectionManagerParams params;
    private final Lock lock = new ReentrantLock();
    private final Condition available = lock.newCondition();

    private final ConnectionTracker orphanTracker;
    private final AtomicBoolean shutdownFlag = new AtomicBoolean(false);
    /**
     * Rises with each handout and falls on release or reclaim; after shutdown it no longer falls.
     */
    private int activeConnections;

    public PooledConnectionManager()
    {
        this(new HttpConnectionManagerParams());
        HttpConnectionManagerParams params = getParams();
        params.setConnectionTimeout(10000);
        params.setSoTimeout(30000);
    }

    /**
     * Constructor that accepts an {@link HttpConnectionManagerParams} object
     * to use.
     *
     * @param params  the {@link HttpConnectionManagerParams parameters} to use.
     */
    public PooledConnectionManager(HttpConnectionManagerParams params)
    {
        this.params = params;
        // The tracker starts its cleanup thread here, so each manager owns one.
        this.orphanTracker = new ConnectionTracker(createOrphanCallback());
    }

    public HttpConnection getConnection(HostConfiguration configuration)
    {
        try {
            // With no timeout, the only ConnectionPoolTimeoutException comes from interruption,
            // which is rethrown unchecked.
            return getConnectionWithTimeout(configuration, NO_TIMEOUT);
        } catch (ConnectionPoolTimeoutException e) {
            throw new RuntimeException("Failed to retreive connection", e);
        }
    }

    public HttpConnection getConnection(
            HostConfiguration configuration,
            long timeout)
        throws HttpException
    {
        try {
            return getConnectionWithTimeout(configuration, timeout);
        } catch (ConnectionPoolTimeoutException e) {
            throw new HttpException("Failed to retreive connection", e);
        }
    }
    public HttpConnection getConnectionWithTimeout(
            HostConfiguration configuration,
            long timeout)
        throws ConnectionPoolTimeoutException
    {
        lock.lock();
        try {
            // The condition is rechecked after every wakeup, so a limit raised by setParams or a
            // shutdown ends the wait. For example, with a maximum of 2 and 2 active, a third
            // caller blocks until a release drops the count to 1.
            while (!shutdownFlag.get() && activeConnections >= params.getMaxTotalConnections()) {
                if (isNoTimeout(timeout)) {
                    available.await();
                } else {
                    // A zero timeout does not wait: await reports the time as elapsed, so a full
                    // pool throws at once.
                    if (!available.await(timeout, TimeUnit.MILLISECONDS)) {
                        throw new ConnectionPoolTimeoutException("Timeout waiting for connection");
                    }
                }
            }
            activeConnections++;
        } catch (InterruptedException e) {
            // Interruption happens before the increment, so no slot is taken.
            throw new ConnectionPoolTimeoutException("Interrupted while creating connection", e);
        } finally {
            lock.unlock();
        }

        // Checked after the lock is released, so a caller woken by shutdown throws here.
        if (shutdownFlag.get()) {
            throw new IllegalStateException("Connection factory has been shutdown.");
        }

        HostConfiguration configuration1 = new HostConfiguration(configuration);
        HttpConnection connection = new HttpConnection(configuration1);
        // Marks this manager as the owner, which releaseConnection checks before freeing a slot.
        connection.setHttpConnectionManager(this);
        connection.getParams().setDefaults(this.params);
        // After tracker shutdown this is the raw connection, not a tracked wrapper.
        return orphanTracker.wrapConnection(connection);
    }

    public HttpConnectionManagerParams getParams()
    {
        return this.params;
    }


    public void releaseConnection(HttpConnection connection)
    {
        if (connection == null) {
            throw new IllegalArgumentException("Connection may not be null");
        }
        if (connection.getHttpConnectionManager() != this) {
            throw new IllegalArgumentException("Connection is not owned by this manager");
        }
        // close connection in order to assure its not leased anymore
        connection.close();
        releaseSlot();
        // Dropping its reference keeps shutdown from collecting and closing it again.
        orphanTracker.untrackConnection(connection);
    }


    public void setParams(HttpConnectionManagerParams params)
    {
        if (params == null) {
            throw new IllegalArgumentException("Parameters may not be null");
        }
        this.params = params;
        // Wakes all waiters so each re-reads the maximum from the new params.
        signalWaiters();
    }

    public void closeIdleConnections(long idleTimeout)
    {
        // Connections are closed on release
    }

    public void shutdown()
    {
        if (!shutdownFlag.compareAndSet(false, true)) return;

        // Only connections whose references still resolve are returned and closed.
        Set<HttpConnection> orphans = orphanTracker.shutdownAndCollect();
        for (HttpConnection connection: orphans) {
            connection.close();
        }

        // Blocked callers leave the wait loop and throw IllegalStateException.
        signalWaiters();
    }

    public int getActiveConnectionCount()
    {
        return activeConnections;
    }

// Internal methods

    private void signalWaiters()
    {
        lock.lock();
        try {
            available.signalAll();
        } finally {
            lock.unlock();
        }
    }

    private void releaseSlot()
    {
        // Once shut down, waiters throw instead of taking slots, so the count is left unchanged.
        if (shutdownFlag.get()) return;

        lock.lock();
        try {
            activeConnections--;
            // One slot was freed, so one waiter is woken.
            available.signal();
        } finally {
            lock.unlock();
        }
    }

    final void reclaimOrphan(Reference reference)
    {
        // The reference may no longer yield the connection; the slot is freed either way.
        HttpConnection connection = (HttpConnection) reference.get();
        if (connection != null) {
            connection.close();
        }
        releaseSlot();
    }

    private ReferenceHandler createOrphanCallback()
    {
        return new OrphanCallback(this);
    }

    private static boolean isNoTimeout(long timeout)
    {
        // For example, -5 waits forever, while 0 or 500 go through the timed await.
        return timeout <= NO_TIMEOUT;
    }
}
