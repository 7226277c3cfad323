package net.rim.utility.jobpool;

import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A named group of job pools.
 */
public enum PoolGroup {
  BMS, ALL;

  /**
   * Each constant keeps its own pools; registering a pool twice counts it twice.
   */
  private final Queue queues = new ConcurrentLinkedQueue();

  /**
   * @param str
   *          The group name.
   * @return The group with the given name.
   */
  public static PoolGroup fromString(final String str) {
    // Unknown or null names throw, as Enum.valueOf does.
    return Enum.valueOf(PoolGroup.class, str);
  }

  /**
   * @return The sum of {@link JobPool#getActiveCount()} over the pools of this group.
   */
  public int getPendingTotal() {
    int total = 0;
    // Iterates a concurrent queue, so pools registered meanwhile may or may not be counted.
    for (final Iterator it = queues.iterator(); it.hasNext();) {
      final JobPool p = (JobPool) it.next();
      total += p.getActiveCount();
    }
    return total;
  }

  /**
   * @return The sum of {@link JobPool#getQueueSize()} over the pools of this group.
   */
  public int getActiveTotal() {
    int total = 0;
    for (final Iterator it = queues.iterator(); it.hasNext();) {
      final JobPool p = (JobPool) it.next();
      total += p.getQueueSize();
    }
    return total;
  }

  /**
   * Add a pool to the group.
   * 
   * @param pool
   *          The pool to add.
   */
  public void register(final JobPool pool) {
    // Pools are never removed; the totals include every pool ever registered.
    queues.add(pool);
  }
}
