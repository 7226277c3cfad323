/*
 * Adapts a MINA ByteBuffer to the ByteBufferReader interface: reads, the remaining count and the
 * underlying java.nio buffer are all delegated to the wrapped buffer, so each read advances that
 * buffer's position.
 */
package net.rim.utility.buffer3;

import net.rim.utility.buffer.ByteBufferReader;

import org.apache.mina.common.ByteBuffer;

/**
 * An implementation of ByteBufferReader for Mina ByteBuffers.
 */
class BufferReader extends ByteBufferReader
{
	private final ByteBuffer buffer;

	BufferReader(ByteBuffer buffer)
	{
		this.buffer = buffer;
	}

	@Override
	public int remaining()
	{
		return this.buffer.remaining();
	}

	@Override
	public void readInto(byte[] data, int offset, int length)
	{
		this.buffer.get(data, offset, length);
	}

	@Override
	public byte readByte()
	{
		return this.buffer.get();
	}

	@Override
	protected java.nio.ByteBuffer buf()
	{
		return this.buffer.buf();
	}
}
