/*
 * Counting semaphore on the object monitor: acquire blocks until a permit exists and takes one,
 * and release adds one and wakes a single waiter.
 */
package net.rim.protocol.http.content.transcoder.utility;

/**
 * Counting semaphore
 */
public final class Semaphore {
    private int permits;

    /** Default constructor. */
    public Semaphore(){
        // Starts with no permits, so the first acquire blocks until some thread releases.
        this(0);
    }

    /**
     * @param initialPermits The initial permits to give out.
     */
    public Semaphore(int initialPermits){
        if ( initialPermits < 0 ) throw new IllegalArgumentException();
        permits = initialPermits;
    }

    /**
     * Increment the internal permit count and notify one thread.
     */
    public synchronized void release(){
        permits++;
        notify();
    }

    /**
     * Wait on the permit to become available.
     */
    public synchronized void acquire(){
        while(permits <= 0){
            // Interrupts are swallowed and the wait resumes, so acquire returns only after taking
            // a permit.
            try{
                wait();
            } catch (InterruptedException e){}
        }
        permits--;
    }
}
