package net.rim.utility.jobpool;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Verbose rejection policy that sends a job scheduling message to the logger.
 */
public final class RejectionHandlerWrapper implements RejectedExecutionHandler {
  private final RejectedExecutionHandler delegate;
  final JobPool pool;

  /**
   * Create a new instance.
   * 
   * @param pool
   *          The owning pool.
   * @param h
   *          The handler to delegate to.
   */
  RejectionHandlerWrapper(final JobPool pool, final RejectedExecutionHandler h) {
    this.pool = pool;
    delegate = h;
  }

  /*
   * @see
   * java.util.concurrent.RejectedExecutionHandler#rejectedExecution(java
   * .lang.Runnable, java.util.concurrent.ThreadPoolExecutor)
   */
  @Override
  public void rejectedExecution(final Runnable command, final ThreadPoolExecutor executor) {
    // Capacity is checked for every rejection, tracked or not.
    pool.checkCapacity();
    // Only TrackedFuture tasks reach the log and the delegate handler.
    if (command instanceof TrackedFuture) {
      ((TrackedFuture) command).logScheduling(false);
      delegate.rejectedExecution(command, executor);
    }
  }

}
