/*
 * Read side of a ChannelBuffer: each read, skip or transfer takes the channel's lock and refills
 * the inner buffer from pending data or the write view when it is empty. It copies in pieces no
 * larger than what the inner buffer holds and compacts the channel once the request is met.
 * remaining() counts the inner buffer's bytes plus the channel's pending count plus the bytes held
 * in the write view.
 */
package net.rim.utility.buffer2;

import java.nio.ByteBuffer;

import net.rim.utility.buffer.AbstractReadableBuffer;
import net.rim.utility.buffer.ByteOutput;

/**
 * A locking source which implements the read-side of the
 * {@link ChannelBuffer} mechanism. It is composed with the
 * {@link ByteBufferSource} instance, which it delegates to.
 */
class LockedByteSource extends AbstractReadableBuffer {

	private final ByteBufferSource inner;
	final ChannelBuffer owner;

	LockedByteSource(ChannelBuffer owner) {
		this.owner = owner;
		inner = new ByteBufferSource(owner);
	}

	@Override
	public void transferTo(ByteOutput output, int n) {
		owner.lock.lock();
		try {
			while (n > 0) {
				inner.fillIfEmpty();
				// Requests larger than one buffer loop, e.g. n=10 with 4 buffered takes 4,
				// refills, then takes the other 6; if data runs out, fillIfEmpty throws after the
				// earlier pieces were consumed, and compact is skipped.
				int count = Math.min(n, inner.remaining());
				inner.transferTo(output, count);
				n -= count;
			}
			owner.compact();
		} finally {
			owner.lock.unlock();
		}
	}

	@Override
	public void readInto(byte[] buf, int offset, int n) {
		owner.lock.lock();
		try {
			while (n > 0) {
				inner.fillIfEmpty();
				int count = Math.min(inner.remaining(), n);
				inner.readInto(buf, offset, count);
				offset += count;
				n -= count;
			}
			owner.compact();
		} finally {
			owner.lock.unlock();
		}
	}

	@Override
	public byte readByte() {
		owner.lock.lock();
		try {
			inner.fillIfEmpty();
			byte b = inner.readByte();
			owner.compact();
			return b;
		} finally {
			owner.lock.unlock();
		}
	}

	@Override
	public void skip(int n) {
		owner.lock.lock();
		try {
			while (n > 0) {
				inner.fillIfEmpty();
				int count = Math.min(inner.remaining(), n);
				inner.skip(count);
				n -= count;
			}
			owner.compact();
		} finally {
			owner.lock.unlock();
		}
	}

	@Override
	public int remaining() {
		owner.lock.lock();
		try {
			return inner.remaining() + owner.pending + owner.writeView.getBuffer().position();
		} finally {
			owner.lock.unlock();
		}
	}

	// The following methods are used by enclosing channel

	int bufferedCount() {
		ByteBuffer buf = inner.buf();
		// Capacity minus unread bytes, e.g. capacity 64 with 10 unread gives 54.
		return buf.capacity() - buf.remaining();
	}

	ByteBuffer getBuffer() {
		return inner.buf();
	}

	boolean hasBuffer() {
		return inner.hasBuffer();
	}

	final void ensureCapacity(int size) {
		owner.lock.lock();
		try {
			// Only grows: a size at or below the current headroom changes nothing.
			if (owner.headroom >= size)
				return;
			// Headroom is raised first because inner.ensureCapacity and buf() allocate at
			// owner.headroom; unread bytes are copied into the larger buffer before compacting.
			owner.headroom = size;
			inner.ensureCapacity();
			owner.setCapacity(owner.capacity);
			inner.buf();
			owner.compact();
		} finally {
			owner.lock.unlock();
		}
	}

	void compact() {
		inner.compactOrFill();
	}
}
