/*
 * Lets callers obtain a channel's sink and source before the real channel exists. Both wrappers
 * are created in the constructor on the shared lock and are bound to the delegate by attach. A
 * priority set early is remembered and applied at attach. Closing is one-way and drops the
 * delegate. Constructors without a lock use NoopLock.getInstance().
 */
package net.rim.utility.buffer2;

import java.util.concurrent.locks.Lock;

import net.rim.utility.buffer.SynchronizedSinkBuffer;
import net.rim.utility.buffer.SynchronizedSourceBuffer;
import net.rim.utility.executor.NoopLock;

/**
 * A BufferChannel that delegates to another channel once one
 * has been attached.
 */
public class LockedChannel implements BufferChannel {

    private final Lock lock;
    private final SynchronizedSinkBuffer source;
    private final SynchronizedSourceBuffer sink;
    private BufferChannel delegate;
    /**
     * Last requested priority, null until setPriority is called; replayed on attach so a value set
     * before the delegate exists is not lost.
     */
    private Integer pendingPriority;
    private boolean closed;

    public LockedChannel() {
        this(null, NoopLock.getInstance());
    }

    public LockedChannel(final BufferChannel delegate) {
        this(delegate, NoopLock.getInstance());
    }

    public LockedChannel(final Lock lock) {
        this(null, lock);
    }

    public LockedChannel(final BufferChannel delegate, final Lock lock) {
        this.lock = lock;
        this.sink = new SynchronizedSourceBuffer(lock);
        this.source = new SynchronizedSinkBuffer(lock);
        if (delegate != null) {
            attach(delegate);
        }
    }

    public void attach(final BufferChannel delegate) {
        lock.lock();
        try {
            // Attaching after close throws, as does a second attach.
            checkOpen();
            if (this.delegate != null) {
                throw new IllegalStateException("Already initialized");
            }
            this.delegate = delegate;
            // Binds the pre-made wrappers, so references handed out earlier now reach the
            // delegate.
            this.sink.setSource(delegate.getSink());
            this.source.setDelegate(delegate.getSource());
            if (pendingPriority != null) {
                delegate.setPriority(pendingPriority);
            }
        } finally {
            lock.unlock();
        }
    }

    public boolean isInitialized() {
        lock.lock();
        try {
            return delegate != null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public SynchronizedSourceBuffer getSink() {
        return sink;
    }

    @Override
    public SynchronizedSinkBuffer getSource() {
        return source;
    }

    @Override
    public void close() {
        lock.lock();
        try {
            // Repeated close calls return here without touching the wrappers again.
            if (closed) {
                return;
            }
            closed = true;
            // With the delegate gone, getState returns 0 and isInitialized returns false
            // afterwards; a later attach throws because closed stays set.
            delegate = null;
            sink.close();
            source.close();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setPriority(final int priority) {
        lock.lock();
        try {
            // Stored as well as forwarded; it reaches a delegate at attach only if none is
            // attached yet.
            this.pendingPriority = priority;
            if (delegate != null) {
                delegate.setPriority(priority);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int getState() {
        lock.lock();
        try {
            // 0 is returned both before attach and after close.
            return (delegate != null) ?
                    delegate.getState() : 0;
        } finally {
            lock.unlock();
        }
    }

    public final Lock getLock() {
        return lock;
    }

    protected void checkOpen() {
        if (closed) {
            throw new IllegalStateException("Closed");
        }
    }

    protected SynchronizedSourceBuffer createSink() {
        return new SynchronizedSourceBuffer();
    }

    protected SynchronizedSinkBuffer createSource() {
        return new SynchronizedSinkBuffer();
    }
}
