/*
 * Wraps a task for a PeriodicTask: skips it once the owner's cancel flag is set, and reports
 * runCompleted only when the task returns without throwing.
 */
package net.rim.utility.executor;

class GuardedRunnable implements Runnable {
    final Runnable task;
    final PeriodicTask owner;

    GuardedRunnable(PeriodicTask owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        if (owner.cancelFlag.get()) {
            return;
        }

        task.run();

        owner.runCompleted();
    }

    @Override
    public String toString() {
        return this.task.toString();
    }
}
