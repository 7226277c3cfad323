package net.rim.utility.executor;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A single-run, repeatable task. This task wraps a runnable and schedules it (with the current delay) on its
 * owning executor. The job will only be queued when reschedule() is called.
 */
public class ChainedTask implements ChainableFuture {

    /**
     * The owning executor
     */
    final BaseExecutor  owner;
    /**
     * Defaults to zero. setDelay(null) also resets to zero.
     */
    private TimeSpan    delay = BaseExecutor.ZERO_DELAY;
    private final Runnable                    task;
    private final AtomicReference<Cancellable> pending;

    /**
     * Constructor
     *
     * @param owner
     * @param task
     */
    protected ChainedTask(final BaseExecutor owner, final Runnable task) {
        this.owner = owner;
        this.task  = task;
        this.pending = new AtomicReference<Cancellable>();
    }

    /**
     * Copy constructor
     *
     * @param owner
     * @param task
     * @param copyDelay
     */
    protected ChainedTask(final BaseExecutor owner, final ChainedTask task, final boolean copyDelay) {
        this.owner = owner;
        this.task  = task.task;
        // Copies share the pending slot with the original. Rescheduling or cancelling a copy
        // therefore cancels the original's queued job too.
        this.pending = task.pending;

        if (copyDelay) {
            // Without copyDelay, the copy schedules with zero delay.
            this.delay = task.delay;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.executor.ChainableFuture#setDelay(net.rim.utility.executor.TimeSpan)
     */
    @Override
    public void setDelay(final TimeSpan delay) {
        if (delay != null) {
            this.delay = delay;
        } else {
            this.delay = BaseExecutor.ZERO_DELAY;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.executor.ChainableFuture#reschedule()
     */
    @Override
    public void reschedule() {
        // guard against multiple reschedule calls
        cancel();

        // The job is scheduled before it is published. If another reschedule stored a job after
        // the cancel above, this one is cancelled, so at most one job stays pending.
        final Cancellable newJob = this.scheduleTask();
        if (!pending.compareAndSet(null, newJob)) {
            newJob.cancel();
        }
    }

    @Override
    public void cancel() {
        // Atomically takes the handle, so each job is cancelled at most once. Nothing is queued
        // again until reschedule().
        final Cancellable oldJob = pending.getAndSet(null);
        if (oldJob != null) {
            oldJob.cancel();
        }
    }

    @Override
    public ChainedTask copy() {
        return new ChainedTask(owner, this, false);
    }

    @Override
    public ChainedTask copyWithDelay() {
        return new ChainedTask(owner, this, true);
    }

    /**
     * Schedules the task on the owning executor with the current delay. Override to provide custom
     * behavior.
     *
     * @return A handle to cancel the job
     */
    protected Cancellable scheduleTask() {
        return owner.schedule(task, delay);
    }

    protected Runnable getRunnable() {
        return task;
    }

    protected TimeSpan getDelay() {
        return delay;
    }

}
