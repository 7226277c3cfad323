/*
 * Runs a job's task, reports any throwable to the owner's error handler, and always lowers the
 * owner's active count by one, even on failure.
 */
package net.rim.utility.executor;

class TrackedRunnable implements Runnable {

    final Runnable task;
    final ScheduledJob context;

    TrackedRunnable(ScheduledJob context, Runnable task) {
        this.context = context;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        }
        catch (Throwable t) {
            context.owner.errorHandler.uncaughtException(Thread.currentThread(), t);
        }
        finally {
            context.owner.activeCount.subtract(1);
        }
    }

    @Override
    public String toString() {
        return this.task.toString();
    }
}
