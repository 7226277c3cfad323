package net.rim.utility.jobpool;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Extends the standard ThreadPoolExecutor to allow serialization based on a key.
 * 
 * Jobs with the same key run one after another, while jobs with different keys run in parallel.
 */
public final class KeyedThreadPool extends ThreadPoolExecutor {
  /**
   * Key to its PerKeyQueue. A key stays while its jobs run or wait; with dropIdleKeys it is
   * removed once its queue drains.
   */
  private ConcurrentHashMap keyQueues;
  private boolean dropIdleKeys = false; // drop idle keys, otherwise leave them in place

  /**
   * Read lock for enqueue, so many callers can add at once; write lock for the hand-off in
   * afterExecute and for removeKey, so no queue is reset or removed while an add to it is under
   * way.
   */
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
  private final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
  private final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

  /**
   * Add a job using its key.
   *
   * @param r
   * Runnable to schedule for execution.
   */
  public void enqueue(final KeyedTask r) {
    // A fresh queue is built on every call and kept only if the key has none yet.
    final PerKeyQueue queue = new PerKeyQueue(this);

    readLock.lock();
    try {
      // The first job for a key runs at once through the new queue; later jobs go through the
      // existing queue, which runs them at once only if it is idle.
      final PerKeyQueue existing = (PerKeyQueue) keyQueues.putIfAbsent(r.getKey(), queue);
      if (null != existing) {
        existing.add(r);
      } else { // new queue
        queue.add(r);
      }
    } finally {
      readLock.unlock();
    }
  }

  /*
   * @see java.util.concurrent.ThreadPoolExecutor#beforeExecute
   */
  @Override
  protected void beforeExecute(final Thread thread, final Runnable runnable) {
    // Every task must be a KeyedTask; a failed cast or other exception is swallowed so it cannot
    // end the worker.
    try {
      ((KeyedTask) runnable).markStart();
      super.beforeExecute(thread, runnable);
    } catch (Exception ex) {
      // ignored
    }
  }

  /*
   * @see java.util.concurrent.ThreadPoolExecutor#afterExecute
   */
  @Override
  protected void afterExecute(final Runnable runnable, final Throwable throwable) {
    try {
      super.afterExecute(runnable, throwable);

      // A runnable that is not a KeyedTask fails here and skips the hand-off.
      final KeyedTask task = (KeyedTask) runnable;
      task.markEnd();

      final Object key = task.getKey();
      // No queue means the key was removed, for example by removeKey, so nothing follows.
      final PerKeyQueue queue = (PerKeyQueue) keyQueues.get(key);
      if (null != queue) {
        writeLock.lock();
        try {
          // take the next item
          final KeyedTask next = (KeyedTask) queue.poll();
          if (null != next) {
            // The queue stays marked running while the next job goes straight to the pool's work
            // queue.
            super.execute(next); // feed them the next
          } else if (dropIdleKeys) {
            // everyone is free, and we are not recycling
            keyQueues.remove(key);
          } else {
            // free the queue
            queue.reset();
          }
        } finally {
          writeLock.unlock();
        }
      }
    } catch (Exception ex) {
      // ignored
    }
  }

