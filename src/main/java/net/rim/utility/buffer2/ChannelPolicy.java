/*
 * A strategy for making buffer channels; the second overload also consults a SizeProvider, and
 * both can throw IOException.
 */
package net.rim.utility.buffer2;

import java.io.IOException;

/**
 * Creates the buffer channel of a transfer, sized from the capacity of the writer and, when given,
 * the sizes the reader asks for.
 */
public interface ChannelPolicy {

    BufferChannel createBuffer(Capacity capacity) throws IOException;

    BufferChannel createBuffer(Capacity capacity, SizeProvider sizeProvider) throws IOException;
}
