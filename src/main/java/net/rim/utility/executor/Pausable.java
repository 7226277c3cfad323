package net.rim.utility.executor;

/**
 * A {@link ManagedExecutor} type that is also pausable.
 */
public interface Pausable extends ManagedExecutor {

  /**
   * Shared placeholder task handle.
   */
  final RepeatableFuture IMMEDIATE = new NullHandle();

  /**
   * Pause execution. No effect if the executor is already paused.
   */
  void pause();

  /**
   * Resume execution. No effect if the executor is not paused.
   */
  void resume();

  /**
   * Creates an unscheduled task.
   *
   * @param r the task to execute
   * @return an unscheduled task
   */
  RepeatableFuture createTask(Runnable r);
}
