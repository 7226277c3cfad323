package net.rim.utility.jobpool;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class treats the internal executor as a scheduled thread pool and adds
 * delayed execution functionality. The queue length here is reported as
 * MAX_INT and cannot be changed.
 * Wrap logging around scheduled futures for verbose execution.
 */
public class DelayedJobPool extends JobPool {

  /**
   * Default pool size.
   */
  private static final int DEFAULT_POOL_SIZE = 5;

  /**
   * Default delayed instance.
   */
  private final static DelayedJobPool DEFAULT_INSTANCE = new DelayedJobPool("DefaultDelayed");

  static {
    // Static fields are initialised in order, so DEFAULT_INSTANCE exists when its size is set
    // here.
    DEFAULT_INSTANCE.setPoolSize(DEFAULT_POOL_SIZE);
  }

  /**
   * @return The default job pool.
   */
  public static DelayedJobPool getDefault2() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Create a new instance.
   * 
   * @param name
   *          The pool name.
   */
  public DelayedJobPool(final String name) {
    super(name);
  }

  /**
   * Add a new task that will execute after the given delay.
   * 
   * @param runnable
   *          The task to run.
   * @param delay
   *          The delay before running.
   * @param unit
   *          The time unit of the delay.
   */
  public ScheduledFuture scheduleDelayed(final Runnable runnable, final long delay, final TimeUnit unit) {
    // With verbose on, the executor wraps the task for logging when it is scheduled.
    return getExecutor().schedule(runnable, delay, unit);
  }

  /**
   * Wrap the {@link ScheduledThreadPoolExecutor#scheduleWithFixedDelay} method
   * for the delayed pools.
   * 
   * @param runnable
   *          The task to run.
   * @param delay
   *          The delay before the first run.
   * @param period
   *          The delay between the end of one run and the start of the next.
   * @param unit
   *          The time unit of both delays.
   */
  public ScheduledFuture scheduleWithFixedDelay(final Runnable runnable, final long delay, final long period,
    final TimeUnit unit) {
    // The first run starts after delay, each later run period after the previous one ends; if a
    // run throws, later runs stop.
    return getExecutor().scheduleWithFixedDelay(runnable, delay, period, unit);
  }

  /**
   * Submit a task for immediate execution.
   * 
   * @param runnable
   *          The task to run.
   */
  public Future submit(final Runnable runnable) {
    // The scheduled executor runs a submitted task as a schedule with zero delay.
    return getExecutor().submit(runnable);
  }

  /**
   * Wrap the {@link ScheduledThreadPoolExecutor#purge} method for the delayed
   * pools.
   */
  public void purge() {
    // Removes cancelled tasks from the work queue.
    getExecutor().purge();
  }

  /*
   * @see JobPool#setQueueLength
   */
  @Override
  public void setQueueLength(final int queueLength) {
    // ignore
  }

  /*
   * @see JobPool#getQueueLength()
   */
  @Override
  public int getQueueLength() {
    // The scheduled executor's queue is unbounded, so the length is fixed at the largest int.
    return Integer.MAX_VALUE;
  }

  /*
   * @see JobPool#getExecutor
   */
  @Override
  public ScheduledThreadPoolExecutor getExecutor() {
    return (ScheduledThreadPoolExecutor) super.getExecutor();
  }

  /*
   * @see JobPool#createExecutor
   */
  @Override
  protected ScheduledThreadPoolExecutor createExecutor() {
    // The core size is read from getPoolSize when the executor is built; threads are JobThreads
    // named from the pool name plus "-Thread-".
    return new VerboseScheduledExecutor(this, getPoolSize(), new PoolThreadFactory(this, getName() + "-Thread-",
      getThreadGroup()));
  }
}
