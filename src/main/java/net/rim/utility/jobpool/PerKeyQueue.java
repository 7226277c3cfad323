package net.rim.utility.jobpool;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queue of jobs for one key. A job added while the queue is idle is executed at once; later jobs
 * wait here until the running one finishes.
 */
class PerKeyQueue extends LinkedBlockingQueue {

  private static final long serialVersionUID = 562878988635825144L;
  /**
   * True from the moment a job is handed to the executor until reset marks the key idle.
   */
  private boolean running = false;
  final KeyedThreadPool executor;

  /**
   * Create a new instance.
   * 
   * @param pool
   *          The pool that executes the jobs.
   */
  PerKeyQueue(final KeyedThreadPool pool) {
    super();
    executor = pool;
  }

  /**
   * Mark the queue as free
   */
  final void reset() {
    running = false;
  }

  /*
   * @see java.util.AbstractQueue#add
   */
  @Override
  public boolean add(final Object e) {
    synchronized (this) {
      // Check and set under the queue's lock so only one of several concurrent adders dispatches;
      // the rest wait here. The element must be a Runnable.
      if (running) return super.add(e);
      // not running, pass out
      running = true;
    }
    // execute the job
    executor.execute((Runnable) e);
    return true;
  }
}
