package net.rim.protocol.http.content.transcoder.utility;

/**
 * General counting semaphore.
 */
public final class Semaphore {
    /**
     * Number of permits available.
     */
    private int permits;

    /**
     * Semaphore with zero permits.
     */
    public Semaphore() {
        this( 0 );
    }

    /**
     * @param numPermits
     *            number of permits
     * @throws IllegalArgumentException
     *             if <code>numPermits</code> less than <code>0</code>
     */
    public Semaphore( int numPermits ) {
        if( numPermits < 0 ) {
            throw new IllegalArgumentException();
        } else {
            this.permits = numPermits;
        }
    }

    /**
     * Release a permit.
     */
    public synchronized void release() {
        // One new permit can satisfy only one waiter, so notify is enough here.
        ++permits;
        notify();
    }

    /**
     * Acquire next permit, waiting if necessary.
     */
    public synchronized void acquire() {
        // The count is checked again after each wakeup, because a woken thread may find the permit
        // already taken. An interrupt does not end the wait.
        while( true ) {
            if( permits > 0 ) {
                --permits;
                return;
            }
            try {
                wait();
            } catch( InterruptedException e ) {
            }
        }
    }
}
