/*
 * Serves an already filled MarkableByteSource as a transfer. The source is wrapped in a buffer
 * guarded by the context's lock, progress is relayed to the context, and a listener closes the
 * pipe at the end. The constructor marks the context suspended and requests the full remaining
 * byte count up front, and input always reports ended.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.SynchronizedSourceBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * A pipe that pushes the contents of an already filled buffer;
 * its input is always at its end.
 */
class ByteStreamPipe extends AbstractTransfer {

    final SynchronizedSourceBuffer writer;

    ByteStreamPipe(final MarkableByteSource source) {
        this(source, new TransferFuture());
    }

    ByteStreamPipe(final MarkableByteSource source, final TransferFuture buffer) {
        super(buffer);
        this.writer = new SynchronizedSourceBuffer(source, buffer.getLock());
        this.writer.setListener(new ProgressRelay(this, buffer));
        addListener(new CloseOnEndListener(this));
        getContext().onSuspend();
        getContext().onRequest(source.remaining());
    }

    @Override
    public MarkableByteSource getBuffer() {
        return writer;
    }

    @Override
    public boolean isEndOfInput() {
        return true;
    }
}
