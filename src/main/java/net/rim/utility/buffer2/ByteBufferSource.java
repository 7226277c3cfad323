package net.rim.utility.buffer2;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.rim.utility.buffer.ByteBufferReader;

/**
 * Read buffer of a {@link ChannelBuffer}. When drained it is refilled from the
 * channel's pending data, or else from the channel's write view.
 */
class ByteBufferSource extends ByteBufferReader {
	private ByteBuffer buffer;
	final ChannelBuffer owner;

	ByteBufferSource(ChannelBuffer owner) {
		this.owner = owner;
	}

	/**
	 * Refills the buffer if it is empty; throws if no data is available.
	 */
	void fillIfEmpty() {
		ByteBuffer buf = buf();
		// Pending channel data is used first; otherwise bytes are taken from the write view.
		if (buf.remaining() <= 0) {
			if (owner.pending > 0) {
				buf.compact();
				if (!owner.onFill(buf))
					throw new BufferUnderflowException();
				buf.flip();
				owner.pending -= buf.remaining();
			} else {
				ByteBuffer other = owner.writeView.getBuffer();
				// Throws when neither pending data nor the write view holds any bytes.
				if (other.position() <= 0)
					throw new BufferUnderflowException();
				owner.transferBuffer(other, buf);
			}
		}
	}

	/**
	 * Unless the buffer is already compacted and flipped (pos=0,
	 * limit=capacity), compacts and fills it from pending data, or else takes
	 * data from the write view if it holds any.
	 */
	void compactOrFill() {
		ByteBuffer buf = buf();
		if (buf.position() == 0 && buf.limit() == buf.capacity())
			return;
		if (owner.pending > 0) {
			int kept = buf.remaining();
			buf.compact();
			if (!owner.onFill(buf))
				throw new BufferUnderflowException();
			buf.flip();
			owner.pending -= buf.remaining() - kept;
		} else if (owner.writeView.getBuffer().position() > 0)
			owner.transferBuffer(owner.writeView.getBuffer(), buf);
	}

	@Override
	protected ByteBuffer buf() {
		if (buffer == null) {
			// Allocated lazily at headroom size and flipped, so it starts with nothing to read.
			buffer = ByteBuffer.allocate(owner.headroom);
			buffer.flip();
		}
		return buffer;
	}

	boolean hasBuffer() {
		return buffer != null;
	}

	void ensureCapacity() {
		// Only grows. Unread bytes are copied and stay readable; for example, 100 unread bytes in
		// a 512-byte buffer move into a new 2048-byte buffer.
		if (buffer == null || buffer.capacity() >= owner.headroom)
			return;
		ByteBuffer newBuf = ByteBuffer.allocate(owner.headroom);
		newBuf.put(buffer);
		newBuf.flip();
		buffer = newBuf;
	}
}
