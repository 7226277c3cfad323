package net.rim.utility.async;

/**
 * Runs a task for a ScheduledJob and passes anything it throws to the job's executor to be logged.
 */
class TrackedRunnable implements Runnable {
	final ScheduledJob owner;
	final Runnable task;

	TrackedRunnable(
		final ScheduledJob owner,
		final Runnable task
	) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void run() {
		try {
			task.run();
		} catch (Throwable e) {
			owner.executor.logUncaught(e);
		} finally {
			// This is in finally, so activeTasks drops by one even when the task throws.
			owner.executor.activeTasks.decrement(1);
		}
	}
	
	@Override
	public String toString() {
		return task.toString();
	}
}
