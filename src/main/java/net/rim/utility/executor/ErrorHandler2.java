package net.rim.utility.executor;

/**
 * Handles an error thrown while running an {@link ExecutorTask}.
 */
public interface ErrorHandler2 {

	/**
	 * Receives the task that failed together with what it threw.
	 */
	public void handleError(final ExecutorTask task, final Throwable throwable);
}
