/*
 * TaskHandle that ignores every call; its copy methods return the shared TaskExecutor.NULL_TASK
 * instead of new objects.
 */
package net.rim.utility.async;

final class NullTask implements TaskHandle {
	@Override
	public void schedule() {}
	@Override
	public void cancel() {}
	@Override
	public TaskHandle copyWithoutDelay() { return TaskExecutor.NULL_TASK; }
	@Override
	public TaskHandle copyWithDelay() { return TaskExecutor.NULL_TASK; }

	@Override
	public void setDelay(final Delay n) {}
}
