package net.rim.utility.executor;

import java.util.concurrent.TimeUnit;

/**
 * Time-based job, to run at a specific time point.
 * <p>
 *
 * {@link #setRunAt(long)} and {@link #getRunAt()} manipulate this task's
 * timestamp.
 * </p>
 */
public class TimedJob implements Comparable, Cancellable {

	private final Runnable job;

	private long runAtMillis;

	int sequence;

	final EphemeralScheduledExecutor owner;

	/**
	 * Instantiate a new {@link TimedJob}.
	 *
	 * @param owner the executor this job belongs to
	 * @param job the {@link Runnable} identifying the job.
	 * @param time the delay before the job runs
	 * @param unit the {@link TimeUnit} for {@code time}
	 */
	protected TimedJob(final EphemeralScheduledExecutor owner,
			final Runnable job,
			final long time,
			final TimeUnit unit) {
		this.owner = owner;
		// A shared counter breaks ties between jobs with equal run times.
		sequence = EphemeralScheduledExecutor.instanceCounter.getAndIncrement();
		this.job = wrap(job);
		final long now = System.currentTimeMillis();
		// The sum is not clamped, so the delay must keep now plus delay within the range of long.
		runAtMillis = now + TimeUnit.MILLISECONDS.convert(time, unit);
	}

	/**
	 * Cancel this task.
	 */
	@Override
	public void cancel() {
		owner.tasks.remove(this);
	}

	/**
	 * @return a negative integer, zero, or a positive integer as this object is
	 *         less than, equal to, or greater than the specified object
	 *
	 * @see Comparable#compareTo
	 */
	public int compare(final TimedJob job) {
		if (runAtMillis < job.runAtMillis) {
			return -1;
		} else if (runAtMillis > job.runAtMillis) {
			return 1;
		} else {
			// Same run time: the earlier sequence comes first.
			final long seq1 = sequence;
			final long seq2 = job.sequence;
			if (seq1 < seq2) {
				return -1;
			} else if (seq1 > seq2) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	@Override
	public boolean equals(final Object obj) {
		if ((obj == null) || !(obj instanceof TimedJob)) {
			return false;
		}
		final TimedJob other = (TimedJob) obj;
		// Equality ignores sequence and uses the run time and wrapper identity only.
		return (runAtMillis == other.runAtMillis) && (job == other.job);
	}

	protected long remainingTime(final long now) {
		return runAtMillis - now;
	}

	/**
	 * @return the job
	 */
	protected Runnable getJob() {
		return job;
	}

	/**
	 * @param time
	 *            the runAt to set
	 */
	protected void setRunAt(final long time) {
		runAtMillis = time;
	}

	/**
	 * @return the runAt
	 */
	protected long getRunAt() {
		return runAtMillis;
	}

	protected Runnable wrap(final Runnable runnable) {
		return new SafeRunnable(this, runnable);
	}

	@Override
	public int compareTo(final Object o) {
		return compare((TimedJob)o);
	}
}
