package net.rim.utility.buffer2;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

import net.rim.utility.buffer.MarkableByteSource;

/**
 * A simple blocking input buffer stage that bridges to an
 * InputStream.
 */
class BlockingInputBuffer extends AbstractStage {

    Lock lock;
    private TimedCondition condition;
    private final SizeProvider source4;
    private final InputStream stream;

    public BlockingInputBuffer(final int maxSize) {
        this(new FixedSize(maxSize));
    }

    public BlockingInputBuffer(final SizeProvider source) {
        this.source4 = source;
        this.stream = new StageInputStream(this);
    }

    @Override
    protected void onAttach() {
        // onAttach must run before setTimeout or awaitData, since lock and condition are null until
        // then.
        this.lock = requireSource().getLock();
        this.condition = new TimedCondition(lock);
        requireSource().addListener(new ResumeOnEvent(this));
    }

    @Override
    public void process() {
        lock.lock();
        try {
            // Suspend every write -- we will resume on read
            requireSource().suspendRead();
            signalReader();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public SizeProvider asSizeProvider() {
        return source4;
    }

    @Override
    public int maxSize() {
        return source4.maxSize();
    }

    public InputStream asInputStream() {
        return stream;
    }

    public void setTimeout(final long timeout, final TimeUnit timeUnit) {
        lock.lock();
        try {
            this.condition.setTimeout(timeout, timeUnit);
        } finally {
            lock.unlock();
        }
    }

    final void awaitData() throws IOException {
        final Source2 source2 = requireSource();
        // Returns at once at end of input even if the buffer is empty, so the caller must check
        // what remains.
        if (source2.isEndOfInput()) {
            return;
        }

        // wait until the buffer has data or the input has ended
        final MarkableByteSource buffer = requireSource().getBuffer();
        // Resumes the source before each wait so data can arrive, and rechecks after every wake
        // because signalAll and timed waits can return with no data.
        while (!source2.isEndOfInput() && (buffer.remaining() == 0)) {
            source2.resumeRead();
            try {
                condition.awaitTimeout();
            } catch (InterruptedException e) {
                // Raised on thread interrupt or when the timeout is 0.
                throw new IOException("Timed out reading from buffer", e);
            }
        }
    }

    final void signalReader() {
        condition.signalAll();
    }
}
