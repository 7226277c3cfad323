package net.rim.utility.async;

/**
 * Cancellable that does nothing when cancelled
 */
final class NoOpCancellable implements Cancellable {
	@Override
	public void cancel() { }
}
