/*
 * Runs one NIO selection loop on its own thread and calls dispatch on the KeyHandler attached to
 * each ready key. A read-write lock guards the state: register, setInterest, clearInterest and
 * cancelKey take the read lock and may overlap, while start, stop and the loop's final move to
 * DONE take the write lock. start must come before register. Stopping sets STOPPING and waits on a
 * condition the loop signals after closing the selector; if that wait times out, ABORTING destroys
 * the remaining handlers.
 */
package net.rim.transport;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 *
 * Runs a selection loop on its own thread and dispatches each selected key to its handler.
 * The loop can be stopped from another thread while it is selecting.
 * 
 */
public class SelectorDispatcher implements Runnable
{
    private final ErrorHandler2 errorHandler;
    private final Selector selector;
    private final Thread thread;
    private final AtomicBoolean selecting;
    private final Object selectLock;
    private final ReadWriteLock lock;
    private final Condition stateChanged;
    private DispatcherState state;

    public SelectorDispatcher(ErrorHandler2 handler) throws IOException
    {
        this.errorHandler = handler;
        this.selector = Selector.open();
        this.thread = new Thread(this);
        this.selecting = new AtomicBoolean(false);
        this.selectLock = new Object();
        this.lock = new ReentrantReadWriteLock();
        this.stateChanged = lock.writeLock().newCondition();
        this.state = DispatcherState.READY;
    }

