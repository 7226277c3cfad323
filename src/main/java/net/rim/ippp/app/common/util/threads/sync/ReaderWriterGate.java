/*
 * Counting gate. Each releaseWrite adds one to counter, and each acquireRead/releaseRead pair
 * removes one. Readers wait while counter is zero or the limit of readers between acquire and
 * release is reached. Writers wait once counter reaches maxWriters. Every release wakes waiting
 * threads.
 */
package net.rim.ippp.app.common.util.threads.sync;

public class ReaderWriterGate
{
	private volatile int counter         = 0;
	private volatile int readersAboutToRead;
	private int          maxReadersAboutToRead;
	private int          maxWriters;
	private boolean      notifyAll;

	public ReaderWriterGate()
	{
		this(-1);
	}

	public ReaderWriterGate(int maxWriters)
	{
		this(maxWriters, true);
	}

	public ReaderWriterGate(int maxWriters, int maxReadersAboutToRead, boolean notifyAll)
	{
		// A zero or negative limit means unbounded. The no-argument constructor therefore allows
		// unlimited writers and one reader at a time.
		this.maxWriters = (maxWriters <= 0) ? Integer.MAX_VALUE : maxWriters;
		this.maxReadersAboutToRead = (maxReadersAboutToRead <= 0) ? Integer.MAX_VALUE : maxReadersAboutToRead;
		this.notifyAll = notifyAll;
	}

	public ReaderWriterGate(int maxWriters, boolean notifyAll)
	{
		this(maxWriters, 1, notifyAll);
	}

	public synchronized void acquireRead() throws InterruptedException
	{
		while (counter <= 0 || (readersAboutToRead >= maxReadersAboutToRead))
		{
			wait();
		}
		// counter is not lowered here; it drops only when the reader calls releaseRead.
		readersAboutToRead++;
	}

	public synchronized void acquireWrite() throws InterruptedException
	{
		while (counter >= maxWriters)
		{
			wait();
		}
	}

	public synchronized void releaseRead()
	{
		counter--;
		readersAboutToRead--;
		if (notifyAll)
		{
			notifyAll();
		}
		else
		{
			notify();
		}
	}

	public synchronized void releaseWrite()
	{
		counter++;
		if (notifyAll)
		{
			notifyAll();
		}
		else
		{
			notify();
		}
	}

	@Override
	public String toString()
	{
		StringBuffer str = new StringBuffer();
		str.append("Counter  = ").append(this.counter).append("\r\n");
		str.append("NumberOfReadersAboutToRead = ").append(this.readersAboutToRead).append("\r\n");
		str.append("MaxNumberOfReadersAboutToRead = ").append(this.maxReadersAboutToRead).append("\r\n");
		str.append("MaxNumberOfWriters = ").append(this.maxWriters).append("\r\n");
		str.append("NotifyAll = ").append(this.notifyAll).append("\r\n");
		return str.toString();
	}
}
