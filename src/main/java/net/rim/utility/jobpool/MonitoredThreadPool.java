package net.rim.utility.jobpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

/**
 * Thread pool with logging trackers attached. Contains a reference to the owning job pool.
 */
public class MonitoredThreadPool extends ThreadPoolExecutor {
  // enclosing class
  final JobPool pool;

  // *** Construction ***
  public MonitoredThreadPool(final JobPool owner, final int corePoolSize, final int maximumPoolSize,
    final long keepAliveTime, final TimeUnit unit, final BlockingQueue queue,
    final ThreadFactory factory) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, queue, factory);
    pool = owner;
  }

  // *** Overrides ***

  /*
   * @see java.util.concurrent.ThreadPoolExecutor#execute
   */
  @Override
  public void execute(final Runnable command) {
    // wrap in logging future
    final TrackedFuture task = new TrackedFuture(pool, command);
    // schedule under the pool's read lock
    final Lock lock = pool.lock.readLock();
    // Submission holds the pool's read lock, so it cannot overlap work the owner does under the
    // write lock.
    lock.lock();
    try {
      // Every command is wrapped, so beforeExecute and afterExecute always see a TrackedFuture.
      super.execute(task);
    } finally {
      lock.unlock();
    }
    // warn
    pool.checkCapacity();
    // Logged as scheduled only after execute returns; a rejection that throws from execute skips
    // this line.
    task.logScheduling(true);
  }

  /*
   * @see
   * java.util.concurrent.ThreadPoolExecutor#setRejectedExecutionHandler
   */
  @Override
  public void setRejectedExecutionHandler(final RejectedExecutionHandler handler) {
    // wrap in handler that logs capacity warnings
    super.setRejectedExecutionHandler(new RejectionHandlerWrapper(pool, handler));
  }

  /*
   * @see java.util.concurrent.ThreadPoolExecutor#beforeExecute
   */
  @Override
  protected void beforeExecute(final Thread thread, final Runnable runnable) {
    // delegate
    ((TrackedFuture) runnable).onStart(thread);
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
    ((TrackedFuture) runnable).onFinish(throwable);
  }
}
