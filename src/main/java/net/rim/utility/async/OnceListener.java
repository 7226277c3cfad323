/*
 * Wraps a ResultHolder so only the first of attachListener, setException or setValue reaches the
 * delegate, and later calls on any of the three are dropped. After forwarding, it takes the
 * Cancellable out of the shared reference and cancels it.
 */
package net.rim.utility.async;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Forwards only the first outcome to the delegate and then
 * cancels the pending cancellable, if any
 */
class OnceListener implements ResultHolder {
	private final AtomicBoolean completed;
	final ResultHolder delegate;
	final AtomicReference cancellable;
	final ListenableFutureTask owner;
	
	OnceListener(
		final ListenableFutureTask owner,
		final ResultHolder delegate,
		final AtomicReference cancellable
	) {
		this.owner = owner;
		this.delegate = delegate;
		this.cancellable = cancellable;
		this.completed = new AtomicBoolean();
	}

	@Override
	public void attachListener(TimedFuture listener) {
		// compareAndSet lets just the first caller through even when threads race.
		if (completed.compareAndSet(false, true)) {
			delegate.attachListener(listener);
			releaseCancellable();
		}
	}
	
	@Override
	public void setException(Throwable e) {
		if (completed.compareAndSet(false, true)) {
			delegate.setException(e);
			releaseCancellable();
		}
	}
	
	@Override
	public void setValue(Object result) {
		if (completed.compareAndSet(false, true)) {
			delegate.setValue(result);
			releaseCancellable();
		}
	}
	
	private final void releaseCancellable() {
		// getAndSet(null) empties the reference, so the Cancellable is cancelled at most once even
		// if another holder uses the same reference.
		final Cancellable scheduler = (Cancellable)cancellable.getAndSet(null);
		if (scheduler != null) {
			scheduler.cancel();
		}
	}
}
