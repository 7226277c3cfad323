package net.rim.utility.jobpool;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.executor.ResultFuture;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * General purpose tracked future.
 */
public class TrackedFuture extends ResultFuture implements RunnableFuture {
  protected Thread thread;
  protected String threadName;
  /**
   * Creation time until start logging runs, then start time; onFinish resets it to zero.
   */
  protected long timestamp = System.currentTimeMillis();
  protected Job job;
  final JobPool pool;

  /**
   * Create a new instance.
   */
  public TrackedFuture(final JobPool owner, final Callable callable) {
    super(callable);
    pool = owner;
    // job stays null unless the task is a Job, and is passed as is to createAttribute.
    if (callable instanceof Job) job = (Job) callable;
  }

  /**
   * Create a new instance.
   */
  public TrackedFuture(final JobPool owner, final Runnable runnable) {
    // A Runnable's future completes with a null result.
    super(runnable, null);
    pool = owner;
    if (runnable instanceof Job) job = (Job) runnable;
  }

  /**
   * Log that the job was scheduled or rejected.
   * 
   * @param scheduled
   *          True if the job was scheduled, false if it was rejected.
   */
  protected void logScheduling(final boolean scheduled) {
    if (pool.isVerbose() && SharedLogger.isLoggingEnabled(LogService.LEVEL_DEBUG)) {
      final PaneLogAttribute p = pool.createAttribute(job, scheduled ? "ScheduleJob" : "RejectJob");
      pool.populateAttribute(p);
      SharedLogger.log(LogService.LEVEL_DEBUG, p);
    }
  }

  /**
   * Record the thread that starts running the job.
   * 
   * @param starting
   *          The running thread.
   */
  protected void onStart(final Thread starting) {
    thread = starting;
    threadName = starting.getName();
    if (pool.isVerbose() && SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
      final long now = System.currentTimeMillis();
      final PaneLogAttribute p = pool.createAttribute(job, "StartJob");
      p.appendPair("name", starting.getName());
      // Example: created at 1000 ms, started at 1250 ms gives a queue delay of 250.
      p.appendLong("queueDelay(ms)", now - timestamp);
      pool.populateAttribute(p);
      SharedLogger.log(LogService.LEVEL_DEBUG, p);
      timestamp = now;
    }
  }

  /**
   * Log the end of the job and release its thread.
   * 
   * @param error
   *          The error the job failed with, or null.
   */
  protected void onFinish(final Throwable error) {
    if (pool.isVerbose() && SharedLogger.isEnabled(LogService.LEVEL_DEBUG)) {
      final long now = System.currentTimeMillis();
      final long time = now - timestamp;

      final PaneLogAttribute p;
      if (error == null) {
        p = pool.createAttribute(job, "FinishJob");
        // Needs onStart to have run first, so thread is set.
        p.appendPair("name", thread.getName());
      } else {
        p = pool.createAttribute(job, "FailedJob");
        p.appendPair("name", thread.getName());
        p.appendPair("exception", error.getMessage() != null ? error.getMessage() : error.toString());
        // The full stack trace goes out separately at level 100, beside the pane record.
        if (SharedLogger.isEnabled(LogService.LEVEL_ALL)) SharedLogger.log(LogService.LEVEL_ALL, error);
      }

      p.appendLong("timeSpent(ms)", time);
      pool.populateAttribute(p);
      SharedLogger.log(LogService.LEVEL_DEBUG, p);
    }
    ((JobThread) thread).setJobName(null);
    // Clears the tracking state once the run is over.
    timestamp = 0L;
    thread = null;
  }
}
