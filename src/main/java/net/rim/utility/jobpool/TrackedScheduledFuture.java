package net.rim.utility.jobpool;

import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Scheduling, delay, ordering and periodic runs go to the executor's own future; a one-shot job runs
 * through this future so its result is set here. This class adds start and finish logging around it.
 */
class TrackedScheduledFuture extends TrackedFuture implements RunnableScheduledFuture {
  private final RunnableScheduledFuture delegate;
  final DelayedJobPool owner;

  /**
   * Create a new instance.
   */
  public TrackedScheduledFuture(final DelayedJobPool pool, final Callable callable, final RunnableScheduledFuture delegate) {
    super(pool, callable);
    owner = pool;
    this.delegate = delegate;
  }

  /**
   * Create a new instance.
   */
  public TrackedScheduledFuture(final DelayedJobPool pool, final Runnable runnable,
    final RunnableScheduledFuture delegate) {
    super(pool, runnable);
    owner = pool;
    this.delegate = delegate;
  }

  /*
   * @see java.util.concurrent.Future#cancel
   */
  @Override
  public boolean cancel(final boolean mayInterruptIfRunning) {
    // Both futures are cancelled. A one-shot job runs through this future, so the result is true
    // only when both were still pending.
    final boolean cancelled = super.cancel(mayInterruptIfRunning);
    return delegate.cancel(mayInterruptIfRunning) && cancelled;
  }

  /*
   * @see java.util.concurrent.RunnableScheduledFuture#isPeriodic
   */
  @Override
  public boolean isPeriodic() {
    return delegate.isPeriodic();
  }

  /*
   * @see java.util.concurrent.Delayed#getDelay
   */
  @Override
  public long getDelay(final TimeUnit unit) {
    return delegate.getDelay(unit);
  }

  /*
   * @see java.lang.Comparable#compareTo
   */
  public int compareTo(final Delayed o) {
    return delegate.compareTo(o);
  }

  /*
   * @see java.lang.Runnable#run
   */
  @Override
  public void run() {
    // A periodic job runs through the delegate, which handles rescheduling; a one-shot job runs
    // through this future so that callers waiting on it see the result.
    if (delegate.isPeriodic()) {
      delegate.run();
    } else {
      super.run();
    }
  }

  /*
   * @see TrackedFuture#onStart
   */
  @Override
  protected void onStart(final Thread starting) {
    thread = starting;
    threadName = starting.getName();

    // No queue delay is logged here, unlike TrackedFuture.onStart; the timestamp reset below lets
    // onFinish report time from start.
    if (owner.isVerbose() && SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
      final long now = System.currentTimeMillis();
      final PaneLogAttribute p = owner.createAttribute(job, "StartJob");
      p.appendPair("name", starting.getName());
      owner.populateAttribute(p);
      SharedLogger.log(LogService.LEVEL_DEBUG, p);
      timestamp = now;
    }
  }

  @Override
  public int compareTo(final Object o) {
    // Raw Comparable entry point; a non-Delayed argument throws ClassCastException.
    return compareTo((Delayed) o);
  }
}
