/*
 * Represents one delayed task of an EphemeralScheduledExecutor. The constructor takes a sequence
 * number from the owner class's shared counter, fixes an absolute due time in wall-clock
 * milliseconds and wraps the task in an ExceptionLoggingRunnable. Ordering by due time and then by
 * sequence lets the owner's sorted set hold jobs in run order. cancel takes the job out of that
 * set.
 */
package net.rim.utility.async;

import java.util.concurrent.TimeUnit;

/**
 * A job of an EphemeralScheduledExecutor, ordered by its due time and then by its creation sequence.
 *
 */
public class DelayedJob implements Comparable, Cancellable {

    private final Runnable task;
    private long dueTime;
    int sequence;
    final EphemeralScheduledExecutor owner;

    protected DelayedJob(EphemeralScheduledExecutor owner, Runnable job, long delay, TimeUnit timeUnit) {
        this.owner = owner;
        this.sequence = EphemeralScheduledExecutor.jobCounter.getAndIncrement();
        this.task = wrapTask(job);
        // Example: a delay of 2 seconds created at time T gives a due time of T + 2000.
        this.dueTime = System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(delay, timeUnit);
    }

    @Override
    public void cancel() {
        owner.jobs.remove(this);
    }

    public int compareToJob(DelayedJob that) {
        if (this.dueTime < that.dueTime) {
            return -1;
        }

        if (this.dueTime > that.dueTime) {
            return 1;
        }

        // Equal due times fall back to the sequence, so jobs due in the same millisecond keep
        // their creation order instead of comparing equal.
        long thisSeq = this.sequence;
        long thatSeq = that.sequence;
        if (thisSeq < thatSeq) {
            return -1;
        }

        if (thisSeq > thatSeq) {
            return 1;
        }

        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o==null || !(o instanceof DelayedJob)) {
            return false;
        }

        DelayedJob that = (DelayedJob) o;
        return (this.dueTime == that.dueTime) && (this.task== that.task);
    }

    /**
     * A positive result means not yet due; zero or negative means due or overdue.
     */
    protected long delayFrom(long now) {
        return dueTime - now;
    }

    protected Runnable getTask() {
        return task;
    }

    protected void setDueTime(long newDue) {
        this.dueTime = newDue;
    }

    protected long getDueTime() {
        return this.dueTime;
    }

    protected Runnable wrapTask(Runnable job) {
        return new ExceptionLoggingRunnable(this, job);
    }

    @Override
    public int compareTo(Object o) {
        DelayedJob that = (DelayedJob)o;
        return compareToJob(that);
    }
}
