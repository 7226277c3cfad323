/*
 * Creates threads that share a fixed name prefix and a running number, all with the daemon setting
 * chosen at construction.
 */
package net.rim.utility.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final boolean daemon;
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    NamedThreadFactory(final String name, final boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    public Thread newThread(final Runnable runnable) {
        Thread thread = new Thread(runnable);
        // Numbers start at 1 and are taken atomically, so concurrent calls get distinct names such
        // as name-1 and name-2.
        thread.setName(name + "-" + threadCounter.getAndIncrement());
        thread.setDaemon(daemon);
        return thread;
    }
}
