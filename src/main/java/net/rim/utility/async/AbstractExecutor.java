/*
 * Gives subclasses the convenience scheduling methods by routing each one to the single abstract
 * scheduleWithDelay, so a subclass supplies only that and the lifecycle methods of TaskExecutor.
 */
package net.rim.utility.async;

import java.util.concurrent.TimeUnit;

public abstract class AbstractExecutor implements TaskExecutor {
	protected static final Delay NO_DELAY = new Delay(0, TimeUnit.MILLISECONDS);

	@Override
	public void execute(final Runnable task) {
		// The returned Cancellable is dropped because Executor.execute returns nothing.
		scheduleNow(task);
	}
	@Override
	public Cancellable scheduleNow(final Runnable task) {
		return scheduleWithDelay(task, 0, TimeUnit.MILLISECONDS);
	}
	@Override
	public Cancellable schedule(final Runnable task, final Delay delay) {
		return scheduleWithDelay(task, delay.getTimeValue(), delay.getTimeUnit());
	}
	
	@Override
	public TaskWrapper newTask(final Runnable runnable) {
		return new TaskWrapper(this, runnable);
	}
	/**
	 * The wrapper comes back with its delay set; nothing here starts it.
	 */
	@Override
	public TaskWrapper scheduleTask(final Runnable task, final Delay delay) {
		final TaskWrapper result = newTask(task);
		result.setDelay(delay);
		return result;
	}
}
