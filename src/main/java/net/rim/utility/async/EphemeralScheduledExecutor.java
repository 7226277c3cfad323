/*
 * Holds delayed jobs in a concurrent sorted set, ordered by due time and then by sequence. start
 * installs a scheduled pool and runs a DueTaskRunner on it at a fixed rate equal to the polling
 * period; execute3 hands runnables to that pool. The write lock guards installing and clearing the
 * pool. The read lock guards registering jobs and dispatching tasks, so those may overlap each
 * other but never a start or stop. Jobs can be registered only while a pool is installed. stop and
 * awaitIdle clear the pool without clearing the job set.
 */
package net.rim.utility.async;

import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.shared.SharedLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Periodically polls its queue to see if anything is due, at a fixed polling period.
 *
 */
public class EphemeralScheduledExecutor extends AbstractExecutor {

    private static final boolean DEFAULT_DAEMON = false;
    /**
     * The default polling period is one second.
     */
    private static final Delay DEFAULT_INTERVAL = new Delay(1, TimeUnit.SECONDS);
    private static final int DEFAULT_POOL_SIZE = 1;

    /**
     * The name is written into uncaught-exception log records.
     */
    final String name;
    private final Delay period;
    private ScheduledExecutorService pool;
    /**
     * Set operations compare through DelayedJob.compareTo, so cancel finds a job by its due time
     * and sequence.
     */
    final SortedSet jobs;
    private final ReadWriteLock lock;
    /**
     * Static, so sequence numbers keep increasing across every instance in the process.
     */
    static AtomicInteger jobCounter = new AtomicInteger();

    public EphemeralScheduledExecutor(String name) {
        this(name, DEFAULT_INTERVAL);
    }

    public EphemeralScheduledExecutor(String name, long period, TimeUnit timeUnit) {
        this(name, new Delay(period, timeUnit));
    }

    public EphemeralScheduledExecutor(String name, Delay pollingPeriod) {
        this.name = name;
        this.period = pollingPeriod;
        jobs = new ConcurrentSkipListSet();
        this.lock = new ReentrantReadWriteLock();
    }

    public void start() {
        startPool(DEFAULT_DAEMON, DEFAULT_POOL_SIZE);
    }

    public void start(boolean daemon) {
        startPool(daemon, DEFAULT_POOL_SIZE);
    }

    public void startPool(boolean daemon, int poolSize) {
        ScheduledExecutorService pool = Executors.newScheduledThreadPool(poolSize, new DaemonThreadFactory(this, daemon));
        startWith(pool);
    }

    public void startWith(ScheduledExecutorService pool) {
        Lock atomicState = lock.writeLock();
        atomicState.lock();
        try {
            // Only the first start takes effect; a later call leaves the earlier pool running and
            // does not use or shut down the pool it is given.
            if (this.pool==null) {
                this.pool = pool;
                // The initial delay and the rate both equal the period, so with the default the
                // runner fires at about 1 s, 2 s, 3 s and so on after start.
                pool.scheduleAtFixedRate(new DueTaskRunner(this), period.getTimeValue(), period.getTimeValue(), period.getTimeUnit());
            }
        }
        finally {
            atomicState.unlock();
        }
    }

    @Override
    public void awaitTermination(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop() {
        Lock atomicState = lock.writeLock();
        atomicState.lock();
        try {
            if (pool != null) {
                // shutdownNow attempts to stop running tasks and discards queued ones. Clearing
                // the field lets a later start install a new pool.
                pool.shutdownNow();
                pool = null;
            }
        }
        finally {
            atomicState.unlock();
        }
    }

    @Override
    public void awaitIdle(long timeout, TimeUnit timeUnit) throws InterruptedException {
        // The write lock is held for the whole wait, so register and execute3 block until shutdown
        // finishes or the timeout passes.
        Lock atomicState = lock.writeLock();
        atomicState.lock();
        try {
            if (pool != null) {
                pool.shutdown();
                // The boolean result is not checked; the pool is cleared even if the timeout
                // elapsed first.
                pool.awaitTermination(timeout, timeUnit);
                pool = null;
            }
        }
        finally {
            atomicState.unlock();
        }
    }

    @Override
    public DelayedJob scheduleWithDelay(Runnable task, long delay, TimeUnit unit) {
        // The due time is fixed here, before the started check, so an IllegalStateException from
        // register leaves the job unregistered.
        DelayedJob job = createJob(task, delay, unit);
        register(job);
        return job;
    }

    public int getPendingCount() {
        return jobs.size();
    }

    protected void register(DelayedJob job) {
        Lock atomicState = lock.readLock();
        atomicState.lock();
        try {
            // Checked under the read lock so stop cannot clear the pool between this check and the
            // add.
            if (pool==null) {
                throw new IllegalStateException("Executor is not started");
            }

            jobs.add(job);
        }
        finally {
            atomicState.unlock();
        }
    }

    protected void execute3(Runnable due) {
        Lock atomicState = lock.readLock();
        atomicState.lock();
        try {
            // Once the pool is cleared, the runnable is dropped without an error.
            if (pool != null) {
                pool.execute(due);
            }
        }
        finally {
            atomicState.unlock();
        }
    }

    protected DelayedJob createJob(Runnable task, long delay, TimeUnit unit) {
        return new DelayedJob(this, task, delay, unit);
    }

    protected ReadWriteLock getLock() {
        return lock;
    }

    protected void logUncaught(Throwable exception) {
        if(SharedLogger.isEnabled(4)) {
            PaneLogAttribute attrs = new PaneLogAttribute();
            // The record is built only when level 4 is enabled; the exception itself is then also
            // logged at level 100.
            attrs.f(SharedLogger.getResource("METHOD"), "EphemeralScheduledExecutor.ExecutorThread");
            attrs.f(SharedLogger.getResource("NAME"), name);
            attrs.f(SharedLogger.getResource("EVENT"), "Uncaught exception");
            attrs.a(SharedLogger.getResource("EXCEPTION"), exception);
            SharedLogger.log(4, attrs);
            SharedLogger.log(100, exception);
        }
    }
}
