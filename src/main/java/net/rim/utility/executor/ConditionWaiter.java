package net.rim.utility.executor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A one-shot waiter that a CountLatch uses for a single value. signaled only changes under the
 * lock and is never reset.
 */
final class ConditionWaiter {

    private final Lock      lock;
    private final Condition condition;

    private final int       value;
    private boolean         signaled;

    final CountLatch         owner;

    /**
     * Constructor
     *
     * @param owner
     * @param value
     */
    ConditionWaiter(CountLatch owner, int value) {
        this.owner = owner;
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
        this.value = value;
    }

    /**
     * Await the stored value
     *
     * @return true if the stored value was reached within the period
     * @throws InterruptedException
     */
    boolean await(final long timeout, final TimeUnit units) throws InterruptedException {
        // Fast path without the lock. The check is repeated under the lock.
        if (signaled) {
            return true;
        }

        lock.lock();
        try {
            if (signaled) {
                return true;
            }

            // A single timed wait with no loop. A timeout or a spurious wakeup returns the current
            // flag, which may be false.
            condition.await(timeout, units);

            return signaled;
        } finally {
            // Clears the latch's waiter slot on every exit, including timeout and interrupt, so
            // awaitValue can be called again.
            owner.waiter.set(null);
            lock.unlock();
        }
    }

    /**
     * Try to signal waiters if value is the same
     *
     * @param value
     * @return true if the signal was successful
     */
    boolean trySignal(final int value) {
        if (signaled) {
            return false;
        }

        lock.lock();
        try {
            // Only an exact match with the awaited value signals.
            if (this.value != value || signaled) {
                return false;
            }

            signaled = true;
            condition.signal();
            return true;
        } finally {
            lock.unlock();
        }
    }
}
