package net.rim.utility.executor;

import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Queue for delayed jobs. This queue is pausable.
 */
public class DelayedJobQueue extends QueueDrainer {

	private final Lock lock = new ReentrantLock();
	private final Condition wakeup = lock.newCondition();
	/**
	 * Jobs are ordered by run time, then sequence. The sentinel sits at Long.MAX_VALUE and always
	 * stays last, so first() never throws on an empty set.
	 */
	private final SortedSet<ScheduledJob> jobs;
	private final long lookahead;
	private final ScheduledJob sentinel;
	private volatile boolean suspended;

	final JobExecutor owner;

	/**
	 * Instantiate a new {@code DelayedJobQueue} queue.
	 *
	 * @param owner
	 *            the executor to which this queue belongs
	 * @param lookaheadDelta
	 *            a {@link TimeSpan} representing the lookahead duration
	 */
	protected DelayedJobQueue(final JobExecutor owner, final TimeSpan lookaheadDelta) {
		this.owner = owner;
		// Jobs whose remaining time is at most this many ms are handed out early.
		lookahead = lookaheadDelta.convertTo(TimeUnit.MILLISECONDS);
		jobs = new ConcurrentSkipListSet<ScheduledJob>();
		// Add a job that is in a distant future as a dummy object,
		// to avoid checking for null or empty
		sentinel = owner.newJob(JobExecutor.SENTINEL_JOB, Long.MAX_VALUE,
				TimeUnit.MILLISECONDS);
		jobs.add(sentinel);
	}

	/**
	 * Enqueue a job, causing the queue to wake up from a timed wait when
	 * necessary.
	 *
	 * @param job
	 *            the {@link ScheduledJob} to enqueue
	 * @return true, if successful
	 */
	protected boolean enqueue(final ScheduledJob job) {
		// A cancelled queue accepts nothing. A job that compares equal to one already queued is
		// not added.
		final boolean added = !isCancelled() && jobs.add(job);
		// Only a new head changes when the next job is due. Either a drain pass is started, or, if
		// one is already outstanding, the waiting thread is woken to recompute its wait.
		if (added && !suspended && (job == jobs.first())) {
			if (!executeNow()) {
				lock.lock();
				try {
					wakeup.signal();
				} finally {
					lock.unlock();
				}
			}
		}
		if (added) {
			// The count rises once per job accepted, and dequeue lowers it once per job removed.
			owner.activeCount.add(1);
		}
		return added;
	}

	/**
	 * Dequeue a job.
	 *
	 * @param job
	 *            the {@link ScheduledJob} to dequeue
	 * @return true, if successful
	 */
	protected boolean dequeue(final ScheduledJob job) {
		if (job == sentinel) {
			// The sentinel is never dequeued
			return false;
		}
		// Removal looks the job up by run time and sequence, so both must match their values at
		// enqueue.
		final boolean removed = jobs.remove(job);
		if (removed) {
			owner.activeCount.subtract(1);
		}
		return removed;
	}

	/**
	 * cancel all queued jobs.
	 */
	protected void removeAll() {
		// The skip-list iterator tolerates removals, so cancelling during the loop is allowed. The
		// sentinel is skipped.
		for (final ScheduledJob j : jobs) {
			if (j == sentinel) {
				continue;
			}
			j.cancel();
		}
	}

	/**
	 * Poll the queue and return the next {@link ScheduledJob} if it is due.
	 *
	 * @param now
	 *            the current time
	 * @return the {@link ScheduledJob} if is due, or null otherwise
	 */
	private ScheduledJob pollDue(final long now) {
		final ScheduledJob head = jobs.first();
		// The head is handed out only if this thread's remove succeeds. A job cancelled or taken
		// by another thread in between is not returned.
		if ((head != sentinel) && (head.remainingTime(now) <= lookahead)
				&& jobs.remove(head)) {
			return head;
		} else {
			return null;
		}
	}

	/**
	 * Wait once for the next {@link ScheduledJob} to be scheduled, or until it
	 * is time to execute the next job
	 */
	private void awaitNextJob() {
		lock.lock();
		try {
			if (suspended) {
				return;
			}

			// assume queue will never be empty; see class constructor
			final ScheduledJob earliest = jobs.first();
			final long delay = earliest.remainingTime(System
					.currentTimeMillis());

			// if time to execute the earliest job, return immediately
			if (delay <= lookahead) {
				return;
			}

			// otherwise wait up to the delay, but possibly less if
			// a job is scheduled ahead of this one
			wakeup.await(delay, TimeUnit.MILLISECONDS);
		} catch (final InterruptedException ie) {
			// The interrupt is swallowed here, and await has already cleared the thread's
			// interrupt status.
			return;
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Suspends this queue.
	 */
	protected void suspend() {
		lock.lock();
		try {
			suspended = true;
			//Signal anyone waiting for next job
			wakeup.signal();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Resumes this queue.
	 */
	protected void resume() {
		// Restarts draining for any jobs that came due while suspended.
		suspended = false;
		executeNow();
	}

	@Override
	public void cancel() {
		// Suspending first wakes a thread blocked in awaitNextJob before the drainer is marked
		// cancelled.
		suspend();
		super.cancel();
	}

	@Override
	protected void drainOne() {
		final JobExecutor executor = owner;
		// The time is read before the wait. A job that became due during the wait is picked up on
		// the next drainOne call.
		final long now = System.currentTimeMillis();
		try {
			awaitNextJob();
			while (!suspended) {
				// get the earliest job; if not yet time for execution, done
				final ScheduledJob job = pollDue(now);
				if (job == null) {
					break;
				} else {
					// otherwise, execute
					executor.execute2(job.getJob());
				}
			}
		} catch (final Throwable t) {
			owner.errorHandler.uncaughtException(Thread.currentThread(), t);
		}
	}

	@Override
	protected boolean hasPending() {
		// This is true for any queued job, not just a due one. With the unbounded batch, a drain
		// pass keeps looping and blocking in awaitNextJob until the queue empties or is suspended.
		return !suspended && (jobs.first() != sentinel);
	}

	@Override
	protected Executor getExecutor() {
		return JobExecutor.DIRECT_EXECUTOR;
	}

	@Override
	protected int batchLimit() {
		return Integer.MAX_VALUE;
	}
}
