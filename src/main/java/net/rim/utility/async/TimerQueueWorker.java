/*
 * Keeps an OnDemandScheduledExecutor's jobs in a concurrent sorted set and drains them as a
 * DrainingTask on the shared SCHEDULER_EXECUTOR. A sentinel job is never dequeued, polled or
 * cancelled here, so the set always has a first element. hasPending reports work whenever that
 * first element is not the sentinel. Each pass waits on the wakeup condition until the earliest
 * job is within tolerance, then hands each due job's runnable to the owner's pool. A new earliest
 * job either schedules a drain or signals the waiting one. Suspension stops both waiting and
 * draining.
 */
package net.rim.utility.async;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TimerQueueWorker extends DrainingTask {

    private final Lock lock = new ReentrantLock();
    private final Condition wakeup = lock.newCondition();
    /**
     * Jobs within this many milliseconds of their due time count as due. Example: with a 50 ms
     * minimum interval, a job 30 ms away runs now.
     */
    private final long tolerance;
    private final SortedSet queue;
    private final ScheduledJob sentinel;
    private volatile boolean suspended;

    final OnDemandScheduledExecutor owner;

    protected TimerQueueWorker(OnDemandScheduledExecutor owner, Delay minimumInterval) {
        this.owner = owner;

        tolerance = minimumInterval.convertTo(TimeUnit.MILLISECONDS);
        queue = new ConcurrentSkipListSet();
        sentinel = owner.createJob(OnDemandScheduledExecutor.NO_OP_TASK, Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        queue.add(sentinel);
    }

    protected boolean enqueue(ScheduledJob job) {
        boolean added = false;
        if (!isCancelled()) {
            added = queue.add(job);
        }

        // Only a job that became the new head needs action. If schedule() returns false, a drain
        // is already scheduled and may be sleeping for a later job, so it is signalled to work out
        // its wait again.
        if (added && !suspended && (job == queue.first()) && !schedule()) {
            lock.lock();
            try {
                wakeup.signal();
            }
            finally {
                lock.unlock();
            }
        }

        // The count goes up even while suspended; the job simply waits for resume.
        if (added) {
            owner.pendingJobs.addAndGet(1);
        }

        return added;
    }

    protected boolean dequeue(ScheduledJob job) {
        // Refusing the sentinel keeps the set from ever becoming empty.
        if (job==sentinel) {
            return false;
        }

        boolean removed = queue.remove(job);
        if (removed) {
            owner.pendingJobs.subtractAndGet(1);
        }

        return removed;
    }

    protected void removeAll() {
        Iterator i = queue.iterator();
        while (i.hasNext()) {
            ScheduledJob job = (ScheduledJob) i.next();
            if (job==sentinel) {
                continue;
            }

            job.cancel();
        }
    }

    private ScheduledJob pollDue(long now) {
        ScheduledJob job = (ScheduledJob) queue.first();
        // Only the head is considered, and only when it is due within tolerance. The result is
        // null if another thread removed it first.
        if ((job != sentinel) && (job.getDelayFrom(now) <= tolerance)) {
            if (queue.remove(job)) {
                return job;
            }
        }

        return null;
    }

    private void awaitNextDue() {
        lock.lock();
        try {
            // The flag is checked under the same lock that suspend holds while signalling, so a
            // suspend cannot fall between this check and the await and go unnoticed.
            if (suspended) {
                return;
            }

            ScheduledJob job = (ScheduledJob) queue.first();
            long delay = job.getDelayFrom(System.currentTimeMillis());
            if (delay > tolerance) {
                // The wait ends on a signal from enqueue or suspend, on timeout or spuriously. An
                // interrupt is swallowed, and the caller checks again either way.
                wakeup.await(delay, TimeUnit.MILLISECONDS);
            }
        }
        catch (InterruptedException ie) {
        }
        finally {
            lock.unlock();
        }
    }

    protected void suspend() {
        lock.lock();
        try {
            suspended = true;
            wakeup.signal();
        }
        finally {
            lock.unlock();
        }
    }

    protected void resume() {
        // Clearing the flag before scheduling lets the new drain pass see any jobs queued during
        // the suspension.
        suspended = false;
        schedule();
    }

    @Override
    public void cancel() {
        // Suspending first wakes any pass that is waiting, so it can exit before the task is
        // marked cancelled.
        suspend();
        super.cancel();
    }

    @Override
    protected void processOne() {
        OnDemandScheduledExecutor w0rker = owner;
        long now = System.currentTimeMillis();
        try {
            awaitNextDue();
            // Dispatches every job due relative to now. An empty poll ends this pass, and
            // DrainingTask's loop calls processOne again while anything but the sentinel is first.
            while (!suspended) {
                ScheduledJob job = pollDue(now);
                if (job==null) {
                    break;
                }

                // execute2 throws once the owner is stopped; the catch below logs it through the
                // owner.
                w0rker.execute2(job.getRunnable());
            }
        }
        catch (Throwable exception) {
            w0rker.logUncaught(exception);
        }
    }

    @Override
    protected boolean hasPending() {
        return !suspended && (queue.first() != sentinel);
    }

    @Override
    protected int maxBatch() {
        // An unbounded batch keeps one drain looping until only the sentinel is left or the worker
        // is suspended or cancelled.
        return Integer.MAX_VALUE;
    }

    @Override
    protected java.util.concurrent.Executor getExecutor() {
        // This is the pool shared by every on-demand executor, not the owner's worker pool.
        return OnDemandScheduledExecutor.SCHEDULER_EXECUTOR;
    }
}
