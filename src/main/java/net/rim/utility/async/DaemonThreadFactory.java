package net.rim.utility.async;

import java.util.concurrent.ThreadFactory;

/**
 * Makes threads for an EphemeralScheduledExecutor, with the daemon flag fixed at construction.
 */
final class DaemonThreadFactory implements ThreadFactory {
	final EphemeralScheduledExecutor owner;
	private final boolean daemon;
	
	DaemonThreadFactory(
		final EphemeralScheduledExecutor owner,
		final boolean daemon
	) {
		this.owner = owner;
		this.daemon = daemon;
	}
	
	@Override
	public Thread newThread(final Runnable r) {
		final Thread result = new Thread(r);
		// Every thread from one owner gets the same name, taken from the owner's name field.
		result.setName(owner.name);
		result.setDaemon(daemon);
		return result;
	}
}
