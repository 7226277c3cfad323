/*
 * ManagedTask whose every method does nothing, so callers can hold it in place of null; both copy
 * methods return the shared ManagedTasks.NO_OP rather than this instance.
 */
package net.rim.utility.async;

/**
 * Empty task implementation that does not do anything
 */
final class NullFuture implements ManagedTask {
	@Override
	public void schedule() { }
	@Override
	public void cancel() { }
	@Override
	public ManagedTask copyWithoutDelay() { return ManagedTasks.NO_OP; }
	@Override
	public ManagedTask copyWithDelay() { return ManagedTasks.NO_OP; }
	@Override
	public void setDelay(Delay d) { }
	@Override
	public void setTimeout(Delay d) { }
	@Override
	public void setHandler(ScheduleMode h) { }
	@Override
	public void setPriority(int p) { }
	@Override
	public void finish() { }
}
