package net.rim.utility.executor;

/**
 * A ChainableFuture represents a single-use operation that can be re-run a single time.
 */
public interface ChainableFuture extends Cancellable {

    /**
     * The delay is used by the next reschedule(). A job that is already queued keeps its old
     * delay.
     */
    public abstract void setDelay(TimeSpan delay);

    /**
     * Reschedule the runnable with the current delay. If a job is already queued, it will be cancelled.
     */
    public abstract void reschedule();

    /**
     * Create a copy of this task that may be rescheduled.
     *
     * @return A copy of this job
     */
    public abstract ChainableFuture copy();

    /**
     * Creates a copy of this task that may be rescheduled. The new job will schedule with the same delay as the initial job.
     *
     * @return a copy of the job
     */
    public abstract ChainableFuture copyWithDelay();

}
