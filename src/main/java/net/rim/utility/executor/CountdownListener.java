/*
 * Fails or completes one shared TimedResult once a fixed number of other results have reported
 * back. Each setValue counts down, and the one that reaches zero completes the promise with the
 * value given at construction, not with the reported objects. The first exception or timeout
 * zeroes the counter, so only that failure reaches the promise. For example, with count 3: two
 * setValue calls leave 1, an exception sets 0 and fails the promise, and a third setValue drops to
 * -1 and is ignored.
 */
package net.rim.utility.executor;

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This can be used to track completion of multiple Promises before setting the value on the original result.
 */
public class CountdownListener implements ResultHolder {

    private final AtomicInteger remaining;
    private final TimedResult promise;
    private final Object value;

    public CountdownListener(int count, TimedResult promise, Object value) {
        this.remaining = new AtomicInteger(count);
        this.promise = promise;
        this.value = value;
        // With a count of zero the promise completes here; later setValue calls go below zero and
        // never match zero again.
        if (count == 0) {
            // nothing to wait for
            promise.setValue(value);
        }
    }

    @Override
    public void setValue(Object object) {
        if (this.remaining.decrementAndGet() == 0) {
            promise.setValue(value);
        }
    }

    @Override
    public void onTimeout(TimedResult promise) {
        if (cancel()) {
            promise.cancel(true);
            this.promise.setException(new TimeoutException());
        }
    }

    @Override
    public void setException(Throwable t) {
        if (cancel()) {
            promise.setException(t);
        }
    }

    /**
     * Compare-and-set loop that returns true only for the caller that moves a positive count to
     * zero, so the promise is settled at most once.
     */
    private final boolean cancel() {
        for (;;) {
            int countDown = remaining.get();
            if (countDown <= 0) {
                return false;
            }
            if (remaining.compareAndSet(countDown, 0)) {
                return true;
            }
        }
    }
}
