/*
 * Counts units passed from writers to readers under the object's monitor. A writer calls
 * awaitWritable, then produces, then calls releaseWrite to raise counter. A reader calls
 * acquireRead, which waits until counter is above zero and a reader slot is free, then consumes
 * and calls releaseRead to lower both counts. Each release wakes either one waiter or all of them,
 * and woken callers recheck their loop condition.
 */
package torbeto.mirrim.gateway;

public class ReadWriteCounter {

	private volatile int counter = 0;
	private volatile int readersAboutToRead = 0;
	private int maxWriters = 0;
	private int maxReadersAboutToRead = 1;
	private boolean notifyAll = false;

	public ReadWriteCounter() {
		this(-1);
	}

	public ReadWriteCounter(int maxWriters) {
		this(maxWriters, true);
	}

	public ReadWriteCounter(int maxWriters, boolean notifyAll) {
		this(maxWriters, 1, notifyAll);
	}

	public ReadWriteCounter(int maxWriters, int maxReadersAboutToRead,
			boolean notifyAll) {
		// A limit of zero or less means unlimited. The default constructor passes -1, which allows
		// Integer.MAX_VALUE writers and one reader at a time. Example: with maxWriters 2, two
		// releaseWrite calls bring counter to 2, and awaitWritable then blocks until a
		// releaseRead.
		this.maxWriters = maxWriters <= 0 ? Integer.MAX_VALUE : maxWriters;
		this.maxReadersAboutToRead = maxReadersAboutToRead <= 0 ? Integer.MAX_VALUE
				: maxReadersAboutToRead;
		this.notifyAll = notifyAll;
	}

	// Getting the lock
	public synchronized void acquireRead() throws InterruptedException {
		while (counter <= 0 || readersAboutToRead >= maxReadersAboutToRead) { //$JL-TIS$
			wait();
		}
		readersAboutToRead++;
	}

	// Write wanting to check if it may write
	public synchronized void awaitWritable() throws InterruptedException {
		while (counter >= maxWriters) {//$JL-TIS$
			wait();
		}
	}

	// Releasing the lock
	public synchronized void releaseRead() {
		counter--;
		readersAboutToRead--;
		if (notifyAll) {
			notifyAll();
		}
		else {
			// Readers and writers wait on the same monitor, so the one thread woken here may be of
			// either kind.
			notify();
		}
	}

	// Releasing the lock
	public synchronized void releaseWrite() {
		counter++;
		if (notifyAll) {
			notifyAll();
		}
		else {
			notify();
		}
	}

	public String toString() {
		StringBuffer toStringOutput = new StringBuffer();
		toStringOutput.append("Counter  = ").append(counter).append("\r\n");
		toStringOutput.append("NumberOfReadersAboutToRead = ").append(
				readersAboutToRead).append("\r\n");
		toStringOutput.append("MaxNumberOfReadersAboutToRead = ").append(
				maxReadersAboutToRead).append("\r\n");
		toStringOutput.append("MaxNumberOfWriters = ").append(maxWriters)
				.append("\r\n");
		toStringOutput.append("NotifyAll = ").append(notifyAll)
				.append("\r\n");
		return toStringOutput.toString();
	}
}
