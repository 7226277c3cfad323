package net.rim.cache.scheduler;

/**
 * A factory class used to create the correct type of scheduler
 * (as these shouldn't really be instantiated outside of a factory.)
 */

public class SchedulerFactory
{
    private SchedulerFactory()
    {
        super();
    }

    /**
     * The period, in milliseconds, is both the check interval and the timeout accuracy.
     */
    public static Scheduler createPeriodic(long period)
    {
        return new PeriodicCheckScheduler(period);
    }

    public static Scheduler createTimer()
    {
        return new TimerScheduler();
    }
}
