/*
 * Extends OnDemandScheduledExecutor with periodic jobs, job builders and pausing. Every job is a
 * PeriodicJob from createPeriodicJob, one-shot jobs included. The Delay-based entry points convert
 * to milliseconds and delegate to the WithUnit variants, which enqueue the job. pause suspends the
 * timer worker and records the time; resume restarts it and adds the paused span to pausedTotal,
 * which remainingDelay subtracts from a due time. Pause state is read and written under the
 * inherited read/write lock.
 */
package net.rim.utility.async;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

/**
 * An OnDemandScheduledExecutor that supports periodic jobs and can be paused.
 * Time spent paused is subtracted from the due times of its jobs.
 *
 */
public class TimerScheduler extends OnDemandScheduledExecutor implements PausableScheduler {

    private static final int MAX_REPEATS = Integer.MAX_VALUE;

    private long pausedTotal;
    private long pausedAt;
    private boolean paused;
    /**
     * cancelAll sets the current token to true and then replaces it, so anything holding the old
     * token sees it set while the new one starts false.
     */
    AtomicBoolean cancelToken = new AtomicBoolean();

    public TimerScheduler(String name, Delay minimumInterval) {
        super(name, minimumInterval);
    }

    public TimerScheduler(String name) {
        super(name);
    }

    public PeriodicJob scheduleFixedDelay(Runnable job, Delay initial, Delay delay, int repeats) {
        TimeUnit unit = TimeUnit.MILLISECONDS;
        // Example: a Delay of 2 seconds becomes 2000.
        long initialDelay = initial.convertTo(unit);
        long followOnDelay = delay.convertTo(unit);
        return scheduleFixedDelayWithUnit(job, initialDelay, followOnDelay, unit, repeats);
    }

    public PeriodicJob scheduleFixedDelayWithUnit(Runnable job, long initialDelay, long delay, TimeUnit unit, int repeats) {
        PeriodicJob periodic = createPeriodicJob(job, initialDelay, delay, unit, ScheduleMode.FIXED_DELAY, repeats);
        // Unlike scheduleWithDelay, a refused enqueue does not throw here; the job is returned
        // either way.
        enqueue(periodic);
        return periodic;
    }

    public PeriodicJob scheduleFixedRate(Runnable job, Delay initialDelay, Delay period, int repeats) {
        TimeUnit unit = TimeUnit.MILLISECONDS;
        long initialDelayMillis = initialDelay.convertTo(unit);
        long followOnDelayMillis = period.convertTo(unit);
        return scheduleFixedRateWithUnit(job, initialDelayMillis, followOnDelayMillis, unit, repeats);
    }

    public PeriodicJob scheduleFixedRateUnbounded(Runnable job, long initialDelay, long period, TimeUnit unit) {
        // Integer.MAX_VALUE repeats is the same value a builder's repeatForever stores.
        return scheduleFixedRateWithUnit(job, initialDelay, period, unit, Integer.MAX_VALUE);
    }

    public PeriodicJob scheduleFixedRateWithUnit(Runnable job, long initialDelay, long period, TimeUnit unit, int repeats) {
        PeriodicJob periodic = createPeriodicJob(job, initialDelay, period, unit, ScheduleMode.FIXED_RATE, repeats);
        enqueue(periodic);
        return periodic;
    }

    /**
     * Returns a builder you can use to configure and schedule this job's execution.
     * @return ScheduledJobBuilder
     */
    @Override
    public ScheduledJobBuilder newTask(Runnable job) {
        return new ScheduledJobBuilder(this, job);
    }

    @Override
    public ManagedTask newTask2(Runnable job) {
        return newTask(job);
    }

    @Override
    public void pause() {
        Lock atomicState = getLock().writeLock();
        atomicState.lock();
        try {
            // A second pause returns early and keeps the first pausedAt, so the span is counted
            // once.
            if (paused) {
                return;
            }

            paused = true;
            timer.suspend();
            pausedAt = System.currentTimeMillis();
        }
        finally {
            atomicState.unlock();
        }
    }

    @Override
    public void resume() {
        Lock atomicState = getLock().writeLock();
        atomicState.lock();
        try {
            if (!paused) {
                return;
            }

            paused = false;
            timer.resume();
            long now = System.currentTimeMillis();
            // Example: paused at 10,000 ms and resumed at 13,500 ms adds 3,500 to pausedTotal.
            pausedTotal += (now-pausedAt);
        }
        finally {
            atomicState.unlock();
        }
    }

    @Override
    public void cancelAll() {
        this.cancelToken.set(true);
        this.cancelToken = new AtomicBoolean();

        super.cancelAll();
    }

    @Override
    protected ScheduledJob createJob(Runnable task, long delay, TimeUnit timeUnit) {
        // A one-shot job is a PeriodicJob with period 0, no mode and one repeat.
        return createPeriodicJob(task, delay, 0, timeUnit, null, 1);
    }

    protected PeriodicJob createPeriodicJob(Runnable task, long delay, long nextPeriod, TimeUnit timeUnit, ScheduleMode format, int repeats) {
        return new PeriodicJob(this, task, delay, nextPeriod, timeUnit, format, repeats);
    }

    /**
     * Returns dueTime minus all time paused so far. When not paused this takes only the read lock.
     * While paused it moves the span since pausedAt into pausedTotal and sets pausedAt to now, so
     * repeated calls do not count the same time twice. Example: pausedTotal 3,500 and paused since
     * 20,000; a call at 21,000 makes pausedTotal 4,500 and returns dueTime - 4,500.
     */
    final long remainingDelay(long dueTime) {
        Lock lock = getLock().readLock();
        lock.lock();
        try {
            if (!paused) {
                return dueTime - pausedTotal;
            }
        }
        finally {
            lock.unlock();
        }

        // A read lock cannot be upgraded, so it is released first and paused is checked again
        // under the write lock.
        lock = getLock().writeLock();
        lock.lock();
        try {
            if (paused) {
                long now = System.currentTimeMillis();
                pausedTotal += (now - pausedAt);
                pausedAt = now;
            }

            return dueTime - pausedTotal;
        }
        finally {
            lock.unlock();
        }
    }
}
