/*
 * Counting semaphore on the object's monitor: acquire blocks until the permit count is positive
 * and then takes one, and release adds one and wakes a single waiter.
 */
package net.rim.protocol.http.content.transcoder.utility;

/**
 * <P>
 * Semaphore is a class that offers a very low-level (and very simple)
 * synchronization mechanism.
 * </p>
 * 
 * <P>
 * The Semaphore manages one or more &quot;permits&quot;. Such a permit can be
 * used to allow only a certain number of threads to execute a specified block
 * of code. For example, in order to have only three threads executing a block
 * of code at the same time, we can create a Semaphore with "3" permits and
 * assign each thread a permit.
 * </p>
 * 
 */

public final class Semaphore {

	/**
	 * Constructs a <code>Semaphore</code> with none of the available
	 * permits.
	 */
	public Semaphore() {
		// Starts with zero permits, so the first acquire blocks until a release.
		this(0);
	}

	/**
	 * Constructs a <code>Semaphore</code> with the specified number of
	 * available permits.
	 * 
	 * @param permits -
	 *            the initial number of permits available
	 */
	public Semaphore(int permits) {
		// A negative start count is rejected; release has no upper bound.
		if (permits < 0) {
			throw new IllegalArgumentException();
		}
		m_permits = permits;
	}

	/**
	 * Increments the number of available permits by one.
	 */
	public synchronized void release() {
		++m_permits;
		// Waking one waiter is enough because only one permit was added.
		notify();
	}

	/**
	 * Acquires a permit. If no permit is available it waits the permit becomes
	 * available.
	 * 
	 */
	public synchronized void acquire() {
		// Loops because a woken thread may find the permit already taken.
		while (m_permits <= 0) {
			try {
				// Interrupts are swallowed, so an interrupt cannot cancel a waiting acquire.
				wait();
			} catch (InterruptedException ie) {
				// Swallow
			}
		}
		m_permits--;
	}

	private int m_permits;
}
