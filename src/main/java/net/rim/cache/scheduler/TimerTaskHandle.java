/*
 * Wraps one non-null action in JDK Timer tasks on the scheduler's timer; each schedule call
 * cancels the pending TimeoutTask and starts a new one, so at most one is pending per handle.
 */
package net.rim.cache.scheduler;

class TimerTaskHandle implements TaskHandle
{
    final TimerScheduler scheduler;

    /**
     * The task is package-visible, because the TimeoutTask needs access to it.
     */
    ScheduledAction task;
    private TimeoutTask timerTask;

    TimerTaskHandle(TimerScheduler scheduler, ScheduledAction action)
    {
        this.scheduler = scheduler;

        if (action == null) {
            throw new IllegalArgumentException();
        }
        this.task = action;
    }

    @Override
    public synchronized void schedule(long expiryTime)
    {
        if (timerTask != null) {
            // Cancelling the old task is what makes a repeated schedule reset the delay rather
            // than fire twice.
            timerTask.cancel();
        }
        timerTask = new TimeoutTask(this);
        scheduler.timer.schedule(timerTask, expiryTime);
    }

    @Override
    public synchronized void cancel()
    {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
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
