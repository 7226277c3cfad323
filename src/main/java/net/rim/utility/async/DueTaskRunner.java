/*
 * Runs each job in the owner's job set whose delay has passed, stopping at the first one still
 * pending.
 */
package net.rim.utility.async;

final class DueTaskRunner implements Runnable {
	final EphemeralScheduledExecutor owner;

	DueTaskRunner(final EphemeralScheduledExecutor owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			if (owner.jobs.isEmpty()) {
				return;
			}
			long now = System.currentTimeMillis();
			do {
				final DelayedJob pending = (DelayedJob)owner.jobs.first();
				if (pending.delayFrom(now) > 0L) {
					return;
				}
				// Only a caller whose remove succeeds dispatches, so a job taken by another thread
				// is not run twice.
				if (owner.jobs.remove(pending)) {
					owner.dispatch(pending.getTask());
				}
			} while (!owner.jobs.isEmpty());
		} catch (Throwable e) {
			owner.logUncaught(e);
		}
	}
}
