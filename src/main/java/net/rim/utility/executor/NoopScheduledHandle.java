/*
 * Placeholder chainable handle whose mutators do nothing and whose copy methods return the shared
 * NOOP_HANDLE instead of a new object.
 */
package net.rim.utility.executor;

final class NoopScheduledHandle implements ChainableFuture {

    @Override
    public void reschedule() {
        // no-op
    }

    @Override
    public void cancel() {
        // no-op
    }

    @Override
    public ChainableFuture copy() {
        return ManagedExecutor.NOOP_HANDLE;
    }

    @Override
    public ChainableFuture copyWithDelay() {
        return ManagedExecutor.NOOP_HANDLE;
    }

    @Override
    public void setDelay(TimeSpan delay) {
        // do nothing
    }
}
