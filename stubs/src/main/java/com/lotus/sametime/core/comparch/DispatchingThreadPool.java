package com.lotus.sametime.core.comparch;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/*
 * Stand-in for the Sametime toolkit (not served by any registry): the threads that deliver the
 * events of the sessions sharing it; idle threads end after the timeout (milliseconds).
 */
public class DispatchingThreadPool {

    private final ThreadPoolExecutor executor;

    public DispatchingThreadPool(int size, int timeout) {
        executor = new ThreadPoolExecutor(size, size, Math.max(timeout, 1), TimeUnit.MILLISECONDS,
                                          new LinkedBlockingQueue(), r -> {
                                              Thread t = new Thread(r, "SametimeDispatcher");
                                              t.setDaemon(true);
                                              return t;
                                          });
        executor.allowCoreThreadTimeOut(true);
    }

    void execute(Runnable task) {
        executor.execute(task);
    }
}
