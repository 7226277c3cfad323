package net.rim.http;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.TimerTask;

import net.rim.pool.ObjectPool;

/**
 * This task maintains the client's pools and then reschedules itself
 * back onto the maintenance timer.
 */
class MaintenanceTask extends TimerTask {
    // our client to maintain
    final HttpClient2 owner;

    /**
     * Constructs a maintenance task for the specified client.
     *
     * @param owner the client being maintained
     */
    MaintenanceTask(HttpClient2 owner) {
        // Each run schedules a new instance, because a TimerTask cannot be scheduled a second
        // time.
        this.owner = owner;
    }

    /**
     * On a timed thread, some cleanup happens.
     */
    @Override
    public void run() {
        // Any failure in cleanup is swallowed so the reschedule below still runs. A
        // java.util.Timer thread ends on an uncaught throwable, which would stop every task on it.
        try {
            // are we pooling ?
            if (owner.connectionPool != null) {
                // clean-up any garbage
                owner.connectionPool.maintain();
            }

            // do we have many target-specific pools
            if (owner.connectionPools != null) {
                // copy the pools so they are maintained outside the lock
                final List list = new LinkedList();

                // Only the copy is made under the lock; maintain() runs outside it, so slow
                // cleanup does not hold the map's lock.
                synchronized (owner.connectionPools) {
                    // append the pools to the list
                    for (ObjectPool entry : (Collection<ObjectPool>) owner.connectionPools.values()) {
                        list.add(entry);
                    }
                }

                for (ObjectPool entry : (List<ObjectPool>) list) {
                    // clean up any unused items
                    entry.maintain();
                }
            }
        } catch (Throwable ignored) {
        }

        // a common source of leaking is a timer, be sure to protect
        // the timers from crashing the only thread that exists
        try {
            // reschedule this task
            owner.cleanupTimer.schedule(new MaintenanceTask(owner), owner.cleanupDelay);
        } catch (Throwable ignored) {
        }
    }
}
