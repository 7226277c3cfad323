/*
 * Implements Condition without waiting or waking anything: every await variant returns at once,
 * timed ones report they were signalled in time, and signals do nothing.
 */
package net.rim.utility.executor;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

final class NoOpCondition implements Condition {

	@Override
	public void await() {
		// Ignore
	}

	@Override
	public boolean await(final long time, final TimeUnit unit) {
		// True tells the caller the wait ended before the timeout, though no wait happened.
		return true;
	}

	@Override
	public long awaitNanos(final long nanosTimeout) {
		// Reports the whole timeout as time left; for example, 500 in gives 500 back.
		return nanosTimeout;
	}

	@Override
	public void awaitUninterruptibly() {
		// Ignore
	}

	@Override
	public boolean awaitUntil(final Date deadline) {
		return true;
	}

	@Override
	public void signal() {
		// Ignore
	}

	@Override
	public void signalAll() {
		// Ignore
	}

}