  /**
   * Constructor.
   * 
   * @param corePoolSize
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param maximumPoolSize
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param keepAliveTime
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param unit
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param workQueue
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param dropIdleKeys
   *          Set to true if per-key queues should be dropped when empty.
   */
  public KeyedThreadPool(final int corePoolSize, final int maximumPoolSize, final long keepAliveTime,
    final TimeUnit unit, final BlockingQueue workQueue, final boolean dropIdleKeys) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    this.dropIdleKeys = dropIdleKeys;
    keyQueues = new ConcurrentHashMap();
  }

  /**
   * Constructor.
   * 
   * @param corePoolSize
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param maximumPoolSize
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param keepAliveTime
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param unit
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param workQueue
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param handler
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param dropIdleKeys
   *          Set to true if per-key queues should be dropped when empty.
   */
  public KeyedThreadPool(final int corePoolSize, final int maximumPoolSize, final long keepAliveTime,
    final TimeUnit unit, final BlockingQueue workQueue, final RejectedExecutionHandler handler,
    final boolean dropIdleKeys) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
    this.dropIdleKeys = dropIdleKeys;
    keyQueues = new ConcurrentHashMap();
  }

  /**
   * Constructor.
   * 
   * @param corePoolSize
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param maximumPoolSize
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param keepAliveTime
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param unit
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param workQueue
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param threadFactory
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param dropIdleKeys
   *          Set to true if per-key queues should be dropped when empty.
   */
  public KeyedThreadPool(final int corePoolSize, final int maximumPoolSize, final long keepAliveTime,
    final TimeUnit unit, final BlockingQueue workQueue, final ThreadFactory threadFactory, final boolean dropIdleKeys) {
    // Rejection here is AbortPolicy, so a rejected job throws RejectedExecutionException to the
    // caller.
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, new ThreadPoolExecutor.AbortPolicy());
    this.dropIdleKeys = dropIdleKeys;
    keyQueues = new ConcurrentHashMap();
  }

  /**
   * Constructor.
   * 
   * @param corePoolSize
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param maximumPoolSize
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param keepAliveTime
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param unit
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param workQueue
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param threadFactory
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param handler
   *          {@link java.util.concurrent.ThreadPoolExecutor}
   * @param dropIdleKeys
   *          Set to true if per-key queues should be dropped when empty.
   */
  public KeyedThreadPool(final int corePoolSize, final int maximumPoolSize, final long keepAliveTime,
    final TimeUnit unit, final BlockingQueue workQueue, final ThreadFactory threadFactory,
    final RejectedExecutionHandler handler, final boolean dropIdleKeys) {
    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    this.dropIdleKeys = dropIdleKeys;
    keyQueues = new ConcurrentHashMap();
  }

  /**
   * Constructor.
   * 
   * @param numKeys
   *          The core and maximum pool size.
   * @param threadFactory
   *          ThreadFactory to assign.
   */
  public KeyedThreadPool(final int numKeys, final ThreadFactory threadFactory) {
    // Core and maximum size both numKeys, no idle timeout, an unbounded work queue, and idle keys
    // dropped.
    this(numKeys, numKeys, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), threadFactory, true);
  }

  /**
   * @return The total number of jobs queued, including those waiting on a key.
   */
  public long getTotalQueued() {
    long total = 0;

    // add up all of the jobs waiting in their key queues
    if (null != keyQueues) {
      for (final Iterator i = keyQueues.entrySet().iterator(); i.hasNext();) {
        final Map.Entry e = (Map.Entry) i.next();
        // Counts jobs waiting behind a running job of the same key; a key's running job is in
        // neither count. Sizes are read without locking, so the total is a snapshot.
        total += ((PerKeyQueue) e.getValue()).size();
      }
      // add in the ready jobs
      total += getQueue().size();
    }

    return total;
  }

  /**
   * @param key
   *          The key for which to fetch the queue depth.
   * @return The number of jobs queued for the given key.
   */
  public long getQueuedCount(final Object key) {

    if (null == keyQueues) { return 0; }
    final PerKeyQueue queue = (PerKeyQueue) keyQueues.get(key);
    // Counts waiting jobs only, so a key whose job runs with nothing behind it reports 0.
    return null == queue ? 0 : queue.size();
  }

  /**
   * Remove a key and its associated queue. This method should be used with great circumspection as
   * the ongoing execution of the queue may be orphaned.
   * 
   * @param key
   *          The key to remove
   */
  public void removeKey(final Object key) {
    writeLock.lock();
    try {
      // Jobs still waiting in the removed queue are no longer handed to the pool, and the next
      // enqueue for the key starts a new queue that runs at once, even while an earlier job for
      // the key is still running.
      keyQueues.remove(key);
    } finally {
      writeLock.unlock();
    }
  }
}
