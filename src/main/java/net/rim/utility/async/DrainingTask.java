package net.rim.utility.async;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.rim.protocol.im.common.LogKeys;
import net.rim.protocol.im.service.logging.ServiceLogging;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 *
 * A Runnable which drains its pending work and re-schedules itself with its Executor
 * if there is anything left to do.
 *
 */
public abstract class DrainingTask extends ExecutorTask {

    /**
     * The value of FLAG_DEFAULT is 1.
     */
    public static final int FLAG_DEFAULT = 1;

    /**
     * Set while a run is queued or executing, so concurrent schedule() calls submit at most one
     * runnable.
     */
    private final AtomicBoolean scheduled = new AtomicBoolean(false);

    private volatile boolean cancelled = false;

    /**
     * Schedules this task to run in its Executor unless it is already scheduled.
     * If the task has been cancelled, throwCancelled() is called instead.
     *
     * @return true if task was scheduled for execution, false otherwise
     */
    @Override
    public boolean schedule() {
        if (cancelled) {
            // throwCancelled() throws by default; an override that returns makes schedule() return
            // false.
            throwCancelled();
        }
        else if (scheduled.compareAndSet(false, true)) {
            try {
                Runnable task = createRunnable();
                getExecutor().execute(task);
                return true;
            }
            catch (Throwable exception) {
                // Cleared when submission fails, so a later schedule() can try again instead of
                // the task staying marked as scheduled forever.
                scheduled.set(false);
                throw new RejectedExecutionException(exception);
            }
        }

        return false;
    }

    /**
     * Cancels this task, preventing it from being run.
     */
    public void cancel() {
        this.cancelled = true;
    }

    /**
     * @return true if this task has been cancelled, false otherwise
     */
    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Processes pending work, at most maxBatch() items, and schedules this task again
     * if work is still pending.  Subclasses add their logic in processOne().
     */
    @Override
    public void run() {
        try {
            // A batch size below 1 is raised to 1, so each run processes at least one item.
            int maxWork = Math.max(maxBatch(), 1);
            // Integer.MAX_VALUE means no limit: the loop runs until nothing is pending or the task
            // is cancelled.
            boolean finite = maxWork != Integer.MAX_VALUE;
            while (hasPending() && !cancelled) {
                processOne();

                if (finite) {
                    maxWork--;
                    if (maxWork == 0) {
                        break;
                    }
                }
            }
            // Cleared before the hasPending() check, so work added concurrently either finds the
            // flag clear and schedules itself, or is caught by the check below.
            scheduled.set(false);

            if (hasPending()) {
                schedule();
            }
        }
        catch (Throwable exception) {
            if (ServiceLogging.logger.isEnabled(1)) {
                PaneLogAttribute atts = new PaneLogAttribute();
                atts.f(LogKeys.EVENT, "TaskTerminated");
                atts.f(LogKeys.REASON, ((exception.getMessage()!=null)?exception.getMessage():exception.toString()));
                atts.f("Task", this.toString());
                ServiceLogging.logger.log(1, atts);
                ServiceLogging.logger.logIfEnabled(100, exception);
            }
            // Cleared after a failure so the task can be scheduled again; pending work is not
            // rescheduled from here.
            scheduled.set(false);
        }
    }

    protected void throwCancelled() {
        throw new IllegalStateException("Cancelled");
    }

    protected Runnable createRunnable() {
        return this;
    }

    protected int maxBatch() {
        return FLAG_DEFAULT;
    }

    protected abstract boolean hasPending();

    /**
     * Processes one unit of pending work.
     */
    protected abstract void processOne();
}
