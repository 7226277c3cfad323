package net.rim.utility.executor;

import java.util.concurrent.TimeUnit;

/**
 * Task created by, and scheduled on, a {@link JobExecutor}.
 */
public class ScheduledJob implements Comparable, Cancellable {

	final JobExecutor owner;
	private final Runnable job;
	private long runTime;
	private final int sequence;

	/**
	 * Creates a new {@code ScheduledJob}.
	 *
	 * @param owner
	 *            the parent {@link JobExecutor}
	 * @param job
	 *            the job to be scheduled
	 * @param delay
	 *            the delay
	 * @param unit
	 *            the {@link TimeUnit} of the delay
	 */
	protected ScheduledJob(final JobExecutor owner, final Runnable job, final long delay,
			final TimeUnit unit) {
		this.owner = owner;
		// The sequence breaks ties between jobs with equal run times, so the sorted queue keeps
		// both jobs and runs them in creation order.
		sequence = JobExecutor.sequence.getAndIncrement();
		this.job = wrap(job);
		final long now = System.currentTimeMillis();

		final long ms = TimeUnit.MILLISECONDS.convert(delay, unit);
		// A delay that would push now + ms past Long.MAX_VALUE is clamped. For example, with now =
		// 1,000 and ms = Long.MAX_VALUE, MAX - ms = 0 <= 1,000, so runTime becomes Long.MAX_VALUE
		// instead of going negative. Negative delays skip this check.
		if ((ms >= 0) && (((Long.MAX_VALUE - ms) <= now))) {
			// Prevent overflow
			runTime = Long.MAX_VALUE;
		} else {
			runTime = now + ms;
		}
	}

	/**
	 * Cancel this job. If it has already started, it will not be interrupted.
	 */
	@Override
	public void cancel() {
		owner.jobQueue.dequeue(this);
	}

	/**
	 * Compare this object with the specified object for order.
	 *
	 * @return a negative integer, zero, or a positive integer as this object is
	 *         less than, equal to, or greater than the specified object
	 *
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compare(final ScheduledJob o) {
		// The order is run time first, then sequence. The queue finds and removes jobs by this
		// order, so runTime must not change while the job is queued.
		if (runTime < o.runTime) {
			return -1;
		} else if (runTime > o.runTime) {
			return 1;
		} else if (sequence < o.sequence) {
			// Same time, sort by increasing sequence
			return -1;
		} else if (sequence > o.sequence) {
			// Same time, sort by increasing sequence
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if ((obj == null) || !(obj instanceof ScheduledJob)) {
			return false;
		} else {
			final ScheduledJob other = (ScheduledJob) obj;
			// Jobs are compared by wrapper identity. With the default wrap, each instance makes
			// its own wrapper, so only the same instance is equal.
			return (runTime == other.runTime) && (job == other.job)
					&& (sequence == other.sequence);
		}
	}

	/**
	 * Gets the remaining time.
	 *
	 * @param now
	 *            the time right now
	 * @return the remaining time before it expires
	 */
	protected long remainingTime(final long now) {
		return runTime - now;
	}

	/**
	 * Gets the job.
	 *
	 * @return the job
	 */
	protected Runnable getJob() {
		return job;
	}

	/**
	 * Sets the run time.
	 *
	 * @param time
	 *            the new run time
	 */
	protected void setRunTime(final long time) {
		// Change the run time only while the job is out of the queue. Otherwise the sorted set can
		// no longer find the job to remove it.
		runTime = time;
	}

	/**
	 * Gets the run time.
	 *
	 * @return the run time
	 */
	protected long getRunTime() {
		return runTime;
	}

	/**
	 * Wrap the job in a task to track its progress.
	 *
	 * @param runnable
	 *            the runnable to be wrapped
	 * @return the wrapped task
	 */
	public Runnable wrap(final Runnable runnable) {
		return new TrackedRunnable(this, runnable);
	}

	@Override
	public String toString() {
		return "Runtime=" + runTime + ", Job=" + job.toString();
	}

	@Override
	public int compareTo(final Object o) {
		// Throws ClassCastException for anything that is not a ScheduledJob.
		return compare((ScheduledJob) o);
	}

}
