package net.rim.utility.threading;

/**
 * Executes the provided Runnable object on a set interval until the
 * executing thread is interrupted.
 */
class RepeatingTask implements Runnable {
    private Runnable task;
    private long interval;
    private boolean startWithTask;

    public RepeatingTask() {}

    /**
     * Constructor for RepeatingTask.
     * @param newTask The task to run repeatedly
     * @param newInterval Length of time to wait in between runs of task
     * @param startTaskFirst Whether the task runs before the first wait
     */
    protected RepeatingTask( Runnable newTask, long newInterval, boolean startTaskFirst ) {
        // The interval is later passed to Thread.sleep, so it must not be negative or sleep throws
        // IllegalArgumentException.
        setTask(newTask);
        setInterval(newInterval);
        setStartWithTask(startTaskFirst);

    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // With startWithTask the task runs at once and then after each interval. Otherwise the
        // first run comes one interval after start.
        if ( isStartWithTask() ){
            // interrupted() tests and clears the current thread's flag. The interrupt restored in
            // the catch therefore ends the loop, and the thread leaves with its flag cleared.
            while ( !Thread.currentThread().interrupted() ){
                // An exception from the task is not caught and ends the loop.
                getTask().run();
                try{
                    Thread.sleep(getInterval());
                } catch ( InterruptedException ie ){
                    // Restore the interrupt flag so the loop ends
                    Thread.currentThread().interrupt();
                }
            }
        } else {
            while ( !Thread.currentThread().interrupted() ){
                try{
                    Thread.sleep(getInterval());
                    // This is skipped when the sleep is interrupted, so an interrupt never causes
                    // one more run.
                    getTask().run();
                } catch ( InterruptedException ie ){
                    // Restore the interrupt flag so the loop ends
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Get the interval.
     * @return Returns a long
     */
    private long getInterval() {
        return interval;
    }

    /**
     * Get the task.
     * @return Returns a Runnable
     */
    private Runnable getTask() {
        return task;
    }

    /**
     * @return Returns the startWithTask.
     */
    private boolean isStartWithTask() {
        return startWithTask;
    }

    /**
     * Sets the interval.
     * @param interval The interval to set
     */
    private void setInterval( long interval ) {
        this.interval = interval;
    }

    /**
     * @param startWithTask The startWithTask to set.
     */
    private void setStartWithTask( boolean startWithTask ) {
        this.startWithTask = startWithTask;
    }

    /**
     * Sets the task.
     * @param task The task to set
     */
    private void setTask( Runnable task ) {
        this.task = task;
    }

}
