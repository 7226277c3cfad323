package net.rim.utility.jobpool;

/**
 * Describes a {@link java.lang.Runnable} that has an associated key. This contract allows Runnables
 * that have the same key to be serialized during execution in the {@link KeyedThreadPool}.
 */
public abstract class KeyedTask implements Runnable {
  protected final Object key;
  protected final long creationTime; // milliseconds
  /**
   * Stays -1 until markStart runs; wait and run times mean something only after both marks.
   */
  protected long startTime = -1; // when the job started, milliseconds
  protected long endTime = -1; // when the job finished, milliseconds

  /**
   * Instantiate this task with a key.
   * 
   * @param key
   *          The keying object
   */
  public KeyedTask(final Object key) {
    this.key = key;
    creationTime = System.currentTimeMillis();
  }

  /**
   * @return The key
   */
  public Object getKey() {
    return key;
  }

  /**
   * Mark the start of execution.
   */
  public void markStart() {
    startTime = System.currentTimeMillis();
  }

  /**
   * Mark the end of execution.
   */
  public void markEnd() {
    endTime = System.currentTimeMillis();
  }

  /**
   * @return The run time of the job in milliseconds.
   */
  public long getRunTime() {
    // Example: start 2000, end 2350 gives 350 ms; before markEnd the result is negative.
    return endTime - startTime;
  }

  /**
   * @return The time the job spent waiting for execution in milliseconds.
   */
  public long getWaitTime() {
    // Example: created at 1000, started at 1200 gives 200 ms.
    return startTime - creationTime;
  }
}
