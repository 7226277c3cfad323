package net.rim.utility.executor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

/**
 * A {@link JobExecutor} that supports pausable periodic execution and a
 * simple chaining mechanism.
 */
public class PausableScheduler extends JobExecutor implements Pausable {

  /**
   * Count used for fixed-rate schedules that have no limit.
   */
  private static final int MAX_VALUE_UNUSED = Integer.MAX_VALUE;
  /**
   * The paused state, the accumulated pause time in ms, and the start of the current pause change
   * only under the write lock.
   */
  private boolean paused;
  private long pausedTotal;
  private long pauseStart;
  
  /**
   * clearJobs sets this flag and swaps in a fresh one. Holders of the old instance see it set, and
   * later readers get an unset flag.
   */
  AtomicBoolean stopFlag= new AtomicBoolean();

  /**
   * Instantiate a new {@link PausableScheduler}.
   *
   * @param name           the name of this executor
   * @param lookaheadDelta a {@link TimeSpan} describing how much in advance jobs
   *                       should be handled to the worker thread relative to its
   *                       execution time
   */
  public PausableScheduler(final String name, final TimeSpan lookaheadDelta) {
    super(name, lookaheadDelta);
  }

  /**
   * Instantiate a new {@link PausableScheduler}.
   *
   * @param name the name of this executor
   */
  public PausableScheduler(final String name) {
    super(name);
  }

  /**
   * Schedule periodically with a fixed delay between runs.
   *
   * @param runnable     the object to be executed
   * @param initialDelay the delay for first execution
   * @param period       the delay between runs
   * @return the corresponding {@link PeriodicTask}
   */
  public PeriodicTask scheduleFixedDelay(final Runnable runnable, final TimeSpan initialDelay, final TimeSpan period, final int count) {
    final TimeUnit millis = TimeUnit.MILLISECONDS;
    // Both delays are converted to milliseconds, and the count is passed through unchanged.
    return scheduleFixedDelayMillis(runnable, initialDelay.convertTo(millis), period.convertTo(millis), millis,count);
  }

  /**
   * Schedule periodically with a fixed delay between runs.
   *
   * @param runnable     the object to be executed
   * @param initialDelay the delay for first execution
   * @param period       the delay between runs
   * @param unit         the {@link TimeUnit} for the the initial delay and
   *                     period
   * @return the corresponding {@link PeriodicTask}
   */
  public PeriodicTask scheduleFixedDelayMillis(final Runnable runnable, final long initialDelay, final long period, final TimeUnit unit,int count) {
    final PeriodicTask task = scheduleWithMode(runnable, initialDelay, period, unit, PeriodType.FIXED_DELAY,count);
    // Throws IllegalStateException if the executor has not been started.
    submitJob(task);
    return task;
  }

  /**
   * Schedule a job periodically on a fixed rate.
   *
   * @param runnable     the object to be executed
   * @param initialDelay the delay for first execution
   * @param period       the delay between runs
   * @return the corresponding {@link PeriodicTask}
   */
  public PeriodicTask scheduleFixedRate(final Runnable runnable, final TimeSpan initialDelay, final TimeSpan period) {
    final TimeUnit millis = TimeUnit.MILLISECONDS;
    // A fixed rate with no count limit.
    return scheduleFixedRateMillisCount(runnable, initialDelay.convertTo(millis), period.convertTo(millis), millis,MAX_VALUE_UNUSED);
  }
  
  /**
   * Schedule a job periodically on a fixed rate.
   *
   * @param runnable     the object to be executed
   * @param initialDelay the delay for first execution
   * @param period       the delay between runs
   * @return the corresponding {@link PeriodicTask}
   */
  public PeriodicTask scheduleFixedRateCount(final Runnable runnable, final TimeSpan initialDelay, final TimeSpan period,final int count) {
    final TimeUnit millis = TimeUnit.MILLISECONDS;
    return scheduleFixedRateMillisCount(runnable, initialDelay.convertTo(millis), period.convertTo(millis), millis,count);
  }

  /**
   * Schedule a job periodically on a fixed rate.
   *
   * @param runnable     the object to be executed
   * @param initialDelay the delay for first execution
   * @param period       the period
   * @param unit         the {@link TimeUnit} for the the initial delay and period
   * @return the corresponding {@link PeriodicTask}
   */
  public PeriodicTask scheduleFixedRateMillisCount(final Runnable runnable, final long initialDelay, final long period, final TimeUnit unit,final int count) {
    final PeriodicTask task = scheduleWithMode(runnable, initialDelay, period, unit, PeriodType.FIXED_RATE,count);
    submitJob(task);
    return task;
  }
  
