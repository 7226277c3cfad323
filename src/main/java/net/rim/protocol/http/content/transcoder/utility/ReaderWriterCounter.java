/*
 * Counts available items under one monitor. increment adds one and wakes waiters, and acquireRead
 * blocks until the count is positive and fewer than the reader cap are pending. acquireWrite
 * blocks while the count is at the writer cap but never changes the count, and release takes one
 * item and one pending reader back off.
 */
package net.rim.protocol.http.content.transcoder.utility;

public class ReaderWriterCounter {
    private volatile int counter = 0;
    private volatile int readersAboutToRead = 0;
    private int maxReadersAboutToRead;

    private int maxWriters;
    private boolean wakeAll;

    public ReaderWriterCounter() {
        this( -1 );
    }

    public ReaderWriterCounter( int maxWriters ) {
        this( maxWriters, true );
    }

    public ReaderWriterCounter( int maxWriters, int maxReadersAboutToRead,
            boolean wakeAll ) {
        // A cap of zero or less means no limit, so new ReaderWriterCounter() passes -1 and writers
        // wait only at Integer.MAX_VALUE.
        this.maxWriters = maxWriters > 0 ? maxWriters : Integer.MAX_VALUE;
        this.maxReadersAboutToRead = maxReadersAboutToRead > 0 ? maxReadersAboutToRead
                : Integer.MAX_VALUE;
        this.wakeAll = wakeAll;
    }

    public ReaderWriterCounter( int maxWriters, boolean wakeAll ) {
        // With the reader cap of 1, only one reader gets past acquireRead until release is called.
        this( maxWriters, 1, wakeAll );
    }

    public synchronized void acquireRead() throws InterruptedException {
        // The conditions are rechecked after every wake, because notifyAll wakes all waiters and
        // only some can proceed.
        while( counter <= 0 || readersAboutToRead >= maxReadersAboutToRead ) {
            wait();
        }
        readersAboutToRead++;
    }

    public synchronized void acquireWrite() throws InterruptedException {
        while( counter >= maxWriters ) {
            wait();
        }
    }

    public synchronized void release() {
        --counter;
        readersAboutToRead--;
        if( wakeAll ) {
            notifyAll();
        } else {
            notify();
        }
    }

    public synchronized void increment() {
        ++counter;
        if( wakeAll ) {
            notifyAll();
        } else {
            notify();
        }
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append( "Counter  = " ).append( counter ).append( "\r\n" );
        result.append( "NumberOfReadersAboutToRead = " ).append(
                readersAboutToRead ).append( "\r\n" );
        result.append( "MaxNumberOfReadersAboutToRead = " ).append(
                maxReadersAboutToRead ).append( "\r\n" );
        result.append( "MaxNumberOfWriters = " ).append( maxWriters ).append(
                "\r\n" );
        result.append( "NotifyAll = " ).append( wakeAll ).append( "\r\n" );
        return result.toString();
    }
}
