/*
 * Wraps an optional runnable as a task that submits itself to the executor a subclass supplies.
 */
package net.rim.utility.executor;

import java.util.concurrent.Executor;

public abstract class ExecutorTask implements Runnable
{
    private final Runnable _task;

    public ExecutorTask()
    {
        this(null);
    }

    public ExecutorTask(Runnable task)
    {
        this._task = task;
    }

    protected abstract Executor getExecutor();

    public boolean executeNow()
    {
        getExecutor().execute(this);
        return true;
    }

    public void run()
    {
        // The no-argument constructor leaves the task null, so running such a task does nothing.
        if (this._task == null)
            return;

        this._task.run();
    }
}