  /**
   * Schedule a job periodically on a fixed rate.
   *
   * @param runnable     the object to be executed
   * @param initialDelay the delay for first execution
   * @param period       the period
   * @param unit         the {@link TimeUnit} for the the initial delay and period
   * @return the corresponding {@link PeriodicTask}
   */
  public PeriodicTask scheduleFixedRateMillis(final Runnable runnable, final long initialDelay, final long period, final TimeUnit unit) {
    return scheduleFixedRateMillisCount(runnable, initialDelay, period, unit, Integer.MAX_VALUE);
  }

  @Override
  public ScheduledBuilder newTask(final Runnable runnable) {
    return new ScheduledBuilder(this,runnable);
  }

  @Override
  public void pause() {
    // The write lock excludes adjustForPause and submissions, which hold the read lock.
    final Lock lock = getLock().writeLock();
    lock.lock();
    try {
      if (paused) {
        return;
      }
      paused = true;
      // The queue is suspended first, so no job is handed out once the pause starts.
      jobQueue.suspend();
      pauseStart = System.currentTimeMillis();
    } finally {
      lock.unlock();
    }
  }

  @Override
  public void resume() {
    final Lock lock = getLock().writeLock();
    lock.lock();
    try {
      if (!paused) {
        return;
      }
      paused = false;
      jobQueue.resume();
      // Time spent paused is added to the total. For example, paused at 10,000 and resumed at
      // 12,500 adds 2,500.
      pausedTotal += System.currentTimeMillis() - pauseStart;
    } finally {
      lock.unlock();
    }

  }

  @Override
  public void clearJobs() {
    // The old flag is set before jobs are cleared, so tasks holding it see the stop during
    // cancellation.
    stopFlag.set(true);
    stopFlag=new AtomicBoolean();
    super.clearJobs();
  }

  /**
   * Factory method for objects to be executed.
   * <p/>
   * Override to customize or extend scheduling capabilities.
   *
   * @param job  the {@link Runnable} that will be executed
   * @param time the delay before the job runs
   * @param unit the {@link TimeUnit} for {@code time}
   * @return the object to be executed
   */
  @Override
  protected PeriodicTask newJob(final Runnable job, final long time, final TimeUnit unit) {
    // A one-shot task: period 0, no mode, count 1. The base constructor also calls this when it
    // builds the queue sentinel, before this class's field initializers have run.
    return scheduleWithMode(job, time, 0, unit, null,1);
  }

  /**
   * Schedule a job using the provided mode.
   *
   * @param runnable the object to be executed
   * @param delay    the delay
   * @param period   the delay between runs
   * @param unit     the {@link TimeUnit} for the the initial delay and period
   * @param mode     the execution mode
   * @return the corresponding {@link PeriodicTask}
   */
  protected PeriodicTask scheduleWithMode(final Runnable runnable, final long delay, final long period, final TimeUnit unit, final PeriodType mode,final int count) {
    return new PeriodicTask(this, runnable, delay, period, unit, mode,count);
  }

  /**
   * Adjusts for pause.
   *
   * @param millis the millis
   * @return the long
   */
  final long adjustForPause(final long millis) {
    // Shifts a timestamp back by the total paused time. The read lock serves the common unpaused
    // case.
    final Lock readLock = getLock().readLock();
    readLock.lock();
    try {
      if (!paused) {
        return millis - pausedTotal;
      }
    } finally {
      readLock.unlock();
    }
    // ReentrantReadWriteLock cannot upgrade a read lock, so the read lock is released first and
    // the paused state is rechecked under the write lock.
    final Lock lock = getLock().writeLock();
    lock.lock();
    try {
      // The pause in progress is folded into the total so the result stays current. pauseStart
      // moves to now so resume does not count that span twice. For example, with a total of 2,500,
      // paused since 20,000, now = 21,000 and millis = 21,000, the total becomes 3,500 and the
      // method returns 17,500.
      if (paused) {
        final long now = System.currentTimeMillis();
        pausedTotal += now - pauseStart;
        pauseStart = now;
      }
      return millis - pausedTotal;
    } finally {
      lock.unlock();
    }
  }
  
  public RepeatableFuture createTask(final Runnable runnable) {
    return newTask(runnable);
  }
}
