/*
 * Counting semaphore on the object's monitor: release adds a permit and wakes one waiter, and
 * acquire waits until a permit exists and then takes it.
 */
package net.rim.protocol.http.content.transcoder.utility;

public final class Semaphore {
    private int permits;

    public Semaphore() {
        this(0);
    }

    public Semaphore(final int initialPermits) {
        if (initialPermits < 0) {
            throw new IllegalArgumentException();
        }
        permits = initialPermits;
    }

    public synchronized void release() {
        ++permits;
        notify();
    }

    public synchronized void acquire() {
        while (permits <= 0) {
            try {
                // An interrupt is caught and waiting continues, so acquire never throws and the
                // thread's interrupt status is not kept.
                wait();
            } catch (final InterruptedException e) {
            }
        }
        --permits;
    }    
}
