package net.rim.protocol.http.content.transcoder.utility;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An image job pool manager. You create an instance of this class,
 * passing in to the constructor the number of threads to use
 * in the pool.
 * You may schedual jobs on this pool by using the schedualJob
 * function and passing in the runnable job.  The execution will
 * happen asynchronously.
 *
 * Make sure you call the {@link #start} method when you are ready
 * for execution.
 *
 * @see #schedualJob
 * @see #start
 * @see #stop
 */
public class ImageJobPoolManager{
    /**
     * The Job Queue.
     */
    private JobQueue jobQueue;

    /**
     * Thread group reference.
     */
    private ThreadGroup threadGroup;

    /**
     * List of JobThreads.
     */
    private ArrayList jobRunners;

    /**
     * Thread count.
     */
    private int threadCount;

    /**
     * The job pool constructor.
     * @param threadCount - number of threads to use in pool.
     */
    public ImageJobPoolManager(int threadCount) {
        // No threads or queue exist until start(). Before it, and after stop(), the queue is null,
        // so getJob and schedualJob cannot be used.
        this.threadCount = threadCount;
    }

    /**
     * Gets the next job in the queue. Will block if there
     * are no jobs to run and we wait until there is one to execute
     * it.
     * @return The next job in the queue.
     * @throws InterruptedException
     */
    public Runnable getJob() throws InterruptedException {
        return jobQueue.getJob();
    }

    /**
     * Gets the Thread Group for threads.
     * @return Thread Group.
     */
    public ThreadGroup getThreadGroup() {

        // Created once and reused by every later start().
        if (threadGroup == null) {
            threadGroup = new JobThreadGroup("ImageJobPoolManagerThreadGroup");
        }

        return threadGroup;
    }

    /**
     * Schedule a job on the queue to execute. Execution will be
     * asynchronous.
     * @param job - job to execute asynchronously.
     * @throws InterruptedException
     */
    public void schedualJob(Runnable job) throws InterruptedException {
        jobQueue.addJob(job);
    }

    /**
     * Get number of threads in pool.
     * @return - Number of threads in pool.
     */
    public int getNumberOfThreads() {
        return threadCount;
    }

    /**
     * Starts the pool execution. This will obtain threads and
     * wait for the invocation of the execute job.
     *
     * @see #stop
     */
    public void start() {

        JobRunner jt;

        // Each start() builds a fresh queue and runner list. Jobs queued before it are not carried
        // over.
        jobQueue = null;
        jobRunners = null;

        jobQueue = new JobQueue();
        jobRunners = new ArrayList();

        // A threadCount of 0 or less starts no runners, so scheduled jobs are never taken.
        for (int t = 0; t < threadCount; t++) {

            jt = new JobRunner(this, getThreadGroup(), "ImageJobRunner-" +
                               t);

            jobRunners.add(jt);
            jt.start();
            jt = null;
        }
    }

    /**
     * Stops the pool execution. This will interupt all
     * threads and clear the queued jobs.
     *
     * @see #start
     */
    public void stop() {

        JobRunner tempJobRunner;
        if (jobRunners != null) {

            Iterator i = jobRunners.iterator();

            while (i.hasNext()) {

                tempJobRunner = (JobRunner) i.next();

                if (tempJobRunner != null) {
                    // The flag is cleared before the interrupt. A runner woken from its wait in
                    // getJob then sees it and leaves its loop. A runner busy with a job finishes
                    // that job first.
                    tempJobRunner.setShouldContinue(false);
                    tempJobRunner.interrupt();
                    tempJobRunner = null;
                }
            }

            if (jobQueue != null) {
                // Jobs not yet taken by a runner are discarded.
                jobQueue.clean();
                jobQueue = null;
            }
        }
    }
}
