package net.rim.utility.executor;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A drainer that handles pending items. It is handed to its executor only
 * when required.
 */
public abstract class QueueDrainer extends ExecutorTask {

	/** Maximum number of items to process per cycle. */
	public static final int MAX_BATCH = 1;

	/**
	 * At most one drain pass is handed to the executor at a time, and this flag records whether
	 * one is outstanding.
	 */
	private final AtomicBoolean scheduled = new AtomicBoolean(false);
	private volatile boolean cancelled = false;

	private final Thread.UncaughtExceptionHandler errorHandler = LoggingExceptionHandler.getInstance();

	@Override
	public boolean executeNow() {
		if (cancelled) {
			rejectCancelled();
		} else if (scheduled.compareAndSet(false, true)) {
			try {
				final Runnable r = asRunnable();
				getExecutor().execute(r);
				return true;
			} catch (final Throwable t) {
				// The flag is cleared when the hand-off fails, so a later call can try again.
				scheduled.set(false);
				throw new RejectedExecutionException(t);
			}
		}
		return false;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void run() {
		try {
			// The limit is at least 1. Integer.MAX_VALUE means unbounded: the loop runs until
			// nothing is pending or the drainer is cancelled.
			final int limit = Math.max(batchLimit(), 1);
			final boolean batched = limit != Integer.MAX_VALUE;
			int batchSize = limit;

			while (hasPending() && !cancelled) {
				drainOne();

				if (batched && (--batchSize == 0)) {
					// Only reschedule if limited
					break;
				}
			}
			// The flag is cleared before pending items are rechecked. An item added during the
			// loop saw the flag still set and scheduled nothing, so this recheck is what picks it
			// up.
			scheduled.set(false);
			if (hasPending()) {
				// Schedule again
				executeNow();
			}
		} catch (final Throwable t) {
			// After an error the flag is reset, but nothing reschedules. Items left pending wait
			// for the next executeNow call.
			errorHandler.uncaughtException(Thread.currentThread(), t);
			scheduled.set(false);
		}
	}

	/** The executor has been cancelled. */
	protected void rejectCancelled() {
		throw new IllegalStateException("Cancelled");
	}

	/**
	 * Gets the {@link Runnable} to execute.
	 *
	 * @return the {@link Runnable} to execute
	 */
	protected Runnable asRunnable() {
		return this;
	}

	/**
	 * Maximum number of items to drain at each execution.
	 *
	 * @return the maximum number of items to drain
	 */
	protected int batchLimit() {
		return MAX_BATCH;
	}

	/**
	 * Whether or not there are pending items.
	 *
	 * @return true if the queue contains items waiting to be processed
	 */
	protected abstract boolean hasPending();

	/**
	 * Process one pending item.
	 */
	protected abstract void drainOne();
}
