/*
 * Schedules delayed jobs through a TimerQueueWorker, which orders them and, when each is due,
 * passes its runnable to a worker pool through execute2. The worker's drain loop runs on the
 * shared SCHEDULER_EXECUTOR, whose threads end after a minute idle. A read/write lock separates
 * lifecycle changes (start, stop, awaitIdle) under the write lock from enqueueing and dispatching
 * under the read lock. pendingJobs counts queued jobs, and awaitTermination waits for it to reach
 * zero. start must come before any scheduling, or ensureStarted throws IllegalStateException.
 */
package net.rim.utility.async;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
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
 * The thread that timer tasks are scheduled on is started on-demand and shuts
 * down when there is nothing left to do.
 *
 */
public class OnDemandScheduledExecutor extends AbstractExecutor {

    static final AtomicInteger threadCounter = new AtomicInteger();

    /**
     * With a zero minimum interval the timer's tolerance is 0 ms, so a job runs only once its
     * remaining delay is zero or less.
     */
    private static final Delay ZERO_DELAY = new Delay(0, TimeUnit.MILLISECONDS);
    private static final boolean DEFAULT_DAEMON = false;
    private static final int DEFAULT_POOL_SIZE = 1;

    /**
     * This is the task of the timer's sentinel job, which is created with a delay of
     * Long.MAX_VALUE milliseconds.
     */
    static final Runnable NO_OP_TASK = new NoopRunnable();
    static final Delay IDLE_TIMEOUT = new Delay(1, TimeUnit.MINUTES);
    /**
     * A single pool shared by every instance that runs the timer workers' drain loops, not the
     * jobs themselves.
     */
    static final Executor SCHEDULER_EXECUTOR = new SchedulerThreadPool();

    private final String name;
    protected final TimerQueueWorker timer;
    private final ReadWriteLock lock;
    private ExecutorService pool;
    private boolean started;
    /**
     * The timer worker adds one on each accepted enqueue and subtracts one on each successful
     * dequeue.
     */
    final AwaitableCounter pendingJobs;

    public OnDemandScheduledExecutor(String name) {
        this(name, ZERO_DELAY);
    }

    public OnDemandScheduledExecutor(String name, Delay minimumInterval) {
        this.name = name;
        this.lock = new ReentrantReadWriteLock();
        this.timer = new TimerQueueWorker(this, minimumInterval);
        this.pendingJobs = new AwaitableCounter(0);
    }

    @Override
    public void awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        // Takes no lock and stops nothing; it only waits on the pending-job counter.
        pendingJobs.awaitValue(0, timeout, unit);
    }

    public void start() {
        startPool(DEFAULT_DAEMON, DEFAULT_POOL_SIZE);
    }

    public void start(boolean daemon) {
        startPool(daemon, DEFAULT_POOL_SIZE);
    }

    public void startPool(boolean daemon, int poolSize) {
        // The thread factory names the pool's threads after this executor with a "-Worker" suffix.
        ScheduledExecutorService pool = Executors.newScheduledThreadPool(poolSize, new NamedThreadFactory(name + "-Worker", daemon));
        startWith(pool);
    }

    public void startWith(ExecutorService pool) {
        Lock atomicState = lock.writeLock();
        atomicState.lock();
        try {
            // Repeated starts are ignored; a pool passed in later is neither used nor shut down.
            if (started) {
                return;
            }

            this.pool = pool;
            started = true;
        }
        finally {
            atomicState.unlock();
        }
    }

    @Override
    public void stop() {
        Lock atomicState = lock.writeLock();
        atomicState.lock();
        try {
            if (!started) {
                return;
            }

            // Queued jobs are cancelled and the timer suspended before the pool is shut down.
            // After this, enqueue and execute2 throw IllegalStateException until start is called
            // again.
            started = false;

            cancelAll();
            timer.suspend();
            pool.shutdownNow();
            pool = null;
        }
        finally {
            atomicState.unlock();
        }
    }

    @Override
    public void awaitIdle(long timeout, TimeUnit timeUnit) throws InterruptedException {
        Lock atomicState = lock.writeLock();
        atomicState.lock();
        try {
            if (!started) {
                return;
            }

            started = false;

            cancelAll();
            timer.suspend();

            pool.shutdown();
            // The write lock is held for the whole wait. The pool is cleared whether or not
            // termination finished within the timeout.
            pool.awaitTermination(timeout, timeUnit);
            pool = null;
        }
        finally {
            atomicState.unlock();
        }
    }

    @Override
    public ScheduledJob scheduleWithDelay(Runnable task, long delay, TimeUnit unit) {
        ScheduledJob job = createJob(task, delay, unit);
        // The timer returns false when it refuses the job, for example after it has been
        // cancelled, and that becomes an IllegalArgumentException.
        if (enqueue(job)) {
            return job;
        }

        throw new IllegalArgumentException("Failed to schedule job");
    }

    public void cancelAll() {
        // Asks each queued job except the timer's sentinel to cancel itself.
        this.timer.removeAll();
    }

    public int getPendingCount() {
        return pendingJobs.get();
    }

    protected boolean enqueue(ScheduledJob handle) {
        Lock atomicState = lock.readLock();
        atomicState.lock();
        try {
            // started is read under the read lock, so a concurrent stop cannot change it in the
            // middle of an enqueue.
            ensureStarted();
            return timer.enqueue(handle);
        }
        finally {
            atomicState.unlock();
        }
    }

    protected void execute2(Runnable job) {
        Lock atomicState = lock.readLock();
        atomicState.lock();
        try {
            ensureStarted();
            // Job runnables run on this worker pool, not on the scheduler thread that found them
            // due.
            pool.execute(job);
        }
        finally {
            atomicState.unlock();
        }
    }

    /**
     * TimerQueueWorker also calls this for its sentinel during this class's constructor, so an
     * override runs before the subclass's own fields are initialized.
     */
    protected ScheduledJob createJob(Runnable task, long delay, TimeUnit timeUnit) {
        return new ScheduledJob(this, task, delay, timeUnit);
    }

    protected ReadWriteLock getLock() {
        return lock;
    }

    protected void ensureStarted() {
        if (!started) {
            throw new IllegalStateException("Executor is not started");
        }
    }

    protected void logUncaught(Throwable exception) {
         if(SharedLogger.isEnabled(4)) {
            PaneLogAttribute attrs = new PaneLogAttribute();
            attrs.f(SharedLogger.getResource("METHOD"), "OnDemandScheduledExecutor.ExecutorThread");
            attrs.f(SharedLogger.getResource("NAME"), name);
            attrs.f(SharedLogger.getResource("EVENT"), "Uncaught exception");
            attrs.a(SharedLogger.getResource("EXCEPTION"), exception);
            SharedLogger.log(4, attrs);
            SharedLogger.log(100, exception);
        }
    }
}
