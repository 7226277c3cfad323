package net.rim.utility.jobpool;

/**
 * Thread factory that creates {@link JobThread}s for a job pool.
 */
public class PoolThreadFactory extends BaseThreadFactory {
  final JobPool pool;

  /**
   * Create a new instance.
   * 
   * @param owner
   *          The owning pool.
   * @param prefix
   *          The thread name prefix.
   * @param group
   *          The thread group.
   */
  public PoolThreadFactory(final JobPool owner, final String prefix, final ThreadGroup group) {
    super(prefix, group);
    pool = owner;
  }

  /*
   * @see BaseThreadFactory#newThread
   */
  @Override
  protected Thread newThread(final Runnable r, final String name, final ThreadGroup group) {
    // Every thread is a JobThread, because TrackedFuture.onFinish casts the running thread to
    // JobThread.
    return new JobThread(group, r, name);
  }
}
