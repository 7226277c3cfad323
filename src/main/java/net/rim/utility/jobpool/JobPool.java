package net.rim.utility.jobpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.service.support.ResourceKeys;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * A named, fixed-size job pool around a ThreadPoolExecutor. Pool size, queue length and thread
 * group are only read when start() builds the executor, so changing them later affects only the
 * next start(). The lock guards those settings and the executor field.
 */
public class JobPool {

    private static final AtomicInteger poolCounter = new AtomicInteger(0);
    private static final int DEFAULT_QUEUE_LENGTH  = 1000;
    private static final int DEFAULT_POOL_SIZE     = 50;

    /**
     * Created and registered when the class loads, under the name "DefaultJobPool". Like every
     * pool, it is also in PoolGroup.ALL.
     */
    private static final JobPool DEFAULT_POOL = new JobPool("Default");

    static {
        PoolGroup.BMS.register(DEFAULT_POOL);
    }

    public static JobPool getDefault() {
        return DEFAULT_POOL;
    }

    // pool name
    private final String                 name;

    // operating condition
    private int                          poolSize;
    private ThreadGroup                  threadGroup;
    private int                          queueLength;

    // executor
    private ThreadPoolExecutor           executor;
    private boolean                      verbose;

    final ReadWriteLock                  lock;

    /**
     * A full pool is warned about at most once per interval. lastLogTime starts at 0, so the first
     * warning always logs.
     */
    private long                         logIntervalMillis = 1000L;
    private long                         lastLogTime;                   // The most recent time a full pool was logged

    /**
     * Constructor
     *
     * @param baseName
     *            Pool name
     */
    public JobPool(String baseName){
        // A null base name gets a numbered name, e.g. "JobPool-1" for the first. Otherwise the
        // suffix is appended, e.g. "Default" becomes "DefaultJobPool". The counter only advances
        // for null names.
        name = baseName != null ? baseName + "JobPool" : "JobPool-" + poolCounter.incrementAndGet();
        lock = new ReentrantReadWriteLock();
        poolSize = DEFAULT_POOL_SIZE;
        queueLength = DEFAULT_QUEUE_LENGTH;
        threadGroup = new LoggingThreadGroup(baseName);
        verbose = false;

        // Every pool registers itself here, including ones that are never started.
        PoolGroup.ALL.register(this);
    }

    /**
     * Set pool_size The setting is valid only when fieldExecutor is not started
     * yet. Also sets the queue length to twice the pool size.
     *
     * @param poolSize
     *            Value to be set.
     */
    public void setPoolSize(int poolSize) {
        Lock autoLock = lock.writeLock();
        autoLock.lock();
        try {
            this.poolSize = poolSize;
            if (SharedLogger.isLoggingEnabled(LogService.LEVEL_INFO)) {
                SharedLogger.log(LogService.LEVEL_INFO, name + " Pool size = " + poolSize);
            }
            // Overrides any earlier queue length with twice the pool size, e.g. 50 gives 100. Call
            // setQueueLength afterwards to choose another length. The nested write lock is
            // reentrant.
            setQueueLength(poolSize << 1);
        } finally {
            autoLock.unlock();
        }
    }

    /**
     * Get pool_size in int format.
     *
     * @return pool_size in int format.
     */
    public int getPoolSize() {
        Lock autoLock = lock.readLock();
        autoLock.lock();
        try {
            return poolSize;
        } finally {
            autoLock.unlock();
        }
    }

    /**
     * Set the thread_group of the Executor The setting is valid only when
     * fieldExecutor is not started yet
     *
     * @param tg
     *            Parent thread group
     */
    public void setThreadGroup(ThreadGroup tg) {
        Lock autoLock = lock.writeLock();
        autoLock.lock();
        try {
            // The group is created under tg and named after the pool. Only a later start() uses
            // it.
            threadGroup = new LoggingThreadGroup(tg, name);
        } finally {
            autoLock.unlock();
        }
    }

    /**
     * Get the thread_group in ThreadGroup format
     */
    public ThreadGroup getThreadGroup() {
        return threadGroup;
    }

    /**
     * Set Queue_Length The setting is valid only when fieldExecutor is not
     * started yet
     *
     * @param queueLength
     *            Value to be set
     */
    public void setQueueLength(int queueLength) {
        Lock autoLock = lock.writeLock();
        autoLock.lock();
        try {
            this.queueLength = queueLength;
            if (SharedLogger.isLoggingEnabled(LogService.LEVEL_INFO)) {
                SharedLogger.log(LogService.LEVEL_INFO, name + " Queue length = " + queueLength);
            }
        } finally {
            autoLock.unlock();
        }
    }

