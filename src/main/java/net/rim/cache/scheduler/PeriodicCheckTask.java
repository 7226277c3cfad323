/*
 * Runs one periodic sweep: under the scheduler monitor it takes the expired handles out of the
 * expiry index and queues the next sweep, then fires their actions after releasing the lock.
 */
package net.rim.cache.scheduler;

import java.util.Iterator;
import java.util.Set;
import java.util.TimerTask;

class PeriodicCheckTask extends TimerTask
{
    final PeriodicCheckScheduler scheduler;

    PeriodicCheckTask(PeriodicCheckScheduler scheduler)
    {
        this.scheduler = scheduler;
    }

    @Override
    public void run()
    {
        Set removedObjects = null;

        synchronized (scheduler.monitor) {
            if (scheduler.started) {
                removedObjects = scheduler.expiryIndex.removeExpired();
                // Done under the monitor while started, so stop() cannot cancel the timer between
                // the check and this call.
                scheduler.timer.schedule(new PeriodicCheckTask(scheduler), scheduler.periodMillis);
            }
        }

        if (removedObjects != null) {
            Iterator objects = removedObjects.iterator();
            while (objects.hasNext()) {
                TaskHandle handle = (TaskHandle)objects.next();
                ScheduledAction action = handle.getTask();
                if (action != null) {
                    action.fire();
                }
            }
        }
    }
}
