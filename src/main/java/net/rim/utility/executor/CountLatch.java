package net.rim.utility.executor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An integer value that can be awaited. A single waiter can block until a given value is reached. The value can be
 * changed using the add and subtract methods.
 */
public class CountLatch {

    private final AtomicInteger              count;
    /**
     * Holds at most one ConditionWaiter. The waiter clears this slot when its await returns.
     */
    final AtomicReference               waiter;

    /**
     * Constructor
     *
     * @param initialValue
     */
    public CountLatch(int initialValue) {
        this.count = new AtomicInteger(initialValue);
        waiter = new AtomicReference();
    }

    /**
     * Add an integer number to the count, returns the new value
     *
     * @param value
     * @return the new value
     */
    public int add(final int value) {
        // The count wraps on overflow, as AtomicInteger does. Any waiter is checked against the
        // new value.
        final int result = count.addAndGet(value);
        notifyWaiter(result);
        return result;
    }

    /**
     * Subtract an integer number from the count, returns the new value
     *
     * @param value
     * @return the new value
     */
    public int subtract(final int value) {
        // Negating Integer.MIN_VALUE overflows to itself, so subtract(Integer.MIN_VALUE) adds
        // Integer.MIN_VALUE.
        return add(-value);
    }

    public boolean compareAndSet(int expect, int update) {
        final boolean result = count.compareAndSet(expect, update);
        // the value changed, notify waiter
        if (result) {
            // The waiter is only notified when the swap succeeded, and with the new value.
            notifyWaiter(update);
        }
        return result;
    }

    public int get() {
        return count.get();
    }

    public boolean awaitValue(final int value, final long timeout, final TimeUnit units) throws InterruptedException {
        // Fast path that returns without registering a waiter.
        if (count.get() == value) {
            return true;
        }

        final ConditionWaiter condition = new ConditionWaiter(this, value);

        // Only one waiter may block at a time. A concurrent second call gets
        // IllegalStateException.
        if (!waiter.compareAndSet(null, condition)) {
            throw new IllegalStateException("Condition already initialized");
        }

        // Catches a change made between the fast-path read and registration, which found no waiter
        // to notify.
        condition.trySignal(count.get());

        return condition.await(timeout, units);
    }

    private void notifyWaiter(int value) {
        final ConditionWaiter waiter = (ConditionWaiter) this.waiter.get();
        if (waiter != null) {
            waiter.trySignal(value);
        }
    }
}
