package net.rim.cache.scheduler;

import java.util.Timer;

import net.rim.cache.TimedObjectSet;

/**
 * A timer task scheduler which is set up with a timer period, and periodically checks
 * for any tasked timers which have expired. Event timeout is accurate for +/- the
 * timer period around the expiry of the timer.
 * <p/>
 * This is a very efficient way of managing the timeouts for large numbers of objects,
 * especially short-term objects, which may see a lot of connects and disconnects.
 */

class PeriodicCheckScheduler implements Scheduler
{
    /**
     * The scheduler locks itself. Handles and check tasks synchronize on it to guard started,
     * timer and expiryIndex.
     */
    final PeriodicCheckScheduler monitor = this;
    boolean started = false;
    final long periodMillis;

    Timer timer;
    TimedObjectSet expiryIndex;

    PeriodicCheckScheduler(long periodMillis)
    {
        this.periodMillis = periodMillis;
    }

    /**
     * @see net.rim.cache.scheduler.Scheduler#start()
     */
    @Override
    public void start()
    {
        synchronized (monitor) {
            if (!started) {
                // Each start builds a new Timer and index, since a cancelled Timer accepts no
                // tasks. Schedules made before stop() are discarded.
                timer = new Timer("Transport PeriodicCheckScheduler Timer");
                expiryIndex = new TimedObjectSet();
                started = true;
                // The first check runs one period after start.
                timer.schedule(new PeriodicCheckTask(this), periodMillis);
            }
        }
    }

    /**
     * @see net.rim.cache.scheduler.Scheduler#stop()
     */
    @Override
    public void stop()
    {
        synchronized (monitor) {
            if (started) {
                started = false;
                timer.cancel();
            }
        }
    }

    /**
     * @see net.rim.cache.scheduler.Scheduler#createTask(net.rim.cache.scheduler.ScheduledAction)
     */
    @Override
    public TaskHandle createTask(ScheduledAction action)
    {
        return new PeriodicTaskHandle(this, action);
    }
}
