/*
 * Collects the settings for one job on a TimerScheduler: the period between runs, fixed-rate or
 * fixed-delay mode, and the repeat count. scheduleTask then picks the matching TimerScheduler
 * call. The initial delay comes from getDelay in TaskWrapper; the delay field set by setDelay2 is
 * used only as the period between repeats. Copies share the scheduler and either carry these
 * settings or reset them.
 */
package net.rim.utility.async;

public class ScheduledJobBuilder extends TaskWrapper implements ManagedTask {

    private Delay delay;
    private ScheduleMode mode = ScheduleMode.FIXED_DELAY;
    /**
     * The default of 1 means a single run; a value below 1 schedules nothing.
     */
    private int repeats = 1;
    final TimerScheduler scheduler;

    protected ScheduledJobBuilder(TimerScheduler executor, Runnable job) {
        super(executor, job);
        this.scheduler = executor;
    }

    protected ScheduledJobBuilder(TimerScheduler executor, ScheduledJobBuilder template, boolean copyDelays) {
        super(executor, template, copyDelays);
        this.scheduler = executor;
        if (copyDelays) {
            // Without copyDelays the copy keeps the defaults: no period, FIXED_DELAY and a single
            // run.
            this.delay = template.delay;
            this.mode  = template.mode;
            this.repeats  = template.repeats;
        }
    }

    @Override
    public void setDelay2(Delay delay) {
        this.delay = delay;
    }

    @Override
    public void setMode(ScheduleMode mode) {
        this.mode = mode;
    }

    @Override
    public void setRepeats(int repeats) {
        this.repeats = repeats;
    }

    @Override
    public void repeatForever() {
        this.repeats = Integer.MAX_VALUE;
    }

    @Override
    public ScheduledJobBuilder copyWithoutDelay() {
        return new ScheduledJobBuilder(scheduler, this, false);
    }

    @Override
    public ScheduledJobBuilder copyWithDelay() {
        return new ScheduledJobBuilder(scheduler, this, true);
    }

    @Override
    protected Cancellable scheduleTask() {
        Runnable job = getRunnable();
        if (job==null) {
            throw new IllegalArgumentException("Job cannot be null");
        }

        Delay initialDelay = getDelay();
        if (initialDelay==null) {
            initialDelay = AbstractExecutor.NO_DELAY;
        }

        int repeat = repeats;
        // Example: repeats of 1 gives a one-shot schedule; 5 with FIXED_RATE calls
        // scheduleFixedRate with 5; 0 or a negative value returns NO_OP_CANCELLABLE.
        if (repeat==1) {
            return scheduler.schedule(job, initialDelay);
        }
        else if (repeat>1) {
            Delay delay = this.delay;
            if (mode == ScheduleMode.FIXED_RATE) {
                return scheduler.scheduleFixedRate(job, initialDelay, delay, repeat);
            }
            else if (mode == ScheduleMode.FIXED_DELAY) {
                return scheduler.scheduleFixedDelay(job, initialDelay, delay, repeat);
            }

            // Reached only when mode was set to null, since the enum has just these two values.
            throw new IllegalArgumentException("Unsupported periodic delay: "+delay);
        }

        return TaskExecutor.NO_OP_CANCELLABLE;
    }
}
