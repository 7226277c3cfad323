package net.rim.utility.async;

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Completes the target future with the given value once the expected
 * number of results has arrived. The first failure or timeout completes
 * the target with an exception instead.
 */
public class CountDownFuture implements ResultHolder {
	private final AtomicInteger remaining;
	private final TimedFuture target;
	private final Object value;
	
	public CountDownFuture(
		final int expected,
		final TimedFuture target,
		final Object value
	) {
		this.remaining = new AtomicInteger(expected);
		this.target = target;
		this.value = value;
		if (expected == 0) {
			target.setValue(value);
		}
	}

	@Override
	public void setValue(Object result) {
		if (remaining.decrementAndGet() == 0) {
			target.setValue(value);
		}
	}
	
	@Override
	public void attachListener(TimedFuture future) {
		if (this.cancel()) {
			future.cancel(true);
			target.setException(new TimeoutException());
		}
	}

	@Override
	public void setException(Throwable e) {
		if (this.cancel()) {
			target.setException(e);
		}
	}

	private final boolean cancel() {
		for (;;) {
			final int previous = remaining.get();
			if (previous <= 0) {
				return false;
			}
			if (remaining.compareAndSet(previous, 0)) {
				return true;
			}
		}
	}
}
