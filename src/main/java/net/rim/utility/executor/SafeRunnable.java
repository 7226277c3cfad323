/*
 * Runs a task and passes anything it throws, errors included, to logUncaught on the owner of its
 * TimedJob, so nothing escapes the calling thread.
 */
package net.rim.utility.executor;

/**
 * Exception-catching runnable
 */
class SafeRunnable implements Runnable {

    final TimedJob owner;
    final Runnable task;

    /**
     * Constructor
     *
     * @param owner
     * @param runnable
     */
    SafeRunnable(TimedJob owner, final Runnable runnable) {
        this.owner = owner;
        task = runnable;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Runnable#run()
     */
    public void run() {
        try {
            task.run();
        } catch (Throwable thr) {
            owner.owner.logUncaught(thr);
        }
    }

}
