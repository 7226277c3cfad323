package net.rim.utility.jobpool;

import java.util.concurrent.Callable;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * Scheduled executor that logs state transitions and runtimes.
 */
final class VerboseScheduledExecutor extends ScheduledThreadPoolExecutor {
  final DelayedJobPool owner;

  /**
   * Create a new instance.
   * 
   * @param owner
   *          The owning pool.
   * @param corePoolSize
   *          The number of threads to keep.
   * @param factory
   *          The thread factory.
   */
  public VerboseScheduledExecutor(final DelayedJobPool owner, final int corePoolSize, final ThreadFactory factory) {
    // Uses the default rejection handler until setRejectedExecutionHandler is called.
    super(corePoolSize, factory);
    this.owner = owner;
  }

  /*
   * @see
   * java.util.concurrent.ScheduledThreadPoolExecutor#decorateTask(java.lang.
   * Runnable, java.util.concurrent.RunnableScheduledFuture)
   */
  @Override
  protected RunnableScheduledFuture decorateTask(final Runnable runnable, final RunnableScheduledFuture task) {
    // Wrapping is decided when a task is scheduled; tasks scheduled while not verbose stay
    // unwrapped and are never logged, even if verbose is turned on later.
    return owner.isVerbose() ? new TrackedScheduledFuture(owner, runnable, task) : task;
  }

  /*
   * @see
   * java.util.concurrent.ScheduledThreadPoolExecutor#decorateTask(java.util
   * .concurrent.Callable, java.util.concurrent.RunnableScheduledFuture)
   */
  @Override
  protected RunnableScheduledFuture decorateTask(final Callable callable, final RunnableScheduledFuture task) {
    // Same rule as for a Runnable.
    return owner.isVerbose() ? new TrackedScheduledFuture(owner, callable, task) : task;
  }

  /*
   * @see java.util.concurrent.ThreadPoolExecutor#beforeExecute
   */
  @Override
  protected void beforeExecute(final Thread thread, final Runnable runnable) {
    // delegate
    if (runnable instanceof TrackedScheduledFuture) {
      ((TrackedScheduledFuture) runnable).onStart(thread);
    }
    // super
    super.beforeExecute(thread, runnable);
  }

  /*
   * @see java.util.concurrent.ThreadPoolExecutor#afterExecute
   */
  @Override
  protected void afterExecute(final Runnable runnable, final Throwable throwable) {
    // super
    super.afterExecute(runnable, throwable);
    // tracked
    if (runnable instanceof TrackedScheduledFuture) {
      ((TrackedScheduledFuture) runnable).onFinish(throwable);
    }
  }

  /*
   * @see
   * java.util.concurrent.ThreadPoolExecutor#setRejectedExecutionHandler
   */
  @Override
  public void setRejectedExecutionHandler(final RejectedExecutionHandler h) {
    // Each handler set here is wrapped so rejections also check capacity and log.
    super.setRejectedExecutionHandler(new RejectionHandlerWrapper(owner, h));
  }
}
