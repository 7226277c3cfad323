/*
 * Pairs life-cycle calls with a factory: each action is scheduled and cancelled through the
 * TaskHandle that createTask returns.
 */
package net.rim.cache.scheduler;

/**
 * Runs timed actions: each action gets a handle through which it is scheduled and cancelled. The
 * scheduler's timer runs between start() and stop().
 */
public interface Scheduler
{
    void start();

    void stop();

    /**
     * @return the handle that schedules and cancels the given action
     */
    TaskHandle createTask(ScheduledAction action);
}
