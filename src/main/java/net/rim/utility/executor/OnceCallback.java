package net.rim.utility.executor;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A callback that can only be completed once. Used by ResultFuture to wrap a timed listener, so that only the
 * result or the timeout reaches it, and the pending timeout is cancelled.
 */
class OnceCallback implements ResultHolder {

    final ResultHolder      delegate;
    final AtomicReference   cancelRef;
    final ResultFuture      future;
    /**
     * The first of setValue, setException and onTimeout to win this flag reaches the delegate.
     * Every later call is dropped, so the listener sees exactly one outcome.
     */
    private final AtomicBoolean completed;

    /**
     * Constructor
     *
     * @param future
     * @param delegate
     * @param cancelRef
     */
    OnceCallback(final ResultFuture future, final ResultHolder delegate, final AtomicReference cancelRef) {
        this.future = future;
        this.delegate = delegate;
        this.cancelRef = cancelRef;

        completed = new AtomicBoolean();
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.executor.ResultHolder#onTimeout(net.rim.utility.executor.TimedResult)
     */
    @Override
    public void onTimeout(TimedResult listener) {
        if (completed.compareAndSet(false, true)) {
            delegate.onTimeout(listener);
            // The delegate is notified before the pending timeout is cancelled. When the timeout
            // itself fired, this only clears the handle.
            cancelTimeout();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.executor.ResultHolder#setException(java.lang.Throwable)
     */
    @Override
    public void setException(Throwable e) {
        if (completed.compareAndSet(false, true)) {
            delegate.setException(e);
            cancelTimeout();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.executor.ResultHolder#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object value) {
        if (completed.compareAndSet(false, true)) {
            delegate.setValue(value);
            cancelTimeout();
        }
    }

    private final void cancelTimeout() {
        // getAndSet(null) ensures the handle is cancelled at most once. The value is null if the
        // handle is not stored yet or was already cancelled.
        final Cancellable handle = (Cancellable) cancelRef.getAndSet(null);
        if (handle != null) {
            handle.cancel();
        }
    }

}
