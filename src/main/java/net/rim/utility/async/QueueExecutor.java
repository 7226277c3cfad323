/*
 * Runs submitted runnables one at a time in queue order, as a DrainingTask. execute offers a job
 * to the queue and schedules a drain on the delegate executor, or on the inherited executor when
 * the delegate is null. Each drain pass runs one job under the default batch of 1 and schedules
 * itself again while jobs remain. DrainingTask allows only one scheduled run at a time, so jobs
 * from one queue never run concurrently.
 */
package net.rim.utility.async;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 *
 * The default queue is a non-bounded linked queue.
 *
 */
public class QueueExecutor extends DrainingTask implements Executor {

    private final BlockingQueue queue;
    private final Executor delegate;

    public QueueExecutor() {
        this((Executor)null);
    }

    public QueueExecutor(Executor executor) {
        this(new LinkedBlockingQueue(), executor);
    }

    public QueueExecutor(BlockingQueue queue) {
        this(queue, null);
    }

    public QueueExecutor(BlockingQueue queue, Executor executor) {
        if (queue==null) {
            throw new NullPointerException();
        }

        this.queue = queue;
        this.delegate = executor;
    }

    public boolean add(Runnable job) {
        // This only queues the job and does not schedule a drain, so it waits for a later execute
        // or a pass that is already scheduled.
        return !isCancelled() && queue.offer(job);
    }

    @Override
    public void execute(Runnable job) {
        if (isCancelled()) {
            // reject runs before throwCancelled raises IllegalStateException, so a subclass sees
            // the job before the caller gets the exception.
            reject(job);
            throwCancelled();
        }
        else if (queue.offer(job)) {
            schedule();
        }
        else {
            // A full bounded queue reaches here; the default reject does nothing, so the job is
            // dropped without an exception.
            reject(job);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // The queue is cleared after the cancel flag is set, and a drain already running stops at
        // its next loop check.
        queue.clear();
    }

    @Override
    protected boolean hasPending() {
        return queue.size() > 0;
    }

    @Override
    protected void processOne() {
        Runnable job = (Runnable) queue.poll();
        if (job==null) {
            return;
        }

        job.run();
    }

    @Override
    protected Executor getExecutor() {
        return (delegate != null) ? delegate : super.getExecutor();
    }

    protected void reject(Runnable rejected) {
    }
}
