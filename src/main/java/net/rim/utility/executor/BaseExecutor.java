/*
 * Funnels every way of running work into the subclass's schedule(handler, delay, unit). execute
 * and submit use a zero delay, and the TimeSpan overload unpacks its value and unit. scheduleTask
 * only builds a ChainedTask bound to this executor and sets its delay; it does not itself queue
 * anything.
 */
package net.rim.utility.executor;

import java.util.concurrent.TimeUnit;

public abstract class BaseExecutor implements ManagedExecutor {

    protected static final TimeSpan ZERO_DELAY = new TimeSpan(0, TimeUnit.MILLISECONDS);

    @Override
    public void execute(Runnable handler) {
        submit(handler);
    }

    @Override
    public Cancellable submit(Runnable handler) {
        return schedule(handler, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public Cancellable schedule(Runnable handler, TimeSpan delay) {
        return schedule(handler, delay.getValue(), delay.getUnit());
    }

    @Override
    public ChainedTask newTask(Runnable handler) {
        return new ChainedTask(this, handler);
    }

    @Override
    public ChainedTask scheduleTask(Runnable handler, TimeSpan delay) {
        ChainedTask task = newTask(handler);
        task.setDelay(delay);
        return task;
    }
}
