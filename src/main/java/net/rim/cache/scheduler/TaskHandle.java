package net.rim.cache.scheduler;

/** Provides a handle for manipulating a task scheduled by a Scheduler. */

public interface TaskHandle
{
    /**
     * Schedules a task for execution after the specified delay, in milliseconds. If the
     * handle is already active, then schedule resets the timeout.
     */
    void schedule(long delayMillis);

    /** Cancels the task, discarding any pending schedule of it. */
    void cancel();

    /**
     * Returns null once clearTask() has run.
     */
    ScheduledAction getTask();

    void clearTask();
}
