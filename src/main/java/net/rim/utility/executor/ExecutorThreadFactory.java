/*
 * Thread factory for an EphemeralScheduledExecutor's pool: every thread takes the executor's name,
 * so a pool of several threads repeats it, and the daemon flag passed to start.
 */
package net.rim.utility.executor;

import java.util.concurrent.ThreadFactory;

final class ExecutorThreadFactory implements ThreadFactory {
    private final boolean daemon;
    final EphemeralScheduledExecutor executor;

    ExecutorThreadFactory(EphemeralScheduledExecutor executor, boolean daemon) {
        this.executor = executor;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setName(executor.name);
        thread.setDaemon(daemon);
        return thread;
    }
}
