package net.rim.utility.buffer2;

import net.rim.utility.buffer.ByteSinkBuffer;

/**
 * Base API for queuing buffered data.
 */
public interface BufferSink extends TransferHandle {

    /**
     * AbstractBufferWriter accepts one writer and rejects a second one.
     */
    void setWriter(SuspendableSource writer);

    ByteSinkBuffer getOutput();

    void flush();

    void finish();
}
