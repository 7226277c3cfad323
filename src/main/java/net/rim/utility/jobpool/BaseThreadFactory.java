/*
 * Leaves building each thread to a subclass and supplies only the computed name and the fixed
 * group.
 */
package net.rim.utility.jobpool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factory that names each thread with a prefix and a count starting at 0, e.g.
 * "DefaultJobPool-Thread-0", and puts it in the given thread group.
 */
public abstract class BaseThreadFactory implements ThreadFactory {
  private final String prefix;
  private final ThreadGroup group;
  private final AtomicInteger counter = new AtomicInteger(0);

  protected BaseThreadFactory(final String prefix, final ThreadGroup group) {
    this.prefix = prefix;
    this.group = group;
  }

  @Override
  public Thread newThread(final Runnable r) {
    // getAndIncrement is atomic, so concurrent calls never get the same number; the prefix is used
    // as given, with no separator added.
    return newThread(r, prefix + counter.getAndIncrement(), group);
  }

  /**
   * Creates the thread for the given name and group.
   */
  protected abstract Thread newThread(Runnable r, String name, ThreadGroup group);
}
