/*
 * Thread pool with no core threads and no thread cap; the synchronous queue hands each task
 * straight to a thread, creating one if none is idle.
 */
package net.rim.utility.executor;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;

class SchedulerPool extends ThreadPoolExecutor {

    SchedulerPool() {
        super(0, Integer.MAX_VALUE,
                JobExecutor.ONE_MINUTE.getValue(), JobExecutor.ONE_MINUTE.getUnit(),
                new SynchronousQueue<Runnable>(),
                new NamedThreadFactory("OnDemandExecutor-Scheduler", true));
    }
}
