package net.rim.utility.async;

/**
 * Adds the ability to pause a scheduler.  When paused, all jobs will be held in its queue and executed when resume() is called.
 */
public interface PausableScheduler extends TaskExecutor {

    static final ManagedTask NO_OP_HANDLE = new NullFuture();

    /**
     * Returns a handle for controlling a job.
     * @return ManagedTask The handle for controlling the job
     */
    ManagedTask newTask2(Runnable command);

    /**
     * While paused, jobs stay in the queue; they run after resume() is called.
     */
    void pause();

    void resume();
}
