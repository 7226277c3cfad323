/*
 * Executor contract that adds delayed scheduling, cancellable handles, chainable tasks and
 * lifecycle control (stop, shutdown, awaitTermination).
 */
package net.rim.utility.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Executor that can also schedule delayed tasks.
 */
public interface ManagedExecutor extends Executor {

    /**
     * Shared placeholders that implementations can hand back when there is nothing to cancel or
     * reschedule; both ignore every call.
     */
    final Cancellable NOOP_CANCELLABLE = new NoopCancellable();
    final ChainableFuture NOOP_HANDLE = new NoopScheduledHandle();

    boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException;

    void stop();

    void shutdown(long timeout, TimeUnit unit) throws InterruptedException;

    Cancellable schedule(Runnable handler, long delay, TimeUnit unit);

    Cancellable schedule(Runnable handler, TimeSpan delay);

    Cancellable submit(Runnable handler);

    ChainableFuture newTask(Runnable handler);

    ChainableFuture scheduleTask(Runnable handler, TimeSpan delay);
}
