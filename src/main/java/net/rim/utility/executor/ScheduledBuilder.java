package net.rim.utility.executor;

/**
 * Chained builder for {@link ScheduledJob} objects.
 */
public class ScheduledBuilder extends ChainedTask implements RepeatableFuture {

 	private TimeSpan delayProvider;
 	private PeriodType mode = PeriodType.FIXED_DELAY;
 	/**
 	 * A count of 1 means a single run. Values above 1 run periodically, and values of 0 or less
 	 * schedule nothing.
 	 */
 	private int count = 1;
 	final PausableScheduler scheduler;
 	
 	
 /**
  * Instantiates a new {@code ScheduledBuilder} with no prior dependency on another task.
  * @param scheduler the scheduler that runs the task
  * @param runnable the task this object wraps
  */
	protected ScheduledBuilder(PausableScheduler scheduler, final Runnable runnable) {
		super(scheduler, runnable);
		this.scheduler = scheduler;
	}
	

	/**
	 * Instantiates a new {@code ScheduledBuilder}.
	 *
	 * @param scheduler   the scheduler that runs the task
	 * @param other       the builder to copy from
	 * @param copyTrigger <code>true</code> to also copy the period, period type
	 *                    and count of {@code other}
	 */
	protected ScheduledBuilder(PausableScheduler scheduler, final ScheduledBuilder other,
			final boolean copyTrigger) {
		super(scheduler, other, copyTrigger);
		this.scheduler=scheduler;
		// Without copyTrigger the copy keeps the defaults: no period, FIXED_DELAY, and a count of
		// 1.
		if (copyTrigger) {
			this.delayProvider = other.delayProvider;
			this.mode = other.mode;
			this.count = other.count;
		}
	}
	
	
	@Override
	public void setPeriod(final TimeSpan delayProvider) {
		this.delayProvider = delayProvider;
	}

	@Override
	public void setPeriodType(final PeriodType type) {
		mode = type;
	}

	@Override
	public void setCount(final int count) {
		this.count = count;
	}

	@Override
	public void restart() {
		// Setting the count to Integer.MAX_VALUE sends the next scheduleTask down the periodic
		// branch with an effectively unbounded count.
		count=Integer.MAX_VALUE;
	}

	@Override
	public ScheduledBuilder copy() {
		return new ScheduledBuilder(scheduler, this,false);
	}

	@Override
	public ScheduledBuilder copyWithDelay() {
		return new ScheduledBuilder(scheduler, this,true);
	}
	
	

	/**
	 * Schedules the wrapped job on the scheduler, once or periodically,
	 * according to the count and period type of this builder.
	 *
	 * @return a handle to cancel the scheduled job
	 */
	@Override
	protected Cancellable scheduleTask() {
		Runnable runnable = getRunnable();
		if (runnable == null) {
			throw new IllegalArgumentException("Job cannot be null");
		}
		
		TimeSpan delay = getDelay();
		// A missing delay means run as soon as possible.
		if (delay==null) {
			delay = BaseExecutor.ZERO_DELAY;
		}
		final int count = this.count;
		if (count == 1) {
			return scheduler.schedule(runnable, delay);
		} else if (count > 1) {
			// For counts above 1, setPeriod must have been called. The scheduler calls convertTo
			// on this period, so a null period throws NullPointerException there.
			final TimeSpan period = delayProvider;
			if (mode == PeriodType.FIXED_RATE) {
				return scheduler.scheduleFixedRateCount(runnable, delay, period, count);
			} else if (mode == PeriodType.FIXED_DELAY) {
				return scheduler.scheduleFixedDelay(runnable, delay, period, count);
			} else {
				// Reached only when the mode was set to null.
				throw new IllegalArgumentException("Unsupported periodic delay: " + period);
			}
		} else {
			// Nothing to run
			return ManagedExecutor.NOOP_CANCELLABLE;
		}
	}
	
	


}
