/*
 * Coordinates readers and writers through a counter of completed writes. stopWriting adds one and
 * wakes waiters. startReading waits until the count is positive and fewer than
 * maxReadersAboutToRead readers are between start and stop, and stopReading then consumes one.
 * startWriting blocks while the count has reached maxWriters, so with maxWriters 2 a third writer
 * waits after two finished writes until a reader calls stopReading. Each start call must be paired
 * with its stop call.
 */
package net.rim.protocol.http.content.transcoder.utility;

public class ReadWriteLock {

    private volatile int counter = 0;
    private volatile int readersAboutToRead;
    private int maxReadersAboutToRead;
    private int maxWriters;
    private boolean notifyAll;

    public ReadWriteLock() {
        this(-1);
    }

    public ReadWriteLock(final int maxWriters) {
        this(maxWriters, true);
    }

    public ReadWriteLock(final int maxWriters, final int maxReadersAboutToRead, final boolean notifyAll) {
        // Zero or negative limits mean no limit. The default constructor therefore allows
        // unlimited writers and one reader at a time.
        this.maxWriters = ( (maxWriters <= 0) ? Integer.MAX_VALUE : maxWriters );
        this.maxReadersAboutToRead = ( (maxReadersAboutToRead <= 0) ? Integer.MAX_VALUE : maxReadersAboutToRead );
        this.notifyAll = notifyAll;
    }

    public ReadWriteLock(final int maxWriters, final boolean notifyAll) {
        this(maxWriters, 1, notifyAll);
    }

    public synchronized void startReading() throws InterruptedException {
        while ( counter <= 0 || readersAboutToRead >= maxReadersAboutToRead ) {
            wait();
        }
        ++readersAboutToRead;
    }

    public synchronized void startWriting() throws InterruptedException {
        while ( counter >= maxWriters ) {
            wait();
        }
    }

    public synchronized void stopReading() {
        --counter;
        --readersAboutToRead;
        // With notifyAll false, only one waiting thread is woken.
        if ( notifyAll ) {
            notifyAll();
        } else {
            notify();
        }
    }

    public synchronized void stopWriting() {
        ++counter;
        if ( notifyAll ) {
            notifyAll();
        } else {
            notify();
        }
    }

    @Override
	public String toString() {
        final StringBuffer buf = new StringBuffer();
        buf.append( "Counter  = " ).append( counter ).append( "\r\n" );
        buf.append( "NumberOfReadersAboutToRead = " ).append(readersAboutToRead).append( "\r\n" );
        buf.append( "MaxNumberOfReadersAboutToRead = " ).append( maxReadersAboutToRead ).append( "\r\n" );
        buf.append( "MaxNumberOfWriters = " ).append( maxWriters ).append( "\r\n" );
        buf.append( "NotifyAll = " ).append( notifyAll ).append( "\r\n" );
        return buf.toString();
    }
}
