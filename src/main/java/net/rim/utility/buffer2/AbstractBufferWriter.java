/*
 * Base for terminal writers that keep a TransferFuture context and run setWriter, flush and finish
 * under the context's lock. Subclasses do the actual flushing and finishing through doFlush and
 * doFinish. Listener, cancel, fail and lock calls go straight to the context. A writer may be set
 * only once, and finish marks the writer closed, then flushes, then finishes.
 */
package net.rim.utility.buffer2;

import java.util.concurrent.locks.Lock;

/**
 * A base class for terminal buffer writers. Provides
 * helpers for the common pipe functions like setWriter,
 * flush, finish, etc.
 */
public abstract class AbstractBufferWriter implements BufferSink {

    private final TransferFuture context;
    private boolean closed;
    private SuspendableSource writer;

    AbstractBufferWriter(final TransferFuture context) {
        this.context = context;
    }

    @Override
    public void setWriter(final SuspendableSource writer) {
        if (writer == null) {
            throw new NullPointerException("Writer cannot be null");
        }
        final Lock lock = context.getLock();
        lock.lock();
        try {
            // A second call throws even when it passes the same writer, so connect and the
            // onSuspend notice below happen once.
            if (this.writer != null) {
                throw new IllegalStateException("Writer already initialized");
            }
            this.writer = writer;
            writer.connect(this);
            // Runs after connect, so the context is told it is suspended only once the writer is
            // linked.
            context.onSuspend();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void finish() {
        final Lock lock = context.getLock();
        lock.lock();
        try {
            // The flag is set before flushing, so isClosed() is already true during the final
            // doFlush and doFinish.
            closed = true;
            flush();
            doFinish();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void flush() {
        final Lock lock = context.getLock();
        lock.lock();
        try {
            // An inactive context turns flush into a silent no-op, but finish still calls doFinish
            // afterwards.
            if (!context.isActive()) {
                return;
            }
            doFlush();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void addListener(final TransferListener listener) {
        context.addListener(listener);
    }

    @Override
    public void cancel() {
        context.cancel();
    }

    @Override
    public void fail(final Throwable error) {
        context.fail(error);
    }

    @Override
    public Lock getLock() {
        return context.getLock();
    }

    protected TransferFuture getContext() {
        return context;
    }

    protected SuspendableSource getWriter() {
        return writer;
    }

    protected boolean isClosed() {
        return closed;
    }

    protected abstract void doFlush();

    protected abstract void doFinish();
}
