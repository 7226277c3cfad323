/*
 * Reader over an ExpandableBuffer's ByteBuffer that switches it from writing to reading on first
 * access. Each public read takes the buffer's lock, checks that the buffer is not done, and flips
 * it once if it is in WRITING state, so writes and reads share one ByteBuffer.
 */
package net.rim.utility.buffer2;

import java.nio.ByteBuffer;
import net.rim.utility.buffer.ByteBufferReader;
import net.rim.utility.buffer.ByteOutput;

final class ReadView extends ByteBufferReader {
	
	final ExpandableBuffer buffer;
	
	ReadView(ExpandableBuffer buffer) {
		this.buffer = buffer;
	}
	
	@Override
	public int remaining() {
		int count;
		
		buffer.lock.lock();
		try {
			buffer.checkNotDone();
			// In READING state the unread bytes lie between position and limit; in WRITING state
			// they are the bytes written so far, up to position.
			if(buffer.state == BufferState.READING) {
				count = buffer.buffer.remaining();
			} else {
				count = buffer.buffer.position();
			}
		} finally {
			buffer.lock.unlock();
		}
		return count;
	}
	
	@Override
	public void transferTo(ByteOutput destination, int length) {
		buffer.lock.lock();
		try {
			flipToRead();
			super.transferTo(destination, length);
		} finally {
			buffer.lock.unlock();
		}
	}
	
	@Override
	public void readInto(byte[] bytes, int offset, int length) {
		buffer.lock.lock();
		try {
			flipToRead();
			super.readInto(bytes, offset, length);
		} finally {
			buffer.lock.unlock();
		}
	}
	
	@Override
	public byte readByte() {
		buffer.lock.lock();
		try {
			flipToRead();
			return super.readByte();
		} finally {
			buffer.lock.unlock();
		}
	}
	
	@Override
	protected ByteBuffer buf() {
		// Flips first, so the ByteBuffer handed out is in read mode; unlike the public methods,
		// this does not take the lock itself.
		flipToRead();
		return buffer.buffer.buf();
	}
	
	private void flipToRead() {
		buffer.checkNotDone();
		
		// flip puts the limit at the written end and the position at 0. State is updated so a
		// later call does not flip again and lose the unread range.
		if(buffer.state == BufferState.WRITING) {
			buffer.buffer.flip();
			buffer.state = BufferState.READING;
		}
	}
}
