/*
 * Static factories that put byte-source and byte-sink adapters over a Mina ByteBuffer. The adapter
 * keeps the buffer it was given, so the caller sees its position move as the adapter reads or
 * writes.
 */
package net.rim.utility.buffer3;

import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

import org.apache.mina.common.ByteBuffer;

/**
 * Views of Mina ByteBuffers as byte sources and sinks.
 */
public class ByteBuffers
{
	/**
	 * Reads from the buffer's position up to its limit; each read moves the position.
	 */
	public static MarkableByteSource wrapSource(ByteBuffer buffer)
	{
		// Each call returns a new reader, so two readers over one buffer share its position.
		return new BufferReader(buffer);
	}

	/**
	 * Writes at the buffer's position; with autoExpand the buffer grows as needed.
	 */
	public static ByteSinkBuffer wrapSink(ByteBuffer buffer, boolean autoExpand)
	{
		return new BufferWriter(buffer, autoExpand);
	}
}
