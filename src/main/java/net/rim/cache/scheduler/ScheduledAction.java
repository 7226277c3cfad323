package net.rim.cache.scheduler;

/**
 * A ScheduledAction represents the action undertaken (fired) when a Scheduler fires a
 * TaskHandle.
 */

public interface ScheduledAction
{
    /**
     * Fires the ScheduledAction. The implementor should ensure that the attempted
     * completion of the action takes no longer than several milliseconds. This method
     * should not block infinitely.
     */
    void fire();
}
