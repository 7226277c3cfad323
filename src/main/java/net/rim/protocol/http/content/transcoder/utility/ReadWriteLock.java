/*
 * Coordinates threads through one counter guarded by the object's monitor. Each stopWriting adds
 * one and each stopReading takes one away, so a reader starts only after more writes than reads
 * have completed. Writers wait once the counter reaches maxWriters. Separately, at most
 * maxReadersAboutToRead threads may sit between startReading and stopReading. Every start must be
 * paired with its stop.
 */
package net.rim.protocol.http.content.transcoder.utility;

/**
* ReadWriteLock is a class that allow many readers and limited number of writers.
* 
* Any thread that need to update the store should call startWriting() before
* writing, and stopWriting() after writing. Readers call startReading() before
* reading and stopReading() after reading.
*/
public class ReadWriteLock {

	/**
	* Class constructor.
	* ReadWriteLock class constructor.
	* The number of writers is not limited.
	*/
	public ReadWriteLock() {
		// -1 is mapped to Integer.MAX_VALUE, so writers never wait under normal counts.
		this(-1);
	}

	/**
	* Counter raised by stopWriting() and lowered by stopReading(). Readers wait
	* while it is not positive, writers wait while it reaches the maximum number
	* of writers.
	*/
	private volatile int counter;

	/**
	* The number of threads that are about to read the data.
	*/
	private volatile int readersAboutToRead;

	/**
	* Maximum number of readers that about to read.
	*/
	private int maxReadersAboutToRead;

	/**
	* Maximum number of writer.
	*/
	private int maxWriters;

	/**
	* Should notifyAll() be used or notify().
	*/
	private boolean notifyAllWaiters;

	/**
	* Class constructor.
	* ReadWriteLock class constructor that allow user to specifies the maximum
	* number of writers. A value < 1 means the number is not limited.
	* @param maxWriters Maximum number of writers.
	*/
	public ReadWriteLock(int maxWriters) {
		// Uses notifyAll, and through the two-argument constructor allows one reader at a time.
		this(maxWriters, true);
	}

	/**
	* Class constructor.
	* @param maxWriters Maximum number of writers; a value < 1 means no limit.
	* @param maxReadersAboutToRead Maximum number of readers who about to read
	* from the store; a value < 1 means no limit.
	* @param notifyAllWaiters <code>true</code> to use notifyAll(), otherwise
	* notify() is used.
	*/
	public ReadWriteLock(int maxWriters, int maxReadersAboutToRead, boolean notifyAllWaiters) {
		counter = 0;
		// Limits of zero or less become Integer.MAX_VALUE.
		this.maxWriters = maxWriters <= 0 ? Integer.MAX_VALUE : maxWriters;
		this.maxReadersAboutToRead = maxReadersAboutToRead <= 0 ? Integer.MAX_VALUE : maxReadersAboutToRead;
		this.notifyAllWaiters = notifyAllWaiters;
	}

	/**
	* Class constructor.
	* ReadWriteLock class constructor that allow user to specifies the maximum
	* number of writers; at most one reader at a time is about to read.
	* @param maxWriters Maximum number of writers; a value < 1 means no limit.
	* @param notifyAllWaiters A valid of <code>true</code> will notify and wake
	* up all waiters (i.e. will use notifyAll()), otherwise, a value of
	* <code>false</code> will notify only one waiter(i.e. will use notify()).
	*/
	public ReadWriteLock(int maxWriters, boolean notifyAllWaiters) {
		this(maxWriters, 1, notifyAllWaiters);
	}

	/**
	* Notification that reading start.
	* No need to specify the thread. Only used to keep count of the true number
	* of the readers.
	*/
	public synchronized void startReading() throws InterruptedException {
		// Re-checks in a loop because a woken thread may find its unit already taken. For example,
		// with maxWriters 2, two completed writes make counter 2; a reader starts, and its
		// stopReading drops counter to 1 and wakes a waiting writer.
		while (counter <= 0 || readersAboutToRead >= maxReadersAboutToRead) {
			wait();
		}
		// The counter drops only in stopReading, so with a reader limit above one, several readers
		// can start on a single completed write.
		++readersAboutToRead;
	}

	/**
	* Notification that writing start.
	* No need to specify the thread. Only used to keep count of the true number
	* of the writers.
	*/
	public synchronized void startWriting() throws InterruptedException {
		// Changes no state; a write is counted only at stopWriting, so several writers may pass
		// while counter is below the limit.
		while (counter >= maxWriters) {
			wait();
		}
	}

	/**
	* Notification that reading completed.
	*/
	public synchronized void stopReading() {
		// An unpaired call drives both counts below their real values.
		--counter;
		--readersAboutToRead;
		if (notifyAllWaiters) {
			notifyAll();
		}
		else {
			// notify wakes a single waiter, which may be a reader or a writer.
			notify();
		}
	}

	/**
	* Notification that writing completed.
	*/
	public synchronized void stopWriting() {
		++counter;
		if (notifyAllWaiters) {
			notifyAll();
		}
		else {
			notify();
		}
	}

	/**
	 * Not synchronized, so the printed values may come from different moments.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Counter  = ").append(counter).append("\r\n");
		sb.append("NumberOfReadersAboutToRead = ").append(readersAboutToRead).append("\r\n");
		sb.append("MaxNumberOfReadersAboutToRead = ").append(maxReadersAboutToRead).append("\r\n");
		sb.append("MaxNumberOfWriters = ").append(maxWriters).append("\r\n");
		sb.append("NotifyAll = ").append(notifyAllWaiters).append("\r\n");
		return sb.toString();
	}
}
