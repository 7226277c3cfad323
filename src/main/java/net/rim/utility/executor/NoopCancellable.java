/*
 * Cancellable whose cancel does nothing; shared as ManagedExecutor.NOOP_CANCELLABLE.
 */
package net.rim.utility.executor;

final class NoopCancellable implements Cancellable {
    @Override
    public void cancel() {
        // no-op
    }
}
