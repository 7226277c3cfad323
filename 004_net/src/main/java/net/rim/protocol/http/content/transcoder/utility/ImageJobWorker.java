package net.rim.protocol.http.content.transcoder.utility;

/**
 * A worker that fetches work from an ImageJobPoolManager, executes it, and then
 * goes back for more.
 */
public final class ImageJobWorker extends Thread {
    private ImageJobPoolManager jobPool;
    private Runnable currentJob;
    private boolean running = true;

    /**
     * Constructs an Image Job Worker for the given job pool.
     *
     * @param jobPool
     *            Must not be null.
     */
    public ImageJobWorker( ImageJobPoolManager jobPool ) {
        super();
        this.jobPool = jobPool;
    }

    /**
     * Constructs an Image Job Worker with the currently specified job.
     *
     * @param jobPool
     *            Job pool to register with.
     * @param runnable
     *            The current job.
     */
    public ImageJobWorker( ImageJobPoolManager jobPool, Runnable runnable ) {
        super( runnable );
        this.jobPool = jobPool;
    }

    /**
     * Constructs an Image Job Worker for the given job pool, and given target
     * and thread name.
     */
    public ImageJobWorker( ImageJobPoolManager jobPool, Runnable target,
            String name ) {
        super( target, name );
        this.jobPool = jobPool;
    }

    /**
     * Constructs an Image Job Worker for the given job pool, and given thread
     * name.
     */
    public ImageJobWorker( ImageJobPoolManager jobPool, String name ) {
        super( name );
        this.jobPool = jobPool;
    }

    /**
     * Constructs an Image Job Worker for the given job pool, and given thread
     * group and target.
     */
    public ImageJobWorker( ImageJobPoolManager jobPool, ThreadGroup group,
            Runnable target ) {
        super( group, target );
        this.jobPool = jobPool;
    }

    /**
     * Constructs an Image Job Worker for the given job pool, and given thread
     * group, target, and name.
     */
    public ImageJobWorker( ImageJobPoolManager jobPool, ThreadGroup group,
            Runnable target, String name ) {
        super( group, target, name );
        this.jobPool = jobPool;
    }

    /**
     * Constructs an Image Job Worker for the given job pool, with a
     * given thread group and thread name.
     */
    public ImageJobWorker( ImageJobPoolManager jobPool, ThreadGroup group,
            String name ) {
        super( group, name );
        this.jobPool = jobPool;
    }

    /**
     * Continuously processes jobs forever, (until shutdown)
     * <p>
     * Each job is processed from the shared Job Pool.
     * <p>
     */
    public void run() {
        // The name is saved so it can be restored after each job, because a job that is a Thread
        // lends its name while it runs.
        String initialName = getName();
        // The flag is checked only between jobs. A running job or a getJob call that is in
        // progress finishes before the worker stops.
        while( running ) {
            if( currentJob != null ) {
                // Clearing the current job before the next pass makes the loop go back to the pool
                // for more work.
                try {
                    currentJob.run();
                } catch( RuntimeException e ) {
                    // A failing job ends, and the worker goes on to the next one.
                }
                currentJob = null;
                setName( initialName );
                // Clears an interrupt left over from the job, so it cannot break the worker's next
                // wait in getJob.
                if( isInterrupted() ) {
                    Thread.interrupted(); // Clears the flag
                }
            } else {
                try {
                    Runnable job = jobPool.getJob();
                    // A null from the pool is skipped, and the loop asks again.
                    if( job != null ) {
                        if( job instanceof Thread ) {
                            setName( ((Thread)job).getName() );
                        }
                        currentJob = job;
                    }
                } catch( InterruptedException e ) {
                    // After an interrupt during getJob, the flag is cleared and the worker keeps
                    // running.
                    if( isInterrupted() ) {
                        Thread.interrupted(); // Clears the flag
                    }
                }
            }
        }
    }

    /**
     * Set the running flag of this ImageJobWorker.
     */
    public void setRunning( boolean running ) {
        this.running = running;
    }
}
