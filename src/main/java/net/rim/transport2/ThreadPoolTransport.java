package net.rim.transport2;

import net.rim.utility.jobpool.JobPool;

/**
 * Threadpool based transport.
 */

public class ThreadPoolTransport implements Transport
{
    /**
     * Pool of threads.
     */
    private final JobPool executor = new JobPool("FireflyTransport");

    /**
     * Creates a new, initialized threadpool transport.
     * @param poolSize The size of the thread pool.
     * @param queueSize The length of the job queue.
     */
    public ThreadPoolTransport(int poolSize, int queueSize)
    {
        // Pool size and queue length are set before start().
        executor.setVerbose(false);
        executor.setPoolSize(poolSize);
        executor.setQueueLength(queueSize);
        executor.start();
    }

    @Override
    public void execute(Runnable runnable) throws TransportException
    {
        // Any Throwable from submission, Errors included, reaches callers as a TransportException
        // wrapping the original.
        try {
            executor.getExecutor().execute(runnable);
        }
        catch (Throwable e) {
            throw new TransportException(e);
        }
    }

    public void destroy()
    {
        executor.stop();
    }
}
