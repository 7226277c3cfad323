package net.rim.utility.async;

/**
 * Runs the task unless its job has been cancelled,
 * then lets the job reschedule itself
 */
class CancellableRunnable implements Runnable {
	final PeriodicJob holder;
	final Runnable task;

	CancellableRunnable(
		final PeriodicJob holder,
		final Runnable task
	) {
		this.holder = holder;
		this.task = task;
	}

	@Override
	public void run() {
		if (holder.cancelled.get()) {
			return;
		}
		task.run();
		holder.reschedule();
	}

	@Override
	public String toString() {
		return task.toString();
	}
}
