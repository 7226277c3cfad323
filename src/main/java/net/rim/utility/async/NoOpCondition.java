/*
 * A Condition that never blocks: every await returns at once. Timed waits report success, and
 * awaitNanos returns the full timeout as the time left. signal and signalAll do nothing.
 */
package net.rim.utility.async;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;

final class NoOpCondition implements Condition {

    @Override
    public void await() {
    }

    @Override
    public boolean await(long time, TimeUnit unit) {
        return true;
    }

    @Override
    public long awaitNanos(long nanosTimeout) {
        return nanosTimeout;
    }

    @Override
    public void awaitUninterruptibly() {
    }

    @Override
    public boolean awaitUntil(Date deadline) {
        return true;
    }

    @Override
    public void signal() {
    }

    @Override
    public void signalAll() {
    }
}
