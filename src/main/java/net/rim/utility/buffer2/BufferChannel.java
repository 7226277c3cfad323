/*
 * Two-way byte channel contract: a readable sink buffer, a writable source buffer, a priority
 * setting, an integer state and close.
 */
package net.rim.utility.buffer2;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * A bidirectional byte channel.
 */
public interface BufferChannel {

    MarkableByteSource getSink();

    ByteSinkBuffer getSource();

    void setPriority(int size);

    int getState();

    void close();
}
