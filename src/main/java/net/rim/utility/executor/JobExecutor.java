package net.rim.utility.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * An executor that runs timed {@link ScheduledJob} objects.
 */
public class JobExecutor extends BaseExecutor {

	/**
	 * Shared by all executors, so tie-break order follows creation order across instances. It
	 * wraps to negative after Integer.MAX_VALUE increments.
	 */
	static final AtomicInteger sequence = new AtomicInteger();
	private static final TimeSpan NO_DELAY = new TimeSpan(0, TimeUnit.MILLISECONDS);
	/**
	 * Used both as the default daemon setting and as the "not started" value.
	 */
	private static final boolean FLAG = false;
	private static final int DEFAULT_THREADS = 1;
	static final Runnable SENTINEL_JOB = new NoopRunnable();
	static final TimeSpan ONE_MINUTE = new TimeSpan(1, TimeUnit.MINUTES);
	static final Executor DIRECT_EXECUTOR = new SchedulerPool();

	private final String name;
	protected final DelayedJobQueue jobQueue;
	private final ReadWriteLock lock;
	private ExecutorService executorService;
	private boolean started;

	final CountLatch activeCount;
	final Thread.UncaughtExceptionHandler errorHandler;

	/**
	 * Instantiate a new {@link JobExecutor}.
	 *
	 * @param name
	 *            the name of this executor
	 */
	public JobExecutor(final String name) {
		this(name, NO_DELAY);
	}

	/**
	 * Instantiate a new {@link JobExecutor}.
	 *
	 * @param name
	 *            the name of this executor
	 * @param lookaheadDelta
	 *            a {@link TimeSpan} describing how much in advance jobs should
	 *            be handled to the worker thread relative to its execution time
	 */
	public JobExecutor(final String name, final TimeSpan lookaheadDelta) {
		this.name = name;
		lock = new ReentrantReadWriteLock();
		// The queue's constructor calls the overridable newJob to build its sentinel, so subclass
		// fields are still unset at that point.
		jobQueue = new DelayedJobQueue(this, lookaheadDelta);
		activeCount = new CountLatch(0);
		errorHandler = LoggingExceptionHandler.getInstance();
	}

	@Override
	public boolean awaitTermination(final long time, final TimeUnit unit) throws InterruptedException {
		// Waits until every accepted job has been counted off.
		return activeCount.awaitValue(0, time, unit);
	}

	/**
	 * Starts executor on a standalone thread.
	 */
	public void start() {
		startThreads(FLAG, DEFAULT_THREADS);
	}

	/**
	 * Starts the executor.
	 *
	 * @param daemonize
	 *            the daemonize
	 */
	public void start(final boolean daemonize) {
		startThreads(daemonize, DEFAULT_THREADS);
	}

	/**
	 * Starts the executor.
	 *
	 * @param daemonize
	 *            the daemonize
	 * @param threads
	 *            number of threads
	 */
	public void startThreads(final boolean daemonize, final int threads) {
		startWith(Executors.newScheduledThreadPool(threads, new NamedThreadFactory(name
            + "-Worker", daemonize)));
	}

	/**
	 * Starts the executor with a custom {@link ExecutorService}.
	 *
	 * @param executor
	 *            the executor
	 */
	public void startWith(final ExecutorService executor) {
		final Lock lock = this.lock.writeLock();
		lock.lock();
		try {
			// A second start is ignored. The executor passed in is neither used nor shut down, and
			// stays the caller's to manage.
			if (started) {
				// already started
				return;
			}
			executorService = executor;
			started = true;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Stop the executor immediately and cancel all jobs.
	 */
	@Override
	public void stop() {
		final Lock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (!started) {
				// already stopped
				return;
			}
			// The executor is marked stopped first, so later submits and executions throw
			// IllegalStateException. Queued jobs are then cancelled and the queue suspended before
			// running workers are interrupted.
			started = FLAG;
			clearJobs();
			jobQueue.suspend();
			executorService.shutdownNow();
			executorService = null;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void shutdown(final long maxWaitTimeout, final TimeUnit unit) throws InterruptedException{
		final Lock lock = this.lock.writeLock();
		lock.lock();
		try {
			if (!started) {
				// already stopped
				return;
			}
			started = FLAG;
			clearJobs();
			jobQueue.suspend();
			executorService.shutdown();
			// The write lock is held for up to the timeout, so submits and executions block until
			// shutdown finishes.
			executorService.awaitTermination(maxWaitTimeout, unit);
			executorService = null;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public ScheduledJob schedule(final Runnable runnable, final long delay, final TimeUnit unit) {
        final ScheduledJob job = newJob(runnable, delay, unit);
        // submitJob returns false for a cancelled queue or a job equal to one already queued. It
        // throws IllegalStateException if the executor is not started.
        if (!submitJob(job)) {
        	throw new IllegalArgumentException("Failed to schedule job");
        }
        return job;
	}

	/**
	 * Cancel all of the jobs.
	 */
	public void clearJobs() {
		jobQueue.removeAll();
	}

	/**
	 * get active jobs count.
	 *
	 * @return the active jobs
	 */
	public int activeJobCount() {
		return activeCount.get();
	}

	/**
	 * Submit a job.
	 *
	 * @param job
	 *            that job
	 * @return true, if successful
	 */
	protected boolean submitJob(final ScheduledJob job) {
		// The read lock lets submissions run concurrently while keeping them out of start, stop
		// and shutdown.
		final Lock lock = this.lock.readLock();
		lock.lock();
		try {
			checkStarted();
			return jobQueue.enqueue(job);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Execute a task.
	 *
	 * @param task
	 *            to be executed
	 */
	protected void execute2(final Runnable task) {
		final Lock lock = this.lock.readLock();
		lock.lock();
		try {
			checkStarted();
			// Any rejection thrown by the executor service propagates to the caller.
			executorService.execute(task);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Factory method for {@link ScheduledJob}s that will be scheduled for execution.
	 * <p/>
	 * Override to customize or extend scheduling capabilities.
	 *
	 * @param job
	 *            the {@link Runnable} that will be executed
	 * @param delay
	 *            the delay time
	 * @param unit
	 *            the {@link TimeUnit} for {@code delay}
	 * @return an unscheduled {@link ScheduledJob} wrapping {@code job}
	 */
	protected ScheduledJob newJob(final Runnable job, final long delay, final TimeUnit unit) {
		return new ScheduledJob(this, job, delay, unit);
	}

	/**
	 * Gets the lock.
	 *
	 * @return the lock
	 */
	protected ReadWriteLock getLock() {
		return lock;
	}

	/**
	 * Check state.
	 *
	 * @throws IllegalStateException
	 *             if the executor is {@code stopped}
	 */
	protected void checkStarted() {
		if (!started) {
			throw new IllegalStateException("Executor is not started");
		}
	}
}
