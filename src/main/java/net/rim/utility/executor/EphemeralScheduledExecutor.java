/*
 * Delayed-task executor that keeps pending jobs in a sorted concurrent set rather than handing
 * each one to the pool's own scheduler. schedule wraps a handler in a TimedJob and adds it to the
 * set; a DueTaskRunner polls the set every period and dispatches due jobs to the underlying pool.
 * One of the start methods must run before schedule, or track throws IllegalStateException. stop
 * and shutdown clear the pool reference, after which schedule fails and dispatch drops work until
 * it is started again.
 */
package net.rim.utility.executor;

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
import net.rim.shared.service.log.LogService;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class EphemeralScheduledExecutor extends BaseExecutor {

    private static final TimeSpan DEFAULT_PERIOD = new TimeSpan(1, TimeUnit.SECONDS);
    private static final int DEFAULT_THREADS = 1;
    private static final boolean DEBUG = false;
    private ScheduledExecutorService executor;
    /**
     * Shared with DueTaskRunner; the polling loop reads its first element as the next job to
     * check.
     */
    final SortedSet tasks;
    final String name;
    /**
     * Write lock guards replacing the executor field in start, stop and shutdown; read lock lets
     * track and dispatch see one stable executor.
     */
    private final ReadWriteLock lock;
    /**
     * Sets both the first poll delay and the interval, so with the default one second a job due
     * after 100 ms is dispatched at the poll near 1000 ms.
     */
    private final TimeSpan period;

    static AtomicInteger instanceCounter = new AtomicInteger();

    public EphemeralScheduledExecutor(String name) {
        this(name, DEFAULT_PERIOD);
    }

    public EphemeralScheduledExecutor(String name, long period, TimeUnit units) {
        this(name, new TimeSpan(period, units));
    }

    /**
     * The period is the polling interval at which pending tasks are checked for submission. Several tasks that
     * are due at the same time may see an added latency of up to this value.
     *
     * Make the period too low and this becomes a spin lock.
     *
     * @param period polling interval
     */
    public EphemeralScheduledExecutor(String name, TimeSpan period) {
        this.name = name;

        this.period = period;

        this.tasks = new ConcurrentSkipListSet();
        this.lock = new ReentrantReadWriteLock();
    }

    public void start() {
        startThreads(false, DEFAULT_THREADS);
    }

    public void start(boolean daemon) {
        startThreads(daemon, DEFAULT_THREADS);
    }

    public void startThreads(boolean daemon, int threads) {
        this.startExecutor(Executors.newScheduledThreadPool(threads, new ExecutorThreadFactory(this, daemon)));
    }

    public void startExecutor(ScheduledExecutorService executor) {
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            // A second start keeps the first executor and its poller; the executor passed in on
            // that call is not used.
            if (this.executor == null) {
                this.executor = executor;
                this.executor.scheduleAtFixedRate(new DueTaskRunner(this), period.getValue(), period.getValue(), period.getUnit());
            }
        }
        finally {
            writeLock.unlock();
        }
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void stop() {
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            if (this.executor != null) {
                // Pending jobs stay in the task set, so they are still counted and are dispatched
                // if the executor is started again.
                this.executor.shutdownNow();
                this.executor = null;
            }
        }
        finally {
            writeLock.unlock();
        }
    }

    @Override
    public void shutdown(long timeout, TimeUnit unit) throws InterruptedException {
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            if (this.executor != null) {
                this.executor.shutdown();
                // The write lock is held for the whole wait, so track and dispatch block; the
                // field is cleared whether or not termination finished within the timeout.
                this.executor.awaitTermination(timeout, unit);
                this.executor = null;
            }
        }
        finally {
            writeLock.unlock();
        }
    }

    @Override
    public TimedJob schedule(Runnable handler, long delay, TimeUnit unit) {
        // The job is created before the started check in track, so an unstarted executor throws
        // without queueing it.
        TimedJob task = createTask(handler, delay, unit);
        track(task);
        return task;
    }

    public int getPendingCount() {
        return tasks.size();
    }

    protected void track(TimedJob task) {
        Lock readLock = lock.readLock();
        readLock.lock();
        try {
            // Checked under the read lock so a job is never added while stop or shutdown is
            // swapping the executor out.
            if (executor == null) {
                throw new IllegalStateException("Executor is not started");
            }
            tasks.add(task);
        }
        finally {
            readLock.unlock();
        }
    }

    protected void dispatch(Runnable handler) {
        Lock readLock = lock.readLock();
        readLock.lock();
        try {
            // If stopped, the job is dropped: DueTaskRunner has already removed it from the set.
            if (executor != null) {
                executor.execute(handler);
            }
        }
        finally {
            readLock.unlock();
        }
    }

    protected TimedJob createTask(Runnable handler, long delay, TimeUnit unit) {
        return new TimedJob(this, handler, delay, unit);
    }

    protected ReadWriteLock getLock() {
        return lock;
    }

    /**
     * Writes only when debug logging is enabled: a set of attribute pairs naming this executor,
     * then the throwable itself.
     */
    protected void logUncaught(Throwable throwable) {
        if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
            PaneLogAttribute logAttribute = new PaneLogAttribute();
            logAttribute.appendPair(SharedLogger.getResource("METHOD"), "EphemeralScheduledExecutor.ExecutorThread");
            logAttribute.appendPair(SharedLogger.getResource("NAME"), name);
            logAttribute.appendPair(SharedLogger.getResource("EVENT"), "Uncaught exception");
            logAttribute.appendThrowable(SharedLogger.getResource("EXCEPTION"), throwable);
            SharedLogger.log(LogService.LEVEL_DEBUG, logAttribute);
            SharedLogger.log(LogService.LEVEL_ALL, throwable);
        }
    }
}
