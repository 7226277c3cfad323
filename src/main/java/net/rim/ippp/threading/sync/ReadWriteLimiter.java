package net.rim.ippp.threading.sync;

/**
 * Counter-based limiter: readers wait for a positive counter and a free reader
 * slot, writers wait while the counter is at the writer maximum.
 */

public class ReadWriteLimiter {
	/**
	 * Current number of permits
	 */
	private volatile int permits = 0;

	private volatile int activeReaders;
	/**
	 * Maximum number of readers that can read at a time
	 */
	private int maxReaders;

	private int maxWriters;

	private boolean notifyAll;

	public ReadWriteLimiter() {
		this(-1);
	}

	public ReadWriteLimiter(int maxWriters) {
		this(maxWriters, true);
	}

	public ReadWriteLimiter(int maxWriters, int maxReaders, boolean notifyAll) {
		// Zero or negative limits mean no limit. The no-argument constructor gives unlimited
		// writers and one reader.
		this.maxWriters = (maxWriters > 0) ? maxWriters : Integer.MAX_VALUE;
		this.maxReaders = (maxReaders > 0) ? maxReaders : Integer.MAX_VALUE;
		this.notifyAll = notifyAll;
	}

	public ReadWriteLimiter(int maxWriters, boolean notifyAll) {
		this(maxWriters, 1, notifyAll);
	}

	public synchronized void acquire() throws InterruptedException {
		// Takes a reader slot but leaves the permit in place; release gives back both.
		while (permits <= 0 || activeReaders >= maxReaders)
			wait();
		activeReaders++;
	}

	public synchronized void awaitWriter() throws InterruptedException {
		// Only waits. The caller adds the permit afterwards with addPermit.
		while (permits >= maxWriters)
			wait();
	}

	public synchronized void release() {
		permits--;
		activeReaders--;
		// With notify only one waiter wakes, either a reader or a writer, since both wait on this
		// monitor.
		if (notifyAll)
			notifyAll();
		else
			notify();
	}

	public synchronized void addPermit() {
		permits++;
		if (notifyAll)
			notifyAll();
		else
			notify();
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("Counter").append("  = ").append(permits).append("\r\n");
		buf.append("NumberOfReadersAboutToRead").append(" = ").append(activeReaders).append("\r\n");
		buf.append("MaxNumberOfReadersAboutToRead").append(" = ").append(maxReaders).append("\r\n");
		buf.append("MaxNumberOfWriters").append(" = ").append(maxWriters).append("\r\n");
		buf.append("NotifyAll").append(" = ").append(notifyAll).append("\r\n");
		return buf.toString();
	}

}
