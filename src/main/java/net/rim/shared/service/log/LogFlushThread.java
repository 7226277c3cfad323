/*
 * Runs a background flush loop for a PinAccessLogger. While the owner's enabled flag is true, it
 * waits for up to the interval or until signalFlush is called. It then drains the owner's queue
 * once and hands that same batch to each registered writer in the order they were added. Failures
 * while draining or writing are logged and the loop continues. The listener list is a plain
 * ArrayList, and addListener does not coordinate with the iteration in run.
 */
package net.rim.shared.service.log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.shared.SharedLogger;

final class LogFlushThread extends Thread
{
    private final Lock lock = new ReentrantLock();

    /**
     * Bound to lock: signalFlush must hold lock to signal, and run holds it while awaiting.
     */
    private final Condition flushCondition = lock.newCondition();

    private final long intervalMillis;

    private final List listeners;

    final PinAccessLogger owner;

    LogFlushThread(PinAccessLogger parent, long interval)
    {
        super();
        owner = parent;
        intervalMillis = interval;
        listeners = new ArrayList();
    }

    public void addListener(AbstractAccessLogWriter listener)
    {
        listeners.add(listener);
    }

    public void signalFlush()
    {
        lock.lock();
        try
        {
            flushCondition.signal();
        }
        finally
        {
            lock.unlock();
        }
    }

    @Override
    public void run()
    {
        // The enabled flag is checked only between cycles, so after it turns false the thread
        // finishes at most one more wait and drain before exiting.
        while (owner.enabled)
        {
            lock.lock();
            try
            {
                // await returns on a signal, on a timeout or spuriously, and a drain follows in
                // every case. A signal only makes the flush happen sooner. An interrupt is logged
                // and the loop carries on.
                flushCondition.await(intervalMillis, TimeUnit.MILLISECONDS);
            }
            catch (InterruptedException e) // NOPMD
            {
                SharedLogger.logStackTraceOfThrowable(e);
                e.printStackTrace();
            }
            finally
            {
                lock.unlock();
            }

            try
            {
                // Drained once per cycle and shared by every listener, so each writer sees the
                // same records.
                Iterable records = owner.drainQueue();
                for (Iterator it = listeners.iterator(); it.hasNext();)
                {
                    ((AbstractAccessLogWriter) it.next()).writeAll(records);
                }
            }
            catch (Throwable e)
            {
                SharedLogger.logStackTraceOfThrowable(e);
                e.printStackTrace();
            }
        }
    }
}
