package net.rim.utility.executor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A utility class that processes items in a queue.
 * <p>
 *
 * New items can be enqueued using {@link #add(Runnable)} or
 * {@link #execute(Runnable)}. Items are drained on the delegate executor.
 * </p>
 */
public class QueuedExecutor extends QueueDrainer implements Executor {

	private final BlockingQueue queue;

	private final Executor delegate;

	/**
	 * Create an instance using the given executor and an unbounded queue.
	 *
	 * @param delegate
	 *            an executor to which tasks will run when submitted
	 */
	public QueuedExecutor(final Executor delegate) {
		this(new LinkedBlockingQueue(), delegate);
	}

	/**
	 * Create an instance using the given queue.
	 *
	 * @param queue
	 *            the queue used to hold tasks scheduled using {@link #execute(Runnable)}
	 */
	public QueuedExecutor(final BlockingQueue queue) {
		// Without a delegate, execute enqueues the command and then throws
		// RejectedExecutionException from executeNow. The command stays queued.
		this(queue, null);
	}

	/**
	 * Create an instance using the given queue and delegating executor.
	 *
	 * @param queue
	 *            the queue used to hold tasks scheduled using {@link #execute(Runnable)}
	 * @param delegate
	 *            an executor to which tasks will run when submitted
	 */
	public QueuedExecutor(final BlockingQueue queue, final Executor delegate) {
		if (queue == null) {
			throw new NullPointerException();
		}
		this.queue = queue;
		this.delegate = delegate;
	}

	/**
	 * Add a task to the queue. The task is not added if this executor is
	 * cancelled.
	 *
	 * @param runnable
	 *            the task to add to the queue
	 * @return true if the task was added to the queue successfully
	 */
	public boolean add(final Runnable runnable) {
		// Only enqueues. No drain pass starts until execute or executeNow is called.
		return !isCancelled() && queue.offer(runnable);
	}

	/**
	 * Schedule a task for execution.
	 *
	 * @param command
	 *            the task to execute
	 */
	@Override
	public void execute(final Runnable command) {
		if (isCancelled()) {
			// The reject callback runs before rejectCancelled, which throws IllegalStateException
			// by default.
			reject(command);
			rejectCancelled();
			return;
		}
		if (queue.offer(command)) {
			executeNow();
		} else {
			// A full bounded queue calls the reject callback and throws nothing.
			reject(command);
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		// Items still queued are discarded without the reject callback. The drain loop stops at
		// its next cancelled check.
		queue.clear();
	}

	@Override
	protected boolean hasPending() {
		return queue.size() > 0;
	}

	@Override
	protected void drainOne() {
		final Runnable task = (Runnable) queue.poll();
		// Another pass may have taken the item since hasPending was checked.
		if (task == null) {
			return;
		}
		// A throwing task ends this pass, and run reports the error. The remaining items wait for
		// the next executeNow.
		task.run();
	}

	@Override
	protected Executor getExecutor() {
		return delegate;
	}

	/**
	 * Callback invoked if the task was rejected. Does nothing by default;
	 * override to customize behavior.
	 *
	 * @param task
	 *            the task rejected
	 */
	protected void reject(final Runnable task) {
	}
}
