/*
 * Polling job that moves due work from the executor's task set onto its thread pool. It stops at
 * the first job whose remaining time is still positive, so anything after it in the set's order
 * waits for the next poll.
 */
package net.rim.utility.executor;

final class DueTaskRunner implements Runnable {

    final EphemeralScheduledExecutor executor;

    DueTaskRunner(EphemeralScheduledExecutor executor) {
        this.executor = executor;
    }

    @Override
    public void run() {
        try	{
            if (executor.tasks.isEmpty()) {
                return;
            }

            long now = System.currentTimeMillis();
            do {
                TimedJob task = (TimedJob) executor.tasks.first();
                if (task.remainingTime(now) > 0)
                    return;

                // The remove result gates the dispatch, so a job taken out of the set concurrently
                // is never dispatched.
                if (executor.tasks.remove(task)) {
                    executor.dispatch(task.getJob());
                }
            }
            while(!executor.tasks.isEmpty());
        }
        catch (Throwable t) {
            // Catching everything keeps the fixed-rate schedule alive, since a run that throws
            // would suppress all later polls.
            executor.logUncaught(t);
        }
    }
}
