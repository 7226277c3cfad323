package net.rim.cache.scheduler;

import java.util.TimerTask;

/**
 * @see TimerTaskHandle
 */

class TimeoutTask extends TimerTask
{
    /**
     * The action is read when the timer fires, not when the task was scheduled.
     */
    final TimerTaskHandle owner;

    TimeoutTask(TimerTaskHandle owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        // The owner's action may have been cleared, in which case
        // there is nothing to fire.

        ScheduledAction action = owner.task;
        if (action != null) {
            action.fire();
        }
    }
}
