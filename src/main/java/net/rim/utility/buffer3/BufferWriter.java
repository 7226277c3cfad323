/*
 * Adapts a MINA ByteBuffer to the ByteBufferWriter interface: writes go straight to the wrapped
 * buffer, and the constructor sets that buffer's own auto-expand flag from the given choice.
 */
package net.rim.utility.buffer3;

import net.rim.utility.buffer.ByteBufferWriter;

import org.apache.mina.common.ByteBuffer;

/**
 * An implementation of ByteBufferWriter for Mina ByteBuffers.
 */
class BufferWriter extends ByteBufferWriter
{
	private final ByteBuffer buffer;
	private final boolean autoExpand;

	BufferWriter(ByteBuffer buffer, boolean autoExpand)
	{
		this.buffer = buffer;
		this.autoExpand = autoExpand;
		this.buffer.setAutoExpand(autoExpand);
	}

	@Override
	public int remaining()
	{
		// With auto-expand on, the buffer grows on put, so callers are told there is unlimited
		// room rather than the current free space.
		return this.autoExpand ? Integer.MAX_VALUE : this.buffer.remaining();
	}

	@Override
	public void write(byte[] data, int offset, int length)
	{
		this.buffer.put(data, offset, length);
	}

	@Override
	public void writeByte(byte data)
	{
		this.buffer.put(data);
	}

	@Override
	protected java.nio.ByteBuffer buf()
	{
		return this.buffer.buf();
	}
}
