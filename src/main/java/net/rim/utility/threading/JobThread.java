package net.rim.utility.threading;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * A thread that can be created with no Runnable as long as the Runnable is obtained later via JobPoolManager.getJob().
 */
public final class JobThread extends Thread {
    /**
     * The task in hand. Null means idle, and the next pass of run() fetches one from
     * JobPoolManager.
     */
    private Runnable job;
    /**
     * Checked only at the top of each pass, so a job already running finishes before the thread
     * returns.
     */
    private volatile boolean running = true;

    /**
     * Default constructor.
     */
    public JobThread() {
        super();
    }

    /**
     * Constructor for JobThread.
     * @param runnable
     */
    public JobThread( Runnable runnable ) {
        super( runnable );
    }

    /**
     * Constructor for JobThread.
     * @param runnable
     * @param name
     */
    public JobThread( Runnable runnable, String name ) {
        super( runnable, name );
    }

    /**
     * Constructor for JobThread.
     * @param name
     */
    public JobThread( String name ) {
        super( name );
    }

    /**
     * Constructor for JobThread.
     * @param group
     * @param runnable
     */
    public JobThread( ThreadGroup group, Runnable runnable ) {
        super( group, runnable );
    }

    /**
     * Constructor for JobThread.
     * @param group
     * @param runnable
     * @param name
     */
    public JobThread( ThreadGroup group, Runnable runnable, String name ) {
        super( group, runnable, name );
    }

    /**
     * Constructor for JobThread.
     * @param group
     * @param name
     */
    public JobThread( ThreadGroup group, String name ) {
        super( group, name );
    }

    /**
     * Interrupts are dropped while running is true. Call setRunning(false) first for an interrupt
     * to reach this thread.
     */
    public void interrupt() {
        //Only interrupt once the thread is no longer running.
        if ( !running )
            super.interrupt();
    }

    public void run() {
        // Kept so the name can be restored after a job renames the thread.
        String threadName = this.getName();
        while ( true ) {
            if ( !running ) {
                //Check to see if we've been asked to shutdown.
                return;
            } else if ( job != null ) {
                // The shared count drops while this thread is busy and is restored at 274, even
                // when the job throws.
                JobPoolManager.numberOfAvailableThreads--;
                SharedLogger.log( LogService.LEVEL_DEBUG, "Available threads in JobPool = " + JobPoolManager.numberOfAvailableThreads +
                                  " running JobRunner: " + this.getName() );

                //catch all exceptions and log them
                try {
                    // Throwable is caught so a failing job does not end the pooled thread.
                    job.run();
                } catch ( Throwable t ) {
                    SharedLogger.logStackTraceOfThrowable( t );
                }
                JobPoolManager.numberOfAvailableThreads++;
                SharedLogger.log( LogService.LEVEL_DEBUG, "Finished JobRunner: " + this.getName() + ", available threads in JobPool = " +
                                  JobPoolManager.numberOfAvailableThreads );

                //Assign job to null in order to get a new one after it has been run
                job = null;
                //set the name back to the JobRunner name
                this.setName( threadName );
                //Clear interruption
                if ( isInterrupted() )
                    Thread.interrupted();
            } else {
                try {
                    Runnable tempJob = JobPoolManager.getJob();
                    if ( tempJob != null ) {
                        //We got a job without an interrupt or shutdown notice.
                        if ( tempJob instanceof Thread ) {
                            // A job that is a Thread only lends its name. Its run() executes on
                            // this thread, and no new thread is started.
                            this.setName( ( ( Thread ) tempJob ).getName() );
                        }
                        job = tempJob;
                        tempJob = null;
                    }
                } catch ( InterruptedException e ) {
                    // Clears any flag still set so that the next getJob() call does not see an old
                    // interrupt.
                    if ( isInterrupted() )
                        Thread.interrupted();
                }
            }
        }
    }

    /**
     * Sets running false when the thread has been notified to shutdown.
     * @param running The running flag to set.
     */
    public void setRunning( boolean running ) {
        this.running = running;
    }
}
