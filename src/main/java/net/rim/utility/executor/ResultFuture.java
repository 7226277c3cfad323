package net.rim.utility.executor;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements both Future and TimedResult
 */
public class ResultFuture extends FutureTask implements TimedResult {

    /**
     * All timed listeners share one scheduler. It is built and started once, when the class loads.
     */
    private static final TimeSpan                DEFAULT_TIMEOUT = new TimeSpan(1, TimeUnit.SECONDS);
    @SuppressWarnings("rawtypes")
    private static final ManagedExecutor         TIMEOUT_SCHEDULER;
    
    static {
        final JobExecutor executor = new JobExecutor("ResultTimeoutScheduler", DEFAULT_TIMEOUT);
        executor.start(true);
        TIMEOUT_SCHEDULER = executor;
    }

    /**
     * Head of a ListenerNode stack, newest first. Set back to null when done() takes the stack.
     */
    private final AtomicReference                listeners       = new AtomicReference();

    public ResultFuture() {
        super(new UninitializedCallable());
    }

    /**
     * Creates a ResultFuture from a callable object
     *
     * @param callable
     */
    public ResultFuture(Callable callable) {
        super(callable);
    }

    /**
     * Creates a ResultFuture from a runnable object
     *
     * @param runnable
     * @param result
     */
    public ResultFuture(Runnable runnable, Object result) {
        super(runnable, result);
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.executor.ResultHolder#setValue(java.lang.Object)
     */
    @Override
    public void setValue(Object value) {
        // FutureTask keeps only the first completion. A set on a future that is already done is
        // ignored.
        super.set(value);
        this.cancel(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.executor.ResultHolder#onTimeout(net.rim.utility.executor.TimedResult)
     */
    @Override
    public void onTimeout(TimedResult result) {
        // Cancels the future that timed out, which may be another one, then fails this future with
        // TimeoutException.
        result.cancel(true);
        this.setException(new TimeoutException());
    }

    @Override
    public void setException(Throwable value) {
        super.setException(value);
        this.cancel(true);
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.executor.ListenableFuture#addListener(net.rim.utility.executor.ResultHolder)
     */
    @Override
    public void addListener(ResultHolder resultHolder) {
        if (resultHolder == null) {
            throw new IllegalArgumentException();
        }

        // Already done means the listener is notified directly and never stored.
        if (this.isDone()) {
            this.notifyListener(resultHolder);
        } else {
            this.pushListener(resultHolder);

            // If completion happened just before the push, done() may already have drained the
            // stack. Firing again delivers the new node. Only one poll can take it, so each
            // listener fires once.
            if (this.isDone()) {
                this.done();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.executor.ListenableFuture#addTimedListener(net.rim.utility.executor.ResultHolder, long,
     * java.util.concurrent.TimeUnit)
     */
    @Override
    public void addTimedListener(ResultHolder resultHolder, long timeout, TimeUnit units) {
        if (resultHolder == null) {
            throw new IllegalArgumentException();
        }

        // if already completed, notify now; a zero timeout times out immediately
        if (this.isDone()) {
            this.notifyListener(resultHolder);
        } else if (timeout == 0) {
            resultHolder.onTimeout(this);
        } else {
            final AtomicReference cancelRef = new AtomicReference();
            final ResultHolder callback = new OnceCallback(this, resultHolder, cancelRef);
            // The handle is stored after scheduling. The OnceCallback cancels it if the result
            // arrives first.
            final Cancellable cancellable = TIMEOUT_SCHEDULER.schedule(new CallbackRunner(this, callback), timeout, units);
            cancelRef.set(cancellable);
            this.pushListener(callback);

            // check that we didn't complete in the mean-time, if so, then fire the listeners
            if (this.isDone()) {
                this.done();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.executor.ListenableFuture#addListenerWithTimeout(net.rim.utility.executor.ResultHolder,
     * net.rim.utility.executor.TimeSpan)
     */
    @Override
    public void addListenerWithTimeout(ResultHolder callback, TimeSpan timeout) {
        this.addTimedListener(callback, timeout.getValue(), timeout.getUnit());
    }

    /*
     * (non-Javadoc)
     *
     * @see net.rim.utility.executor.TimedResult#getWithTimeout(net.rim.utility.executor.TimeSpan)
     */
    @Override
    public Object getWithTimeout(TimeSpan timeout) throws InterruptedException, ExecutionException, TimeoutException {
        return this.get(timeout.getValue(), timeout.getUnit());
    }

    /*
     * (non-Javadoc)
     *
     * @see java.util.concurrent.FutureTask#done()
     */
    @Override
    protected final void done() {
        // FutureTask calls this once on completion, whether by value, exception or cancellation.
        // addListener calls it again after a racing push. It is final so subclasses cannot skip
        // listener delivery.
        ListenerNode listenerQueue = pollListeners();
        if (listenerQueue != null) {
            listenerQueue.fireListeners();
        }
    }

    /**
     * Return the current listen queue and stash away a null so that we can't get listeners that are pushed on after the
     * listeners notified.
     */
    private final ListenerNode pollListeners() {
        // Swaps the head for null in a CAS loop. The result is null if the stack is empty or
        // already taken. Later pushes start a new stack, which the pusher's isDone recheck fires.
        Object old = null;
        do {
            old = listeners.get();
            if (old == null) {// already polled.
                break;
            }
        } while (!listeners.compareAndSet(old, null));

        return (ListenerNode) old;
    }

    /**
     * Add a listener to the stack.
     *
     * @param listener
     */
    private final void pushListener(final ResultHolder listener) {
        ListenerNode oldQueue;
        ListenerNode newQueue;
        do {
            oldQueue = (ListenerNode) listeners.get();
            // A fresh node is linked to the head seen on each attempt. The loop retries if another
            // push changed the head.
            newQueue = new ListenerNode(this, listener, oldQueue);
        } while (!listeners.compareAndSet(oldQueue, newQueue));
    }

    /**
     * Notify a listener that has been added after completion with the result, the cancellation or the failure.
     *
     * @param listener
     */
    @SuppressWarnings("unchecked")
    final void notifyListener(ResultHolder listener) {
        if (listener == null) {
            throw new IllegalArgumentException();
        }
        if (!this.isDone()) {
            throw new IllegalStateException();
        }

        // A cancelled future gives the listener a CancellationException rather than a value.
        if (this.isCancelled()) {
            listener.setException(new CancellationException());
            return;
        } else {
            try {
                // The future is done, so a zero-timeout get never blocks. A failure arrives as an
                // ExecutionException. An exception thrown by the listener's setValue is also
                // caught and passed to its setException.
                listener.setValue(get(0, TimeUnit.MILLISECONDS));
            } catch (final Exception e) {
                listener.setException(e);
            }
        }
    }

}
