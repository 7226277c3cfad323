package net.rim.utility.async;

public interface Cancellable {
	/**
	 * Attempt to cancel a scheduled job.
	 */
	void cancel();
}
