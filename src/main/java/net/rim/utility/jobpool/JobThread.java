package net.rim.utility.jobpool;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Extends Thread to include the name of the job it runs.
 */
public final class JobThread extends Thread
{
    //
    // Members
    //

    private  AtomicReference<String> jobName;

    //
    // Construction
    //

    /**
     * Create a new instance.
     *
     * @param group
     *          The thread group.
     * @param target
     *          The runnable to run.
     * @param name
     *          The thread name.
     */
    public JobThread(final ThreadGroup group, final Runnable target, final String name)
    {
        super(group, target, name);

        // Atomic so a name set by one thread is seen by others reading it.
        jobName = new AtomicReference<String>();
    }

    //
    // Getters/Setters
    //

    /**
     * @return The name of the current job.
     */
    public String getJobName()
    {
        return jobName.get();
    }

    /**
     * @param string
     *          The name of the current job.
     */
    public void setJobName(final String string)
    {
        // Null clears the name, as done when a tracked job finishes.
        jobName.set(string);
    }
}
