/*
 * Acts as a pool worker that loops asking JobPoolManager for a Runnable, runs it on this thread,
 * and lowers the shared numberOfAvailableThreads count while busy. The loop lasts until
 * setRunning(false) clears the volatile flag; since interrupt() is ignored while that flag is
 * true, stopping needs setRunning(false) before interrupt().
 */
package net.rim.utility.threading;

import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * Worker thread that runs jobs taken from the JobPoolManager.
 */
public final class PooledJobThread extends Thread
{
    private volatile boolean running = true;
    private Runnable        job;

    public PooledJobThread()
    {
        super();
    }

    public PooledJobThread(Runnable target)
    {
        super(target);
    }

    public PooledJobThread(Runnable target, String name)
    {
        super(target, name);
    }

    public PooledJobThread(String name)
    {
        super(name);
    }

    public PooledJobThread(ThreadGroup group, Runnable target)
    {
        super(group, target);
    }

    public PooledJobThread(ThreadGroup group, Runnable target, String name)
    {
        super(group, target, name);
    }

    public PooledJobThread(ThreadGroup group, String name)
    {
        super(group, name);
    }

    /**
     * Drops interrupts while the worker runs so neither a job nor getJob is disturbed.
     */
    public void interrupt()
    {
        if (!running)
        {
            super.interrupt();
        }
    }

    public void run()
    {
        String serverThreadName = getName();
        while (running)
        {
            try
            {
                if (job != null)
                {
                    // Marks this worker busy; the increment below still runs when the job throws,
                    // because the catch keeps control here.
                    JobPoolManager.numberOfAvailableThreads--;
                    SharedLogger.log(LogService.LEVEL_DEBUG,
                                     "Available threads in JobPool = "
                                                                + JobPoolManager.numberOfAvailableThreads
                                                                + " running JobRunner: "
                                                                + getName()
                                    );
                    try
                    {
                        job.run();
                    }
                    catch (Throwable t)
                    {
                        // Any Throwable, Errors included, is logged and dropped so one failing job
                        // does not end the worker.
                        SharedLogger.logStackTraceOfThrowable(t);
                    }
                    JobPoolManager.numberOfAvailableThreads++;
                    SharedLogger.log(LogService.LEVEL_DEBUG,
                                     "Finished JobRunner: " + getName()
                                                                + ", available threads in JobPool = "
                                                                + JobPoolManager.numberOfAvailableThreads
                                    );
                    job = null;
                    // Restores the name a Thread job may have lent, and clears a pending interrupt
                    // flag before the next pass.
                    setName(serverThreadName);
                    if (isInterrupted())
                        interrupted();
                }
                else
                {
                    Runnable newJob = JobPoolManager.getJob();
                    if (newJob != null)
                    {
                        // A Thread job lends its name for logging, but only its run() is called,
                        // never start().
                        if (newJob instanceof Thread)
                            setName(((Thread)newJob).getName());

                        // The job runs on the next pass, after the running flag is checked again.
                        job = newJob;
                    }
                }
            }
            catch (InterruptedException ie)
            {
                // just loop thru again
                if (isInterrupted())
                    interrupted();
            }
        }
    }

    public void setRunning(boolean _running)
    {
        running = _running;
    }
}
