/*
 * Wraps a lock's Condition and stores one timeout that awaitTimeout reuses on every wait. The
 * other Condition methods pass straight through and ignore it. After construction or reset, the
 * timeout is -1 milliseconds, which waits with no limit.
 */
package net.rim.utility.buffer2;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

/**
 * A condition variable that allows reusing a single timeout.
 */
public class TimedCondition implements Condition {

    private final Condition condition;
    private long timeout;
    private TimeUnit timeUnit;

    public TimedCondition(final Lock lock) {
        this(lock.newCondition());
    }

    TimedCondition(final Condition condition) {
        this.condition = condition;
        reset();
    }

    public void setTimeout(final long time, final TimeUnit unit) {
        timeout = time;
        timeUnit = unit;
    }

    public void reset() {
        // A negative value means awaitTimeout waits without a time limit.
        timeout = -1;
        timeUnit = TimeUnit.MILLISECONDS;
    }

    /**
     * As with any Condition wait, the lock must be held. A positive timeout returns once signalled
     * or when time runs out, without saying which, so callers recheck their condition. Zero throws
     * InterruptedException at once without waiting.
     */
    public void awaitTimeout() throws InterruptedException {
        if (timeout > 0) {
            condition.await(timeout, timeUnit);
        } else if (timeout < 0) {
            condition.await();
        } else if (timeout == 0) {
            throw new InterruptedException();
        }
    }

    @Override
    public void await() throws InterruptedException {
        condition.await();
    }

    @Override
    public void signal() {
        condition.signal();
    }

    @Override
    public void signalAll() {
        condition.signalAll();
    }

    @Override
    public boolean await(final long time, final TimeUnit unit)
            throws InterruptedException {
        return condition.await(time, unit);
    }

    @Override
    public long awaitNanos(final long nanosTimeout)
            throws InterruptedException {
        return condition.awaitNanos(nanosTimeout);
    }

    @Override
    public void awaitUninterruptibly() {
        condition.awaitUninterruptibly();
    }

    @Override
    public boolean awaitUntil(final Date deadline) throws InterruptedException {
        return condition.awaitUntil(deadline);
    }
}
