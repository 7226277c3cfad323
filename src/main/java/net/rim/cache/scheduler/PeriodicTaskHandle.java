/*
 * Ties one non-null action to the periodic scheduler; schedule and cancel edit the shared expiry
 * index under the scheduler monitor, and the check task fires the action once the handle expires.
 */
package net.rim.cache.scheduler;

class PeriodicTaskHandle implements TaskHandle
{
    final PeriodicCheckScheduler scheduler;
    private ScheduledAction task;

    PeriodicTaskHandle(PeriodicCheckScheduler scheduler, ScheduledAction task)
    {
        this.scheduler = scheduler;

        if (task == null) {
            throw new IllegalArgumentException();
        }
        this.task = task;
    }

    @Override
    public void schedule(long expiryTime)
    {
        synchronized (scheduler.monitor) {
            long now = System.currentTimeMillis();
            // A delay of 500 at time 1000 files this handle at 1500, replacing any earlier slot.
            scheduler.expiryIndex.replace(now + expiryTime, this);
        }
    }

    @Override
    public void cancel()
    {
        synchronized (scheduler.monitor) {
            scheduler.expiryIndex.remove(this);
        }
    }

    @Override
    public ScheduledAction getTask()
    {
        return task;
    }

    @Override
    public void clearTask()
    {
        task = null;
    }
}
