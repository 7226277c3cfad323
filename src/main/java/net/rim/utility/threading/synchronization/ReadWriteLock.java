/*
 * Gates callers on one monitor through a shared counter: each stopWriting raises it and each
 * stopReading lowers it, so readers can enter only after more writes have finished than reads.
 * startWriting blocks while the counter has reached the writer limit. startReading blocks until
 * the counter is positive and fewer than the reader limit are inside. Each start call is expected
 * to be followed by its matching stop call.
 */
package net.rim.utility.threading.synchronization;

public class ReadWriteLock
{

	/**
	 * Completed writes minus completed reads. Only the stop methods change it, so startWriting
	 * never moves it.
	 */
	private volatile int counter = 0;
	private volatile int numberOfReadersAboutToRead;
	private int maxNumberOfReadersAboutToRead;
	private int maxNumberOfWriters;
	private boolean notifyAll;

	/**
	 * Constructs a default read-write lock with no limit on the number of
	 * concurrent write access and a threshold of 1 for the number of
	 * concurrent read access.
	 */
	public ReadWriteLock()
	{
		this( -1 );
	}

	/**
	 * Constructs a ReadWriteLock with the given threshold for the number of
	 * concurrent write access (operations) and a threshold of 1 for the number
	 * of concurrent read access (operations).
	 * 
	 * @param maxNumberOfWriters
	 *            the maxNumberOfWriters to set, no limit if not positive
	 */

	public ReadWriteLock( int maxNumberOfWriters )
	{
		this( maxNumberOfWriters, true );
	}

	/**
	 * Constructs a ReadWriteLock with the given thresholds for the number of
	 * write access (operations) and the number of concurrent read access
	 * (operations).
	 * 
	 * @param maxNumberOfWriters
	 * @param maxNumberOfReadersAboutToRead
	 */
	public ReadWriteLock( int maxNumberOfWriters,
			int maxNumberOfReadersAboutToRead, boolean notifyAll )
	{
		// A non-positive limit becomes Integer.MAX_VALUE, so in practice that wait condition never
		// holds.
		this.maxNumberOfWriters = maxNumberOfWriters <= 0 ? Integer.MAX_VALUE
				: maxNumberOfWriters;
		this.maxNumberOfReadersAboutToRead = maxNumberOfReadersAboutToRead <= 0 ? Integer.MAX_VALUE
				: maxNumberOfReadersAboutToRead;
		this.notifyAll = notifyAll;
	}

	public ReadWriteLock( int maxNumberOfWriters, boolean notifyAll )
	{
		this( maxNumberOfWriters, 1, notifyAll );
	}

	/**
	 * Example with the defaults (reader limit 1): after two stopWriting calls the counter is 2 and
	 * the first reader enters. A second reader waits until stopReading drops the reader count to 0
	 * and the counter to 1.
	 */
	public synchronized void startReading() throws InterruptedException
	{
		while ( counter <= 0 || numberOfReadersAboutToRead >= maxNumberOfReadersAboutToRead ) wait();
		++numberOfReadersAboutToRead;
	}

	public synchronized void startWriting() throws InterruptedException
	{
		while ( counter >= maxNumberOfWriters ) wait();
	}

	public synchronized void stopReading()
	{
		--counter;
		--numberOfReadersAboutToRead;
		// Readers and writers wait on this same monitor; the flag chooses between waking all of
		// them and waking one arbitrary waiter.
		if ( notifyAll ) notifyAll();
		else notify();
	}

	public synchronized void stopWriting()
	{
		++counter;

		if ( notifyAll ) notifyAll();
		else notify();
	}

	public String toString()
	{
		StringBuffer retBuf = new StringBuffer();
		
		retBuf.append( "Counter  = " ).append( counter ).append( "\r\n" );
		retBuf.append( "NumberOfReadersAboutToRead = " ).append( numberOfReadersAboutToRead ).append( "\r\n" );
		retBuf.append( "MaxNumberOfReadersAboutToRead = " ).append( maxNumberOfReadersAboutToRead).append( "\r\n" );
		retBuf.append( "MaxNumberOfWriters = " ).append( maxNumberOfWriters ).append( "\r\n" );
		retBuf.append( "NotifyAll = " ).append( notifyAll).append( "\r\n" );
	
		return retBuf.toString();
	}
}