    /**
     * @return queue_length in int format
     */
    public int getQueueLength() {
        Lock autoLock = lock.readLock();
        autoLock.lock();
        try {
            return queueLength;
        } finally {
            autoLock.unlock();
        }
    }

    /**
     * @return the name of the job pool.
     */
    public String getName() {
        return name;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Start executor
     *
     * @throws IllegalStateException
     *             if the executor is already running
     */
    public void start() {
        Lock auto = lock.writeLock();
        auto.lock();
        try {
            // stop() clears the executor, so a stopped pool can be started again.
            if (executor != null) {
                throw new IllegalStateException("Already started");
            }

            executor = createExecutor();
            // Core size equals maximum size, so this creates every worker up front rather than on
            // the first jobs.
            executor.prestartAllCoreThreads();
        } finally {
            auto.unlock();
        }
    }

    /**
     * Shut down the running job queue if it is running
     */
    public void stop() {
        Lock auto = lock.writeLock();
        auto.lock();
        try {
            if (executor != null) {
                // Queued jobs still run, but nothing waits for them. The field is cleared at once,
                // so start() may build a new executor while the old workers drain.
                executor.shutdown();
                executor = null;
            }
        } finally {
            auto.unlock();
        }
    }

    /**
     * @throws IllegalStateException
     *             if the pool is not started yet
     */
    public ThreadPoolExecutor getExecutor() {
        // The lock is held only to read the field. The not-started check runs after it is
        // released.
        Lock lock = this.lock.readLock();
        lock.lock();
        final ThreadPoolExecutor executor;
        try {
            executor = this.executor;
        } finally {
            lock.unlock();
        }

        if (executor == null) {
            throw new IllegalStateException("Not started");
        }
        return executor;
    }

    /**
     * Shutdown the executor and wait for workers to terminate
     *
     * @param timeout
     *            The maximum length of time to wait
     * @param tu
     *            The unit specifying how to interpret time
     * @param task
     *            Something to run after shutdown is initiated, with the pool lock released
     */
    public void shutdownAndAwait(long timeout, TimeUnit tu, Runnable task) throws InterruptedException {
        ThreadPoolExecutor exec;

        Lock auto = lock.writeLock();
        auto.lock();
        try {
            exec = executor;
            if (exec != null) {
                // initiate shutdown here
                exec.shutdown();
                // The lock is released while the task runs and during the wait, so readers such as
                // getExecutor() are not blocked. The finally block re-locks so that the outer
                // unlock stays balanced, even when the task throws or the wait is interrupted.
                auto.unlock();

                try {
                    if (task != null) {
                        task.run();
                    }
                    exec.awaitTermination(timeout, tu);
                } finally {
                    auto.lock();
                }
                // Reached even when the wait timed out, because the awaitTermination result is
                // ignored. If the task throws or the wait is interrupted, the exception skips this
                // line and the shut-down executor stays in the field.
                if (executor == exec) {
                    executor = null;
                }
            }
        } finally {
            auto.unlock();
        }
    }

    /**
     * Attempts to execute the specified Runnable using getExecutor().execute().
     *
     * @param task
     *            The Runnable to execute.
     *
     * @return true if task was successfully scheduled, false otherwise
     */
    public boolean tryExecute(Runnable task) {
        boolean result = true;
        try {
            // Only rejection (full queue or shut-down executor) returns false. The
            // IllegalStateException for a pool that was never started is not caught.
            this.getExecutor().execute(task);
        } catch (final RejectedExecutionException ree) {
            result = false;
        }
        return result;
    }

    @Override
    public String toString() {
        PaneLogAttribute logAttribute = new PaneLogAttribute();
        populateAttribute(logAttribute);
        return logAttribute.toString();
    }

    /**
     * Creates a PaneLogAttribute with the SCM layer, the given caption and the optional log key.
     *
     * @param logKey
     * @param caption
     */
    protected PaneLogAttribute createAttribute(LogKeyProvider logKey, String caption) {
        PaneLogAttribute logAttribute = new PaneLogAttribute();
        logAttribute.appendPair(ResourceKeys.LAYER_KEY, "SCM");
        logAttribute.appendPair(ResourceKeys.EVENT_KEY, caption);
        if (logKey != null) {
            logAttribute.appendPair(logKey.getLogKeyName(), logKey.getLogKeyValue());
        }
        return logAttribute;
    }

    /**
     * Appends to the PaneLogAttribute with the current job pool state
     *
     * @param logAttribute
     */
    protected void populateAttribute(PaneLogAttribute logAttribute) {
        int size = 0;
        int avail = 0;
        boolean started = false;

        Lock auto = lock.readLock();
        auto.lock();
        try {
            started = executor != null;

            if (started) {
                size = executor.getQueue().size();
                // The read lock is reentrant, so this nested call does not block. Both numbers
                // come from the same executor.
                avail = getAvailableThreads();
            }
        } finally {
            auto.unlock();
        }

        logAttribute.appendPair("JobPool", name);

        if (started) {
            logAttribute.appendInt("queueLength", size);
            logAttribute.appendInt("availableThreads", avail);
        } else {
            logAttribute.appendPair("state", "Stopped");
        }
    }

    /**
     * @return The approximate number of available threads in the job pool
     */
    public int getAvailableThreads() {
        int available = 0;
        Lock auto = lock.readLock();
        auto.lock();
        try {
            boolean started = executor != null;
            if (started) {
                // The result is maximum threads minus busy threads, floored at 0, e.g. 50 - 48 =
                // 2. Before start, the configured pool size is returned.
                available = executor.getMaximumPoolSize() - executor.getActiveCount();
                if (available < 0) {
                    available = 0;
                }
            } else {
                available = poolSize;
            }
        } finally {
            auto.unlock();
        }
        return available;
    }

    /**
     * Reads the executor without the lock or the not-started check that getExecutor() has.
     */
    public int getActiveCount() {
        return executor.getActiveCount();
    }

    public int getQueueSize() {
        return executor.getQueue().size();
    }

    /**
     * This method will check the pool for Throughput scenarios, log warnings if available threads are low.
     * If no threads are available a warning is logged, at most once per log interval; if the queue has no
     * remaining capacity an error is logged.
     */
    public void checkCapacity() {
        int avail = getAvailableThreads();
        if (avail <= 0) {
            long millis = System.currentTimeMillis();
            // The warning is rate-limited by logIntervalMillis. The queue error below is logged on
            // every call.
            if (millis - lastLogTime > logIntervalMillis) {
                lastLogTime = millis;
                StringBuilder sb = new StringBuilder(128);
                sb.append(SharedLogger.logPrefix);
                sb.append("Executor ").append(name).append(" has ").append(avail).append(" threads out of ").append(executor.getMaximumPoolSize()).append(". Tuning of your executors may be required if you see this message often.");
                SharedLogger.log(LogService.LEVEL_DEBUG, sb);
            }
        }
        // Check the remaining capacity, this will throw exceptions later, and we'd like to log something first before that hits.
        int remainingCapacity = executor.getQueue().remainingCapacity();
        // The queue is bounded by queueLength, so zero remaining capacity means the next execute()
        // is rejected.
        if (remainingCapacity <= 0) {
            StringBuilder sb = new StringBuilder(128);
            sb.append(SharedLogger.logPrefix);
            sb.append("Executor ").append(name).append(" has ").append(remainingCapacity).append(" remaining capacity out of ").append(queueLength).append(". Tuning of your executors may be required if you see this message often.");
            SharedLogger.log(LogService.LEVEL_WARN, sb);
        }
    }

    /**
     * Create the thread pool executor
     */
    protected ThreadPoolExecutor createExecutor() {
        // Core and maximum are both poolSize, so the keep-alive of 0 does not shrink the pool.
        // Jobs beyond poolSize wait in a queue bounded by queueLength, and anything beyond that is
        // rejected. Called from start() under the write lock.
        return new MonitoredThreadPool(this,
                                       poolSize,
                                       poolSize,
                                       0L,
                                       TimeUnit.MILLISECONDS,
                                       new LinkedBlockingQueue<Runnable>(queueLength),
                                       new PoolThreadFactory(this, this.name + "-Thread-", this.threadGroup));
    }

    /**
     * Returns the current log interval.
     *
     * @return log interval in millis.
     */
    public long getLogIntervalMillis() {
        return logIntervalMillis;
    }

    /**
     * Sets the current log interval in millis.
     *
     * @param logIntervalMillis
     */
    public void setLogIntervalMillis(long logIntervalMillis) {
        this.logIntervalMillis = logIntervalMillis;
    }

}