    public SelectionKey register(SelectableChannel channel, KeyHandler handler, int interest)
            throws ClosedChannelException
    {
        if (channel == null || handler == null)
        {
            throw new IllegalArgumentException();
        }
        // wake up the blocking select so the new key will be examined
        lock.readLock().lock();
        try
        {
            // Registration is refused once stopping begins, so no new key can keep a STOPPING loop
            // alive.
            if (state != DispatcherState.STARTED)
            {
                throw new IllegalStateException();
            }

            // Holding selectLock keeps the loop from entering select between the flag check and
            // register: if not yet selecting, register finishes first; if selecting, wakeup frees
            // the selector so register can complete.
            synchronized (selectLock)
            {
                // Wake up the select only when already selecting
                if (selecting.get())
                {
                    selector.wakeup();
                }
                return channel.register(selector, interest, handler);
            }
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    /**
     * Sets the interest operations for the given key.
     */
    public void setInterest(SelectionKey key, int ops)
    {
        lock.readLock().lock();
        try
        {
            // Also allowed while stopping, so registered handlers can keep adjusting interest
            // while they drain.
            if (state != DispatcherState.STARTED && state != DispatcherState.STOPPING)
            {
                throw new IllegalStateException();
            }

            // Wake up the blocked select only if the interest is changed
            if (key.interestOps() != ops)
            {
                key.interestOps(ops);
                if (selecting.get())
                {
                    selector.wakeup();
                }
            }
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    public void clearInterest(SelectionKey key)
    {
        lock.readLock().lock();
        try
        {
            if (state != DispatcherState.STARTED && state != DispatcherState.STOPPING)
            {
                throw new IllegalStateException();
            }

            // No wakeup here, so a select that is already blocked may still report the key once
            // under its old interest.
            key.interestOps(0);
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    /**
     * Cancels the given key
     */
    public void cancelKey(SelectionKey key)
    {
        lock.readLock().lock();
        try
        {
            if (state != DispatcherState.STARTED
                    && state != DispatcherState.STOPPING
                    && state != DispatcherState.ABORTING)
            {
                throw new IllegalStateException();
            }

            key.cancel();
            // The wakeup lets the next select deregister the cancelled key, and the STOPPING exit
            // test needs an empty key set.
            selector.wakeup();
        }
        finally
        {
            lock.readLock().unlock();
        }
    }

    public void start()
    {
        lock.writeLock().lock();
        try
        {
            // The state never returns to READY and the loop closes the selector, so an instance
            // cannot be restarted.
            if (state != DispatcherState.READY)
            {
                throw new IllegalStateException();
            }

            state = DispatcherState.STARTED;
            thread.setName("Transport Dispatcher");
            thread.start();
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    public void stop()
    {
        stopWithTimeout(Long.MAX_VALUE);
    }

    /**
     * @param timeout milliseconds to wait for the loop to finish before aborting it
     */
    public void stopWithTimeout(long timeout)
    {
        lock.writeLock().lock();
        try
        {
            // A dispatcher whose loop already ended on a select failure is DONE, so stopping it
            // throws here.
            if (state != DispatcherState.STARTED)
            {
                throw new IllegalStateException();
            }

            state = DispatcherState.STOPPING;
            // Wakes the loop so it rereads the state instead of staying blocked in select.
            selector.wakeup();
            try
            {
                // await releases the write lock while waiting, so the loop can take its locks and
                // signal; with a timeout of 0 the wait ends at once, and unless the loop is
                // already DONE the dispatcher aborts.
                stateChanged.await(timeout, TimeUnit.MILLISECONDS);
                if (state != DispatcherState.DONE)
                {
                    // abort if timeout expired
                    abort();
                }
            }
            catch (InterruptedException e)
            {
            }
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    private void abort()
    {
        // Waits with no limit until the loop has destroyed every remaining handler and signalled
        // after setting DONE.
        state = DispatcherState.ABORTING;
        selector.wakeup();
        try
        {
            stateChanged.await();
        }
        catch (InterruptedException e)
        {
        }
    }

    @Override
    public void run()
    {
        while (true)
        {
            DispatcherState currentState;
            lock.readLock().lock();
            {
                // The state is read once per pass, and the lock is released before select so
                // writers are not blocked.
                currentState = state;
            }
            lock.readLock().unlock();
            // While stopping, the loop keeps selecting until every key is cancelled and
            // deregistered, letting open connections finish first.
            if (currentState == DispatcherState.STOPPING
                    && selector.keys().isEmpty())
            {
                break;
            }
            if (currentState == DispatcherState.ABORTING)
            {
                abortKeys();
                break;
            }
            try
            {
                select();
            }
            catch (Throwable e)
            {
                // A failure in select is fatal: it is reported through onConnectError, all
                // handlers are destroyed and the loop ends.
                notifySelectError(e);
                // Assume panic situation
                abortKeys();
                break;
            }
        }

        lock.writeLock().lock();
        try
        {
            // DONE is set on every exit path, even without a stop request, and the signal releases
            // a thread waiting in stopWithTimeout or abort.
            state = DispatcherState.DONE;
            try
            {
                selector.close();
            }
            catch (IOException e)
            {
                notifyCloseError(e);
            }
            stateChanged.signal();
        }
        finally
        {
            lock.writeLock().unlock();
        }
    }

    private void select() throws IOException
    {
        synchronized (selectLock)
        {
            // Set under selectLock so register sees the flag in step with the loop entering
            // select.
            selecting.set(true);
        }
        selector.select();
        selecting.set(false);
        Set set = selector.selectedKeys();
        for (Iterator i = set.iterator(); i.hasNext();)
        {
            SelectionKey key = (SelectionKey) i.next();
            // Handlers run on this loop thread, so a slow dispatch delays every other ready key.
            dispatchKey((KeyHandler) key.attachment());
        }
        // The selector never removes keys from the selected set itself, so clearing it stops the
        // same keys from being dispatched again.
        set.clear();
    }

    private void abortKeys()
    {
        for (Iterator i = selector.keys().iterator(); i.hasNext();)
        {
            SelectionKey key = (SelectionKey) i.next();
            destroyKey((KeyHandler) key.attachment());
        }
    }

    private void dispatchKey(KeyHandler handler)
    {
        if (handler != null)
        {
            try
            {
                handler.dispatch();
            }
            catch (Throwable e)
            {
                // report the exception
                notifyDispatchError(e);
                // A failing handler is reported through onSelectError and destroyed, and the loop
                // moves on to the next key.
                destroyKey(handler);
            }
        }
    }

    private void destroyKey(KeyHandler handler)
    {
        if (handler != null)
        {
            // Exceptions from destroy are dropped so one handler cannot stop the rest from being
            // destroyed.
            try
            {
                handler.destroy();
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    private void notifySelectError(Throwable t)
    {
        if (this.errorHandler != null)
        {
            // Guarded so an exception from the error handler cannot escape into the loop thread.
            try
            {
                this.errorHandler.onConnectError(t);
            }
            catch (Throwable e)
            {
            }
        }
    }

    private void notifyDispatchError(Throwable t)
    {
        if (this.errorHandler != null)
        {
            try
            {
                this.errorHandler.onSelectError(t);
            }
            catch (Throwable e)
            {
            }
        }
    }

    private void notifyCloseError(Throwable t)
    {
        if (this.errorHandler != null)
        {
            try
            {
                this.errorHandler.onDispatchError(t);
            }
            catch (Throwable e)
            {
            }
        }
    }
}
