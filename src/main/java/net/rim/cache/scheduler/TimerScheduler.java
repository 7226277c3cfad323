package net.rim.cache.scheduler;

import java.util.Timer;

/**
 * A very simple timeout scheduler implementation, which uses the built-in JDK
 * Timer to schedule the action. Note that Timer has certain limitations,
 * particularly in its interfacing with the underlying operating system, and
 * so the TimerScheduler is intended only for it usage in very simple timeout
 * problems. The start() method must be invoked before any created task is scheduled.
 *
 * It will be especially useful for one-off tasks, where the number of connects
 * is expected to be low, and unlikely to overload the host with many timing
 * out sockets.
 */

class TimerScheduler implements Scheduler
{
    private boolean started = false;
    Timer timer;

    /**
     * @see net.rim.cache.scheduler.Scheduler#start()
     */
    @Override
    public synchronized void start()
    {
        // A new Timer is made on every start, because a cancelled Timer throws
        // IllegalStateException on schedule.
        if (!started) {
            started = true;
            timer = new Timer("Transport TimerScheduler Timer");
        }
    }

    /**
     * @see net.rim.cache.scheduler.Scheduler#stop()
     */
    @Override
    public synchronized void stop()
    {
        if (started) {
            started = false;
            // Cancelling discards every pending TimeoutTask. Scheduling a handle afterwards fails
            // until start() runs again. Before the first start(), timer is null.
            timer.cancel();
        }
    }

    /**
     * @see net.rim.cache.scheduler.Scheduler#createTask(net.rim.cache.scheduler.ScheduledAction)
     */
    @Override
    public TaskHandle createTask(ScheduledAction action)
    {
        return new TimerTaskHandle(this, action);
    }
}
