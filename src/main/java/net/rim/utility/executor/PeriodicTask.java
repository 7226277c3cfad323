package net.rim.utility.executor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A ScheduledJob that re-enqueues itself on its PausableScheduler until count runs are used up.
 * Run times are measured on the scheduler's pause-adjusted clock.
 */
public class PeriodicTask extends ScheduledJob {

    final AtomicBoolean         cancelFlag;
    private volatile int          count;
    private final PeriodType      periodType;
    private final long            periodMillis;
    final PausableScheduler     scheduler;

    /**
     * Constructor
     *
     * @param scheduler
     * @param runnable
     * @param initialPeriod
     * @param period
     * @param unit
     * @param periodType
     * @param count
     *            number of runs, at least 1
     */
    public PeriodicTask(PausableScheduler scheduler, Runnable runnable, long initialPeriod, long period, TimeUnit unit, PeriodType periodType, int count) {
        // The initial delay is converted to milliseconds and pause-adjusted before the superclass
        // stores it. Sub-millisecond values truncate, e.g. 500 MICROSECONDS becomes 0.
        super(scheduler, runnable, scheduler.adjustForPause(TimeUnit.MILLISECONDS.convert(initialPeriod, unit)), TimeUnit.MILLISECONDS);
        this.scheduler = scheduler;
        // Shares the scheduler's stop flag, so stopping the scheduler stops all rescheduling.
        this.cancelFlag = scheduler.stopFlag;
        periodMillis = TimeUnit.MILLISECONDS.convert(period, unit);
        this.periodType = periodType;
        this.count = count;

        // Checked after the superclass constructor has run. A count below 1 fails construction.
        if (count < 1) {
            throw new IllegalArgumentException("Invalid count value: " + count);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.utility.executor.ScheduledJob#cancel()
     */
    @Override
    public void cancel() {
        // A count of 0 makes reschedule() refuse, even for a run already in progress.
        count = 0; // prevent rescheduling
        super.cancel();
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.utility.executor.ScheduledJob#remainingTime(long)
     */
    @Override
    public long remainingTime(long time) {
        // The current time is pause-adjusted so that it matches the adjusted run time.
        return this.getRunTime() - this.scheduler.adjustForPause(time);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.rim.utility.executor.ScheduledJob#wrap(java.lang.Runnable)
     */
    @Override
    public Runnable wrap(Runnable runnable) {
        return super.wrap(new GuardedRunnable(this, runnable));
    }

    /**
     * Schedules the next run unless the count is exhausted or the scheduler is stopped.
     *
     * @return true if the task was queued again
     */
    protected boolean reschedule() {
        // A count of 1 means the current run was the last one.
        if (count <= 1 || cancelFlag.get()) {
            return false;
        }

        final long newTime;
        if (periodType == PeriodType.FIXED_RATE) {
            // Fixed rate counts from the previous scheduled time, not the finish time. For
            // example, scheduled at 1000 with period 200, the next run is at 1200 even if the run
            // ended at 1150.
            newTime = this.getRunTime() + periodMillis;
        } else if (periodType == PeriodType.FIXED_DELAY) {
            // fixed_delay looks at the current time, so we need to adjust for pause differently
            newTime = this.scheduler.adjustForPause(System.currentTimeMillis()) + periodMillis;
        } else {
            // Any other period type never repeats.
            return false;
        }

        // Decrement the run count.
        if (count != Integer.MAX_VALUE)
            count--;

        // A count of Integer.MAX_VALUE is never decremented above, so such a task repeats until it
        // is cancelled or the scheduler stops.
        setRunTime(newTime);
        return this.scheduler.enqueue(this);
    }

    @Override
    public String toString() {
        return super.toString() + ", Period=" + periodMillis + ", Type=" + periodType + ", count=" + count;
    }

}
