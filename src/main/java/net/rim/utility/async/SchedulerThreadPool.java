/*
 * Backs OnDemandScheduledExecutor's timer workers with no core threads, an unbounded maximum and a
 * SynchronousQueue, so each task gets an idle or new daemon thread.
 */
package net.rim.utility.async;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;

class SchedulerThreadPool extends ThreadPoolExecutor {
    SchedulerThreadPool() {
        super(0, Integer.MAX_VALUE, OnDemandScheduledExecutor.IDLE_TIMEOUT.getTimeValue(), OnDemandScheduledExecutor.IDLE_TIMEOUT.getTimeUnit(), new SynchronousQueue(), new NamedThreadFactory("OnDemandExecutor-Scheduler", true));
    }
}
